/*
 * Robolectric tests of FileChooser's list dialog over a temporary folder tree, covering single
 * choice, filtering with a hidden path row and a root limit, and multi choice. Each row is a type
 * prefix plus the name, and by default the first row is the current path. Buttons are pressed with
 * the main looper idled, so the next dialog() call sees the result.
 */
package com.synolix.telegraphpublisher.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	/**
	 * Row prefixes for folders, .txt files and all other files, as the expected rows use them.
	 */
	private static final String DIR = "\uD83D\uDCC2  ", TEXT = "\uD83D\uDCDD  ", FILE = "\uD83D\uDCC4  ";

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
	private String dir;
	private final List<String> selected = new ArrayList<String>();

	@Before
	public void makeFolder() throws Exception {
		dir = Files.createTempDirectory("chooser").toString();
		// Folders are made first so that Alpha exists when inner.txt is created inside it. The
		// mixed case checks that sorting ignores case.
		for (String folder : new String[] {"beta", "Alpha"}) new File(dir, folder).mkdir();
		for (String file : new String[] {"c.txt", "B.js", "noext", "Alpha/inner.txt"}) new File(dir, file).createNewFile();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static List<String> rows() {
		ListAdapter adapter = dialog().getListView().getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i).toString());
		return rows;
	}

	static void tap(int position) {
		dialog().getListView().performItemClick(null, position, position);
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void singleChoiceListsFoldersFirstOpensThemAndHandsOnTheChoice() {
		FileChooser chooser = new FileChooser(ctx, dir, "Pick", true);
		chooser.setOnSelectionListener((path, isFolder) -> selected.add(path + " " + isFolder));
		// Folders come before files, and each group is sorted ignoring case.
		assertEquals(Arrays.asList(dir, DIR + "Alpha", DIR + "beta", FILE + "B.js", TEXT + "c.txt", FILE + "noext"), rows());
		// Tapping the path row selects nothing; tapping c.txt reports it with false, meaning not a
		// folder.
		tap(0);
		tap(4);
		assertEquals(Arrays.asList(dir + "/c.txt false"), selected);

		tap(1);
		assertEquals(Arrays.asList(dir + "/Alpha", TEXT + "inner.txt"), rows());
		// Inside a folder, the negative button reports that folder itself with true, and the
		// positive button goes up to its parent.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(dir + "/Alpha true", selected.get(1));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(dir, rows().get(0));
		AlertDialog atStart = dialog();
		// At the starting folder, the positive button keeps the same dialog and path.
		press(DialogInterface.BUTTON_POSITIVE);
		assertSame(atStart, dialog());
		assertEquals(dir, chooser.getCurrentPath());
	}

	@Test
	public void filtersKeepMatchingFilesAndRootPathBoundsBack() {
		FileChooser chooser = new FileChooser(ctx, dir + "/Alpha", "Pick");
		chooser.addFilter(".txt");
		chooser.setHidePath(true);
		chooser.setRootPath(dir);
		chooser.explore(ctx, dir + "/Alpha");
		press(DialogInterface.BUTTON_POSITIVE);
		// The .txt filter keeps both folders but drops B.js and noext.
		assertEquals(Arrays.asList(DIR + "Alpha", DIR + "beta", TEXT + "c.txt"), rows());
		AlertDialog atRoot = dialog();
		press(DialogInterface.BUTTON_POSITIVE);
		assertSame(atRoot, dialog());
	}

	@Test
	public void multiChoiceHandsOnTheCheckedPaths() {
		FileChooser chooser = new FileChooser();
		chooser.setOnMultiSelectionListener(paths -> selected.addAll(Arrays.asList(paths)));
		chooser.multiExplore(ctx, dir);
		tap(1);
		assertEquals(Arrays.asList(dir + "/Alpha", TEXT + "inner.txt"), rows());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Back at dir, counting the path row as 0, positions 3 and 5 are B.js and noext.
		tap(3);
		tap(5);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(dir + "/B.js", dir + "/noext"), selected);
		chooser.multiExplore(ctx, "/");
		AlertDialog atRoot = dialog();
		tap(0);
		assertNotSame(atRoot, dialog());
	}
}
