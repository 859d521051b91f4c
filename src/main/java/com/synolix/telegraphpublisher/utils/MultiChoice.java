/*
 * Shows a multi-select list dialog and optionally blocks until it closes, returning the chosen
 * indices or labels. One boolean array, built in the constructor, is shared by the toggle listener
 * and the Ok listener. Ok therefore turns the final ticks into an ascending index array, and
 * Cancel sets the result to null. The blocking getters show the dialog, hook a dismiss listener
 * that calls Lock.unLock, and wait in Lock.lock.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synolix.telegraphpublisher.R;

import java.util.ArrayList;
import java.util.List;

public final class MultiChoice {

	/**
	 * Stays empty if the dialog is dismissed without a button, holds the ticked indices after Ok,
	 * and is null after Cancel.
	 */
	public int[] returnValue = {}; // 空数组
	public AlertDialog alertDialog;
	public AlertDialog.Builder alertDialogBuilder;
	public String[] items = {}; // 空数组

	public MultiChoice(Context context, String title, String[] items,
			int[] checkedItems, boolean showApplicationIcon) {
		this.items = items;
		boolean[] checked = new boolean[items.length];
		for (int i = 0, l = checked.length; i < l; i++) {
			checked[i] = false;
		}
		// Every entry of checkedItems must be a valid index into items, or an
		// ArrayIndexOutOfBoundsException is thrown here.
		for (int checkedItem : checkedItems) {
			checked[checkedItem] = true;
		}
		this.alertDialogBuilder = new AlertDialog.Builder(context);
		this.alertDialogBuilder
				.setTitle(title)
				.setMultiChoiceItems(items, checked,
						new CheckedItemListener(checked)); // 初始化选择
		if (showApplicationIcon) {
			this.alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		}
		this.alertDialogBuilder.setPositiveButton("Ok",
				new SubmitListener(checked)); // 获取选择
		this.alertDialogBuilder
				.setNegativeButton("Cancel", new CancelListener()); // 点击按钮取消
	}

	public final void show() {
		this.alertDialogBuilder.show(); // 显示Dialog
	}

	public final int[] getReturnInt() {
		Lock.prepare();
		this.alertDialog = alertDialogBuilder.show();
		alertDialog.setOnDismissListener(new ReturnIntDismissListener()); // 监听窗口关闭事件
		Lock.lock(); // 等待窗口关闭
		return returnValue;
	}

	public final String[] getReturnString() {
		String[] value;
		Lock.prepare();
		this.alertDialog = alertDialogBuilder.show();
		alertDialog.setOnDismissListener(new ReturnStringDismissListener()); // 监听窗口关闭事件
		Lock.lock();
		// For example, items {"a","b","c"} with a and c ticked give returnValue {0,2}, which maps
		// to {"a","c"}. A null result from Cancel passes through as null.
		if (returnValue != null) {
			value = new String[returnValue.length];
			for (int i = 0, l = value.length; i < l; i++) {
				value[i] = items[returnValue[i]];
			}
		} else {
			value = null;
		}
		return value;
	}
	
	class CheckedItemListener implements DialogInterface.OnMultiChoiceClickListener {
		public void onClick(DialogInterface dialog, int which, boolean selected) {
			checkedItems[which] = selected;
		}
		private final boolean[] checkedItems;
		CheckedItemListener(boolean[] checkedItems) {
			this.checkedItems = checkedItems;
		}
	}
	
	class SubmitListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
            // The array is scanned in order, so the result is ascending whatever order the boxes
            // were ticked in.
            List<Integer> checkedItemList = new ArrayList<Integer>();
            for (int i = 0; i < checkedItems.length; i++) {
                if (checkedItems[i]) {
                    checkedItemList.add(new Integer(i));
                }
            }
            returnValue = new int[checkedItemList.size()];
            for (int i = 0; i < checkedItemList.size(); i++) {
                returnValue[i] = checkedItemList.get(i);
            }
        }
		private final boolean[] checkedItems;
		SubmitListener(boolean[] checkedItems) {
			this.checkedItems = checkedItems;
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			returnValue = null;
			dialog.dismiss();
		}
	}

	class ReturnIntDismissListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}

	class ReturnStringDismissListener implements
			DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}
}
