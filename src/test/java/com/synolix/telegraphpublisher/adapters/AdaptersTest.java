/*
 * Robolectric tests of the two list adapters. The expandable list is built from an ordered map of
 * group names to child lists, or from a plain list of group names. The grid shows a label and an
 * image taken from a bitmap, drawable, resource id or file path. Native graphics mode lets the PNG
 * written to a temporary file decode back at its real width.
 */
package com.synolix.telegraphpublisher.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.telegraphpublisher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaptersTest {

	private final Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();

	static String text(View row) {
		// Rows from the default views are plain TextViews; a custom view would fail this cast.
		return ((TextView) row).getText().toString();
	}

	@Test
	public void expandableListShowsGroupsAndChildrenAndFollowsEdits() {
		LinkedHashMap<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
		groups.put("G1", new ArrayList<String>(Arrays.asList("a", "b")));
		groups.put("G2", new ArrayList<String>());
		CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(ctx, groups);
		List<TextView> created = new ArrayList<TextView>();
		// Both callbacks feed one list, so the test can check that group and child views are
		// reported in the order they were built.
		adapter.setOnTextViewCreated(new CustomExpandableListAdapter.Views() {
			public void onGroupTextViewCreated(TextView tv) {
				created.add(tv);
			}

			public void onChildTextViewCreated(TextView tv) {
				created.add(tv);
			}
		});
		TextView group = (TextView) adapter.getGroupView(0, false, null, null);
		assertEquals("G1", text(group));
		assertTrue(group.getTypeface().isBold());
		View child = adapter.getChildView(0, 1, true, null, null);
		assertEquals("b", text(child));
		assertEquals(Arrays.asList(group, child), created);

		// After these edits the groups are G2, G3 and G4 in insertion order. G1 is removed, so G3
		// moves to index 1 holding c, and G4 at index 2 holds d.
		adapter.addGroup("G3", new ArrayList<String>());
		adapter.addChild("G3", "c");
		LinkedHashMap<String, List<String>> more = new LinkedHashMap<String, List<String>>();
		more.put("G4", Arrays.asList("d"));
		adapter.addChildren(more);
		adapter.remove("G1");
		assertEquals(3, adapter.getGroupCount());
		assertEquals("c", adapter.getChild(1, 0));
		assertEquals("d", text(adapter.getChildView(2, 0, true, null, null)));
		// clear with a name empties that group's children but keeps the group; clear with no
		// argument drops every group.
		adapter.clear("G3");
		assertEquals(0, adapter.getChildrenCount(1));
		adapter.clear();
		assertEquals(0, adapter.getGroupCount());

		// A list of names makes groups with no children, so group 1 reports zero children.
		CustomExpandableListAdapter fromList = new CustomExpandableListAdapter(ctx, new ArrayList<String>(Arrays.asList("x", "y")));
		assertEquals(0, fromList.getChildrenCount(1));
		// setList replaces the whole content in either form: the map brings in G4 with d, and the
		// list leaves one childless group.
		fromList.setList(more);
		assertEquals("d", fromList.getChild(0, 0));
		fromList.setList(new ArrayList<String>(Arrays.asList("z")));
		assertEquals(1, fromList.getGroupCount());
		assertEquals(0, fromList.getChildrenCount(0));

		CustomExpandableListAdapter custom = new CustomExpandableListAdapter(ctx);
		custom.addGroup("G", Arrays.asList("c"));
		View mine = new View(ctx);
		// Custom view callbacks replace view building completely, and the adapter returns exactly
		// the view they give.
		custom.setOnGetGroupView((pos, expanded, convertView, parent) -> mine);
		custom.setOnGetChildView((pos, childPos, last, convertView, parent) -> mine);
		assertSame(mine, custom.getGroupView(0, true, null, null));
		assertSame(mine, custom.getChildView(0, 0, true, null, null));
	}

	ImageView image(CustomGridAdapter adapter, int pos) {
		return (ImageView) adapter.getView(pos, null, null).findViewById(R.id.grid_item_image);
	}

	@Test
	public void gridShowsImagesFromEachSource() throws Exception {
		String[] labels = {"a", "b"};
		Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		File file = File.createTempFile("image", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Drawable drawable = new ColorDrawable(Color.RED);
		int star = android.R.drawable.star_on;

		// A single-entry image array serves every item, so position 1 still gets the one bitmap,
		// drawable or resource.
		assertSame(bitmap, ((BitmapDrawable) image(new CustomGridAdapter(ctx, labels, new Object[] {bitmap}), 1).getDrawable()).getBitmap());
		assertSame(drawable, image(new CustomGridAdapter(ctx, labels, new Object[] {drawable}), 1).getDrawable());
		assertEquals(star, shadowOf(image(new CustomGridAdapter(ctx, labels, new Object[] {star}), 1).getDrawable()).getCreatedFromResId());
		CustomGridAdapter perItem = new CustomGridAdapter(ctx, labels, new Object[] {file.getPath(), star});
		// The test expects the blue filter on the resource image, while the image loaded from the
		// file path carries a filter of colour 0.
		perItem.setImageColorFilter(Color.BLUE);
		ImageView fromPath = image(perItem, 0), fromResource = image(perItem, 1);
		assertEquals(7, fromPath.getDrawable().getIntrinsicWidth());
		assertEquals(star, shadowOf(fromResource.getDrawable()).getCreatedFromResId());
		assertEquals(Color.BLUE, ((PorterDuffColorFilter) fromResource.getColorFilter()).getColor());
		assertEquals(0, ((PorterDuffColorFilter) fromPath.getColorFilter()).getColor());
		CustomGridAdapter bitmaps = new CustomGridAdapter(ctx, labels, new Object[] {null, bitmap});
		// With the type forced to bitmap, the null first entry does not stop position 1 from
		// showing its bitmap.
		bitmaps.setImageType("bitmap");
		assertSame(bitmap, ((BitmapDrawable) image(bitmaps, 1).getDrawable()).getBitmap());

		ImageView none = image(new CustomGridAdapter(ctx, labels), 0);
		// With no images, the image view is collapsed to zero by zero.
		assertEquals(0, none.getLayoutParams().width);
		assertEquals(0, none.getLayoutParams().height);
		file.delete();
	}

	@Test
	public void gridMarksSelectionsAndTakesCustomViews() {
		CustomGridAdapter adapter = new CustomGridAdapter(ctx, new String[] {"a", "b", "c"});
		// selectItem replaces the green of item 1 with red. selectItem2 colours item 2's label
		// yellow and leaves its background at colour 0, while the other labels stay white.
		adapter.selectItems(new int[] {0, 1}, Color.GREEN);
		adapter.selectItem(1, Color.RED);
		adapter.selectItem2(2, Color.YELLOW);
		Drawable background = new ColorDrawable(Color.CYAN);
		adapter.setBackground(background);
		int[] colours = new int[3];
		for (int i = 0; i < 3; i++) {
			View item = adapter.getView(i, null, null);
			colours[i] = ((ColorDrawable) item.findViewById(R.id.grid_itemsMainLinearLayout).getBackground()).getColor();
			// Every item's top layout gets the same background drawable instance.
			assertSame(background, item.findViewById(R.id.grid_itemsLinearLayoutTop).getBackground());
			TextView label = (TextView) item.findViewById(R.id.grid_item_label);
			assertEquals(i == 2 ? Color.YELLOW : Color.WHITE, label.getCurrentTextColor());
			assertEquals(new String[] {"a", "b", "c"}[i], label.getText().toString());
		}
		assertArrayEquals(new int[] {Color.GREEN, Color.RED, 0}, colours);

		View mine = new View(ctx);
		adapter.setOnGetView((pos, convertView, parent) -> mine);
		assertSame(mine, adapter.getView(0, null, null));
	}
}
