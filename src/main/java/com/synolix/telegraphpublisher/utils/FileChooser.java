/*
 * Shows directory listings as Android list dialogs and reports the picked file, files or folder to
 * a registered listener. explore builds a tap-to-pick list and multiExplore builds a checkable
 * list; each one lists the subfolders and then the files that pass the extension filters,
 * optionally headed by the path itself. Item and button listeners navigate by calling explore or
 * multiExplore again with a child or parent path, and each call opens a fresh dialog and updates
 * currentPath, which the listeners read to build full paths. Settings fields affect only the
 * explore calls made after they are set.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * This class has some methods to take user to a FileDialog.
 */
public final class FileChooser 
{

	/**
	 * originalPath is the bound checked by the Back button; currentPath is the directory of the
	 * last dialog built.
	 */
	String currentPath, originalPath, rootPath, title;
	boolean multiChoice, dirOnly, hidePath, hideExtension, selectFolder;

	/**
	 * Extensions are compared against the part of a name from its last dot, dot included, so
	 * entries take the form ".txt"; matching is case-sensitive.
	 */
	List<String> filters = new ArrayList<String>();

	/**
	 * Counts explore and multiExplore calls together; only the first call sets originalPath to its
	 * path.
	 */
	private int cnt = 0;

	/**
	 * Listener to handle file select events
	 */
	public interface SelectListener {
		public void onSelect(String path, boolean isFolder);
	}

	/**
	 * Listener to handle multiple files select event
	 */
	public interface MultiSelectListener {
		public void onMultiSelect(String[] paths);
	}

	// ================ MULTIPLE FILES SELECTION PART ====================

	/**
	 * Compare String ignoring case.
	 */
	class MultiFileNameComparator implements Comparator<String> {
		@Override
		public int compare(String fn1, String fn2) {
			return fn1.compareToIgnoreCase(fn2);
		}
	}

	/**
	 * Handle multiple file item click
	 */
	class MultiFileItemClickListener implements
			DialogInterface.OnMultiChoiceClickListener {

		private final List extraItems;

		private final List dirItems;

		private final List fileItems;

		private final String[] allFiles;

		private final Context context;

		private final boolean checked[];

		MultiFileItemClickListener(List extraItems, List dirItems,
				List fileItems, String allFiles[], Context context,
				boolean checked[]) {
			this.extraItems = extraItems;
			this.dirItems = dirItems;
			this.fileItems = fileItems;
			this.allFiles = allFiles;
			this.context = context;
			this.checked = checked;
		}

		@Override
		public void onClick(DialogInterface dialog, int which,
				boolean isChecked) {
			// the first item is the path header when it is shown
			if (which == 0 && !hidePath){
				// Tapping the header dismisses the dialog and reopens the same directory, which
				// clears every tick because multiExplore makes a new checked array.
				dialog.dismiss();
				multiExplore(context, currentPath);
				return;
			}
			// Each row's text starts with a four-character prefix of two UTF-16 escape units and
			// two spaces, so without hideExtension substring(4) leaves the name, and a row for
			// notes.txt under /sdcard yields /sdcard/notes.txt.
			String item = currentPath + "/"
					+ (hideExtension?(String)extraItems.get(dirItems.size()+which-fileItems.size()):allFiles[which]).substring(4);
			if (new File(item).isDirectory()) {
				// Multi-choice lists stay open on a tap, so the dialog is dismissed here before
				// the subdirectory opens, and any ticks made so far are dropped.
				dialog.dismiss();
				multiExplore(context, item);
			} else {
				// Only files are recorded, in the array that MultiConfirmClickListener reads when
				// Ok is pressed.
				checked[which] = isChecked;
			}
		}
	}

	/**
	 * Go to parent path
	 */
	class MultiParentClickListener implements DialogInterface.OnClickListener {

		private final Context context;

		MultiParentClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String parent = new File(currentPath).getParent();
			// Moves up only when the dialog is not at originalPath and currentPath is at least as
			// long: from /sdcard/Pictures with originalPath /sdcard it opens /sdcard, while at
			// /sdcard the tap just closes the dialog.
			if (!originalPath.equals(currentPath)
					&& originalPath.length() <= currentPath.length()) {
				multiExplore(context, parent);
			}
		}
	}

	/**
	 * Confirm multiple selection
	 */
	class MultiConfirmClickListener implements
			DialogInterface.OnClickListener {
		private final boolean checked[];

		private final String[] allFiles;

		MultiConfirmClickListener(boolean checked[], String allFiles[]) {
			this.checked = checked;
			this.allFiles = allFiles;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			List<String> selected = new ArrayList<String>();
			// Gathers the ticked rows into full paths in list order; with nothing ticked, the
			// listener receives an empty array.
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					selected.add(currentPath + "/" + allFiles[i].substring(4));
				}
			}

			String as[] = new String[selected.size()];
			selected.toArray(as);
			if (msl != null) {
				msl.onMultiSelect(as);
			}
		}
	}

	/**
	 * Fire select event for current path
	 */
	class MultiSelectFolderClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String s[] = new String[1];
			s[0] = currentPath;
			if (msl != null) {
				msl.onMultiSelect(s);
			}
		}
	}

	MultiSelectListener msl;

	// ========================= SINGLE FILE SELECTION =======================

	/**
	 * Compare String ignoring case.
	 */
	class FileNameComparator implements Comparator<String> {
		@Override
		public int compare(String fn1, String fn2) {
			return fn1.compareToIgnoreCase(fn2);
		}
	}

	/**
	 * Handle single file item click
	 */
	class FileItemClickListener implements DialogInterface.OnClickListener {

		private final List extraItems;

		private final List dirItems;

		private final List fileItems;

		private final String[] allFiles;

		private final Context context;

		FileItemClickListener(List extraItems, List dirItems,
				List fileItems, String allFiles[], Context context) {
			this.extraItems = extraItems;
			this.dirItems = dirItems;
			this.fileItems = fileItems;
			this.allFiles = allFiles;
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// the first item is the path header when it is shown
			if(!hidePath && which==0) return;
			String item = currentPath + "/"
					+ (hideExtension?(String)extraItems.get(dirItems.size()+which-fileItems.size()):allFiles[which]).substring(4);
			// Plain item lists close on a tap, so a subdirectory opens in a new dialog, while a
			// file goes to sl with isFolder false and is ignored when sl is null.
			if (new File(item).isDirectory()) {
				explore(context, item);
			} else if (sl != null) {
				sl.onSelect(item,false);
			}
		}
	}

	/**
	 * Go to parent path
	 */
	class ParentClickListener implements DialogInterface.OnClickListener {

		private final Context context;

		ParentClickListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String parent = new File(currentPath).getParent();
			// Applies the same bound as in multi mode; the explore call made here also reapplies
			// rootPath as originalPath when rootPath is set.
			if(!originalPath.equals(currentPath) && originalPath.length() <= currentPath.length())
			{
				explore(context, parent);
			}
		}
	}

	/**
	 * Fire select event for current path
	 */
	class SelectFolderClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (sl != null) {
				sl.onSelect(currentPath,true);
			}
		}
	}

	SelectListener sl;// select single file event handler

	public FileChooser() {
	}

	/**
	 * Create a dialog without the select folder button
	 */
	public FileChooser(Context context, String initial_path, String dialog_label) {
		this(context, initial_path, dialog_label, false);
	}

	/**
	 * Create a dialog object and show it starting at the given path
	 */
	public FileChooser(Context context, String initial_path, String dialog_label,
			boolean show_select_folder_btn) {
		this.title = dialog_label;
		this.currentPath = initial_path;
		this.originalPath = this.currentPath;
		this.selectFolder = show_select_folder_btn;
		// No setter can run before this point, so multiChoice, filters, hidePath and the other
		// flags still hold their defaults, and this always opens the single-choice dialog with the
		// path header; other settings need the no-argument constructor followed by a direct
		// explore or multiExplore call.
		if (multiChoice)
			multiExplore(context, this.currentPath);
		else
			explore(context, this.currentPath);
	}

	/**
	 * Show open file dialog
	 */
	public void explore(Context context, String path) {
		cnt++;
		// After the first call, originalPath is kept while navigating, so it marks where Back
		// stops.
		if (cnt == 1) {
			originalPath = path;
		}
		// A rootPath that has been set overrides that bound on every single-choice listing.
		if (rootPath != null)
			this.originalPath = this.rootPath;

		// currentPath is assigned before the listing, so getCurrentPath returns this path even
		// when the listing below fails.
		currentPath = path;

		// Array of files in directory
		String[] files_names = new File(path).list();

		// list returns null when path is not a readable directory, and in that case no dialog
		// appears.
		if (files_names != null) {
			// Sort file names ignoring case
			Arrays.sort(files_names, new FileNameComparator());

			List<String> file_items = new ArrayList<String>();// file item
																// (icon and
																// name)
			List<String> dir_items = new ArrayList<String>();// dir item
																// (icon and
																// name)
			List<String> extras = new ArrayList<String>();

			// seperate file and directory
			// When shown, the full path is item 0, so the list indices of directories and files
			// are shifted by one.
			if (!hidePath)
				dir_items.add(path);
			
			for (String fn : files_names) {
				if (new File(path + "/" + fn).isDirectory())
					dir_items.add("\uD83D\uDCC2  " + fn);
				else {
					if (filters.size() > 0) {// some file filters exist
						// When filters are present, names without a dot are dropped, and a name
						// such as archive.tar.gz is tested as ".gz".
						if (fn.lastIndexOf(".") != -1) {
							if (filters.indexOf(fn.substring(fn
									.lastIndexOf("."))) == -1)
								continue;
						} else if (fn.lastIndexOf(".") == -1) {
							continue;
						}
					}
					// hideExtension shortens only the text that is shown; the icon below is still
					// chosen from the full name, by case-sensitive suffix.
					String fin = (hideExtension && fn.lastIndexOf(".") != -1) ? fn
							.substring(0, fn.lastIndexOf(".")) : fn;
					if (fn.endsWith(".jpg") || fn.endsWith(".jpeg")
							|| fn.endsWith(".png"))
						file_items.add("\uD83D\uDCF7  " + fin);
					else if (fn.endsWith(".txt"))
						file_items.add("\uD83D\uDCDD  " + fin);
					else
						file_items.add("\uD83D\uDCC4  " + fin);
				}
			}

			// With dirOnly, the file rows are dropped, leaving the header and the subdirectories.
			if (!dirOnly)
				dir_items.addAll(file_items);
			String all[] = new String[dir_items.size()];
			dir_items.toArray(all);

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			// Row index i in all matches the listener's which, so row 0 is the header when
			// hidePath is false.
			dialog.setItems(all, new FileItemClickListener(extras, dir_items,
					file_items, all, context));

			// Tapping either button also closes the dialog, as AlertDialog buttons do; Back then
			// reopens the parent if the bound allows it.
			dialog.setPositiveButton("Back", new ParentClickListener(
					context));

			if (selectFolder)
				dialog.setNegativeButton("Select", new SelectFolderClickListener());

			// Create dialog
			AlertDialog alert = dialog.create();
			alert.setTitle(this.title);
			alert.show();
		}
	}

	/**
	 * Show open multiple dialog
	 */
	public void multiExplore(Context context, String path) {
		// Shares cnt with explore, so the first call of either mode fixes originalPath; rootPath
		// is never applied here.
		cnt++;
		if (cnt == 1) {
			originalPath = path;
		}

		// Initial path
		currentPath = path;

		// Array of files in directory
		String[] files_names = new File(path).list();

		if (files_names != null) {
			// Sort file names ignoring case
			Arrays.sort(files_names, new MultiFileNameComparator());

			List<String> file_items = new ArrayList<String>();// file item
																// (icon and
																// name)
			List<String> dir_items = new ArrayList<String>();// dir item
																// (icon and
																// name)
			List<String> extras = new ArrayList<String>();

			// seperate file and directory
			if (!hidePath)
				dir_items.add(path);

			for (String fn : files_names) {
				if (new File(path + "/" + fn).isDirectory())
					dir_items.add("\uD83D\uDCC2  " + fn);
				else {
					if (filters.size() > 0) {// some file filters exist
						if (fn.lastIndexOf(".") != -1) {
							if (filters.indexOf(fn.substring(fn
									.lastIndexOf("."))) == -1)
								continue;
						} else if (fn.lastIndexOf(".") == -1) {
							continue;
						}
					}
					String fin = (hideExtension && fn.lastIndexOf(".") != -1) ? fn
							.substring(0, fn.lastIndexOf(".")) : fn;
					if (fn.endsWith(".jpg") || fn.endsWith(".jpeg")
							|| fn.endsWith(".png"))
						file_items.add("\uD83D\uDCF7  " + fin);
					else if (fn.endsWith(".txt"))
						file_items.add("\uD83D\uDCDD  " + fin);
					else
						file_items.add("\uD83D\uDCC4  " + fin);
				}
			}

			if (!dirOnly)
				dir_items.addAll(file_items);
			String all[] = new String[dir_items.size()];
			dir_items.toArray(all);
			// Holds one flag per row, all false at first; the dialog uses it for the initial
			// ticks, and the item listener and the Ok button share it.
			boolean[] checked = new boolean[dir_items.size()];

			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMultiChoiceItems(all, checked,
					new MultiFileItemClickListener(extras, dir_items,
							file_items, all, context, checked));

			dialog.setNegativeButton("Back", new MultiParentClickListener(
					context));
			dialog.setPositiveButton("Ok", new MultiConfirmClickListener(checked, all));

			if (selectFolder)
				dialog.setNeutralButton("Select", new MultiSelectFolderClickListener());

			// Create dialog
			AlertDialog alert = dialog.create();
			alert.setTitle(this.title);
			alert.show();
		}
	}

	// Filter methods
	public void addFilter(String ext) {
		filters.add(ext);
	}

	public void removeFilter(int idx) {
		// Removes by position in the order filters were added, not by extension; an index out of
		// range throws IndexOutOfBoundsException.
		filters.remove(idx);
	}

	// Feature methods
	public void setTitle(String label) {
		this.title = label;
	}

	public void setSelectFolder(boolean selectFolder) {
		this.selectFolder = selectFolder;
	}

	/**
	 * The root path replaces originalPath on each single-choice listing, so Back stops once
	 * currentPath equals it.
	 */
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public void toggleMultichoice(boolean multiChoice) {
		this.multiChoice = multiChoice;
	}

	public void toggleShowDirectoryOnly(boolean dirOnly) {
		this.dirOnly = dirOnly;
	}

	public void setHidePath(boolean hidePath) {
		this.hidePath = hidePath;
	}
	
	public String getCurrentPath()
	{
		return currentPath;
	}

	// Event register
	public void setOnSelectionListener(SelectListener sl) {
		// With no listener set, taps on files and on the Select button report nothing.
		this.sl = sl;
	}

	public void setOnMultiSelectionListener(MultiSelectListener msl) {
		this.msl = msl;
	}
}
