/*
 * Supplies grid cells that each show a label and an optional image, with styling, selection
 * colours and images all held in fields that getView reads. Labels alone decide the item count.
 * The image array may be empty (no image), hold one entry shared by every cell, or hold one entry
 * per label indexed by position. Setters only store values, so their changes appear when cells are
 * next bound or after setList or clearList call notifyDataSetChanged. When an OnGetView callback
 * is set, it builds every cell instead of the built-in layout, and none of the styling fields
 * apply.
 */
package com.synolix.telegraphpublisher.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synolix.telegraphpublisher.R;

import java.io.File;

public final class CustomGridAdapter extends BaseAdapter {

    private Context context;
    private String[] labels;
    /**
     * Entries may be Bitmap, Drawable, Integer resource ids or String file paths; how each is read
     * depends on type and on the array's length.
     */
    private Object[] images;
    /**
     * "bitmap", "drawable" and "resource" force a cast; any other value, including the default
     * "path", falls back to runtime checks and finally to a String path.
     */
    private String type = "path";
    private int textSize = 20;
    private int contentWidth = 100;
    private int imageHeight = 150;
    private int textColor = Color.WHITE;
    private int maxLines = 1;
    private OnGetView mgetView;
    private Drawable background;
    private int backgroundColor;
    private Animation animation;
    /**
     * "none" means no filter; otherwise it holds the colour as a decimal string that is parsed
     * back with Integer.valueOf, for example Color.RED stored as "-65536".
     */
    private String colorFilter = "none";
    /**
     * pos with color sets the highlighted cell's background, pos2 with tcolor sets its label
     * colour, and color2 colours selectedItems; -1 matches no position, so nothing is highlighted
     * by default.
     */
    private int pos = -1, pos2 = -1, color = Color.BLACK, color2 = Color.BLACK, tcolor = Color.BLUE;
    private View.OnTouchListener touchListener;
    private int[] selectedItems;

    public CustomGridAdapter(Context context, String[] labels, Object[] images) {
        this.context = context;
        this.labels = labels;
        this.images = images;
    }

    public CustomGridAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
        this.images = new Object[0];
    }

    public CustomGridAdapter(Context context) {
        this.context = context;
        this.labels = new String[0];
        this.images = new Object[0];
    }

    public CustomGridAdapter() {
        // Leaves context null, and the built-in getView path uses context, so this instance works
        // only with an OnGetView callback.
        this.labels = new String[0];
        this.images = new Object[0];
    }

    public void setImageType(String type) {
        this.type = type;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public void setImageColorFilter(int color) {
        this.colorFilter = String.valueOf(color);
    }

    public void selectItem(int position, int color) {
        pos = position;
        this.color = color;
    }

    public void selectItem2(int position, int color) {
        pos2 = position;
        tcolor = color;
    }

    public void selectItems(int[] positions, int color) {
        selectedItems = positions;
        color2 = color;
    }

    public void setList(String[] labels, Object[] images) {
        this.labels = labels;
        this.images = images;
        notifyDataSetChanged();
    }

    public void setList(String[] labels) {
        this.labels = labels;
        notifyDataSetChanged();
    }

    public void clearList() {
        labels = new String[0];
        images = new Object[0];
        notifyDataSetChanged();
    }

    public void setItemsTouchListener(View.OnTouchListener l) {
        this.touchListener = l;
    }

    /**
     * The parameter pos shadows the field, so this.pos below is the highlighted position.
     */
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (mgetView == null) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_items,
                        null);
            }
            if (touchListener != null) {
                convertView.setOnTouchListener(touchListener);
            }
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.grid_itemsLinearLayout);
            LinearLayout main_ll = (LinearLayout) convertView.findViewById(R.id.grid_itemsMainLinearLayout);
            LinearLayout top_ll = (LinearLayout) convertView.findViewById(R.id.grid_itemsLinearLayoutTop);
            ll.getLayoutParams().width = contentWidth;
            // Vertical padding is a tenth of imageHeight: the default 150 gives 15 pixels at the
            // top and bottom.
            ll.setPadding(0, imageHeight / 10, 0, imageHeight / 10);
            if (animation != null) {
                ll.setAnimation(animation);
            }
            if (background != null) {
                top_ll.setBackground(background);
            } else {
                // backgroundColor defaults to 0, which is transparent. The corners are rounded by
                // 10 pixels.
                PaintDrawable d = new PaintDrawable(backgroundColor);
                d.setCornerRadius(10);
                top_ll.setBackground(d);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.grid_item_label);
            tv.setTag(String.valueOf(pos));
            tv.setText(labels[pos]);
            tv.setTextSize(textSize);
            tv.getLayoutParams().width = contentWidth;
            // The colour is reset to textColor first so that a recycled cell drops an earlier pos2
            // highlight.
            tv.setTextColor(textColor);
            tv.setMaxLines(maxLines);
            if (pos == pos2) {
                tv.setTextColor(tcolor);
            }
            // Reset, then overridden in order: a match in selectedItems gives color2, and a match
            // with this.pos gives color, which wins. For example, position 3 in both sets shows
            // color.
            main_ll.setBackgroundColor(Color.TRANSPARENT);
            if (selectedItems != null) {
                for (int j = 0; j < selectedItems.length; j++) {
                    if (selectedItems[j] == pos) {
                        main_ll.setBackgroundColor(color2);
                    }
                }
            }
            if (pos == this.pos) {
                main_ll.setBackgroundColor(color);
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.grid_item_image);
            iv.setPadding(2, 3, 2, 3);
            // This placeholder stays visible when a path entry's file does not exist.
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_launcher));
            if (images.length < 1) {
                // Without images, the image view collapses to 0 by 0 so that only the label takes
                // space.
                iv.getLayoutParams().width = 0;
                iv.getLayoutParams().height = 0;
            } else if (images.length == 1) {
                // A single image is shown for every item
                iv.getLayoutParams().width = contentWidth;
                iv.getLayoutParams().height = imageHeight;
                // Either the type or the runtime class picks the branch, so the default "path"
                // still handles a Bitmap, Drawable or Integer entry.
                if (type.equals("bitmap") || (images[0] instanceof Bitmap)) {
                    iv.setImageBitmap((Bitmap) images[0]);
                } else if (type.equals("drawable") || (images[0] instanceof Drawable)) {
                    iv.setImageDrawable((Drawable) images[0]);
                } else if (type.equals("resource") || (images[0] instanceof Integer)) {
                    iv.setImageResource((Integer) images[0]);
                } else {
                    File file = new File((String) images[0]);
                    if (file.exists()) {
                        iv.setImageURI(Uri.parse((String) images[0]));
                    }
                }
            } else {
                // With two or more images, the array needs an entry for each label position.
                iv.getLayoutParams().width = contentWidth;
                iv.getLayoutParams().height = imageHeight;
                if (type.equals("bitmap")) {
                    iv.setImageBitmap((Bitmap) images[pos]);
                } else if (type.equals("drawable")) {
                    iv.setImageDrawable((Drawable) images[pos]);
                } else if (type.equals("resource")) {
                    iv.setImageResource((Integer) images[pos]);
                } else if (images[pos] instanceof Integer) {
                    iv.setImageResource((Integer) images[pos]);
                } else {
                    File file = new File((String) images[pos]);
                    if (file.exists()) {
                        iv.setImageURI(Uri.parse((String) images[pos]));
                    }
                }
            }
            // The filter is applied only when the shown image is a resource id; the index mirrors
            // the choice above, 0 for a shared image, otherwise pos.
            if (!colorFilter.equals("none") && images.length > 0
                    && (images[images.length == 1 ? 0 : pos] instanceof Integer)) {
                iv.setColorFilter(Integer.valueOf(colorFilter));
            } else {
                // Adding transparent leaves pixels unchanged, which replaces any filter left on a
                // recycled cell.
                iv.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.ADD);
            }
        } else if (mgetView != null) {
            convertView = mgetView.getView(pos, convertView, parent);
        }
        return convertView;
    }

    public int getCount() {
        // The count follows labels only; the images array never limits it.
        return labels.length;
    }

    public Object getItem(int pos) {
        return labels[pos];
    }

    public long getItemId(int pos) {
        // Every item reports id 0.
        return 0;
    }

    public void setOnGetView(OnGetView getView) {
        this.mgetView = getView;
    }

    public interface OnGetView {

        public View getView(int pos, View convertView, ViewGroup parent);
    }
}
