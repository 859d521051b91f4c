/*
 * Backs an Android ExpandableListView with string group titles and string children. It keeps an
 * ordered list of titles and a map from each title to its children. Positions from the view become
 * titles through the list, then children through the map, so both structures must hold the same
 * titles. Each mutator changes these two collections and then calls notifyDataSetChanged so the
 * view rebinds. Row views come from the optional callbacks when they are set; otherwise default
 * layouts are inflated, and their text views are handed to the Views listener before the text is
 * filled in.
 */
package com.synolix.telegraphpublisher.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.synolix.telegraphpublisher.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Maps each group title to its children; looked up only through titles taken from groupList.
     */
    private Map<String, List<String>> childList;
    /**
     * Gives group order and positions; getGroupCount and every position lookup go through this
     * list.
     */
    private List<String> groupList;
    OnCustomGroupView ocgv;
    OnCustomChildView occv;
    private Views textViewListener;

    public CustomExpandableListAdapter(Context context, LinkedHashMap<String, List<String>> childList) {
        this.context = context;
        this.childList = childList;
        // Group order follows the map's insertion order, because a LinkedHashMap key set iterates
        // in that order.
        groupList = new ArrayList<String>(childList.keySet());
    }

    public CustomExpandableListAdapter(Context context) {
        this.context = context;
        this.childList = new LinkedHashMap<String, List<String>>();
        this.groupList = new ArrayList<String>();
    }

    public CustomExpandableListAdapter(Context context, List<String> groups) {
        this.context = context;
        this.childList = new LinkedHashMap<String, List<String>>();
        // The given list is kept, not copied, so later addGroup, remove and clear calls also
        // change the caller's list.
        this.groupList = groups;
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            childList.put(groupList.get(i), new ArrayList<String>());
        }
    }

    public void setList(LinkedHashMap<String, List<String>> childList) {
        this.childList = childList;
        // The current group list is cleared and refilled in place, so a list handed to the
        // three-argument constructor is changed as well.
        groupList.clear();
        groupList.addAll(childList.keySet());
        notifyDataSetChanged();
    }

    public void setList(List<String> groups) {
        this.groupList = groups;
        // Existing children are dropped and each group starts empty; repeated titles in groups
        // share a single map entry.
        childList.clear();
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            childList.put(groupList.get(i), new ArrayList<String>());
        }
        notifyDataSetChanged();
    }

    public Object getChild(int groupPos, int childPos) {
        // Either position out of range throws.
        return childList.get(groupList.get(groupPos)).get(childPos);
    }

    /**
     * Ids are plain positions, consistent with hasStableIds returning false.
     */
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
        if (occv == null) {
            final String expandedListText = (String) getChild(groupPos, childPos);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.exp_child, null);
            }
            TextView expandedListTextView = (TextView) convertView.findViewById(R.id.expandedListItem);
            // Runs on every bind, including recycled views, before the text is set.
            if (textViewListener != null) {
                textViewListener.onChildTextViewCreated(expandedListTextView);
            }
            expandedListTextView.setText(expandedListText);
        } else if (occv != null) {
            convertView = occv.getChildView(groupPos, childPos, isLastChild, convertView, parent);
        }

        return convertView;
    }

    public int getChildrenCount(int groupPos) {
        // A title with no map entry, or one mapped to null, throws NullPointerException here.
        return childList.get(groupList.get(groupPos)).size();
    }

    public Object getGroup(int groupPos) {
        return groupList.get(groupPos);
    }

    public int getGroupCount() {
        return groupList.size();
    }

    public long getGroupId(int groupPos) {
        return groupPos;
    }

    public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
        if (ocgv == null) {
            final String listTitle = (String) getGroup(groupPos);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.exp_head, null);
            }
            TextView listTitleTextView = (TextView) convertView.findViewById(R.id.listTitle);
            if (textViewListener != null) {
                textViewListener.onGroupTextViewCreated(listTitleTextView);
            }
            listTitleTextView.setTypeface(null, Typeface.BOLD);
            listTitleTextView.setText(listTitle);
        } else if (ocgv != null) {
            convertView = ocgv.getGroupView(groupPos, isExpanded, convertView, parent);
        }

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    public void addGroup(String group, List<String> children) {
        // A title already present is listed a second time, and both rows then show the new
        // children, because the map entry is replaced.
        groupList.add(group);
        childList.put(group, children);
        notifyDataSetChanged();
    }

    public void addChild(String group, String child) {
        // The group must already be in the map, or this throws NullPointerException.
        childList.get(group).add(child);
        notifyDataSetChanged();
    }

    public void addChildren(LinkedHashMap<String, List<String>> childList) {
        Set<String> keys = childList.keySet();
        for (String key : keys) {
            // Keys are appended in the given map's insertion order; a key already present is
            // listed again while its map entry is replaced.
            groupList.add(key);
            this.childList.put(key, childList.get(key));
        }
        notifyDataSetChanged();
    }

    public void clear() {
        groupList.clear();
        childList.clear();
        notifyDataSetChanged();
    }

    public void clear(String group) {
        childList.get(group).clear();
        notifyDataSetChanged();
    }

    public void remove(String group) {
        // List.remove(Object) drops only the first matching title.
        groupList.remove(group);
        childList.remove(group);
        notifyDataSetChanged();
    }

    public void setOnGetGroupView(OnCustomGroupView ocgv) {
        this.ocgv = ocgv;
    }

    public void setOnGetChildView(OnCustomChildView occv) {
        this.occv = occv;
    }

    public void setOnTextViewCreated(Views textViewListener) {
        this.textViewListener = textViewListener;
    }

    public interface OnCustomGroupView {

        public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent);
    }

    public interface OnCustomChildView {

        public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent);
    }

    public static interface Views {

        public void onGroupTextViewCreated(TextView tv);

        public void onChildTextViewCreated(TextView tv);
    }
}
