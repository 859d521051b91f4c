/*
 * Shows a single-choice list dialog and records the tapped item's text and index in returnValue
 * and returnPos. A tap only updates that record, Ok closes the dialog and keeps it, and Cancel
 * clears it to null and -1 before closing. getReturnString and getReturnInt call Lock.prepare,
 * show the dialog, attach a dismiss listener that calls Lock.unLock, and call Lock.lock before
 * reading the record.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synolix.telegraphpublisher.R;

public final class Choose {

	public AlertDialog.Builder alertDialogBuilder;

	public AlertDialog alertDialog;

	public String returnValue;
	/**
	 * -1 means nothing is chosen; it stays so unless a preselection is given or an item is tapped.
	 */
	public int returnPos = -1;

	class ItemSelectListener implements DialogInterface.OnClickListener {

		private final String[] items;

		ItemSelectListener(String[] items) {
			this.items = items;
		}

		@Override
		public void onClick(DialogInterface dInterface, int i) {
			// The list stays open after a tap until Ok or Cancel is pressed, so the last tapped
			// item wins.
			returnValue = items[i];
			returnPos = i;
		}
	}

	class DismissClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dInterface, int i) {
			alertDialog.dismiss();
		}
	}

	class CancelClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dInterface, int i) {
			// Only this button clears the choice; closing the dialog another way, such as with the
			// back key, keeps the last tapped or preselected item.
			returnValue = null;
			returnPos = -1;
			alertDialog.dismiss();
		}
	}

	class StringReturnDismissListener implements
			DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}

	class IntReturnDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}

	public Choose(Context context, String title, String[] items,
			int selectedindex, boolean allow_cancel) 
	{
		// Any selectedindex other than -1 must be a valid index into items; for items {"a","b"}
		// and 1, returnValue starts as "b" and returnPos as 1, so pressing Ok without a tap
		// returns them.
		if(selectedindex != -1)
		{
			this.returnValue = items[selectedindex];
			this.returnPos = selectedindex;
		}
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title).setSingleChoiceItems(items, selectedindex, new ItemSelectListener(items));
		if (allow_cancel) alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setPositiveButton("Ok", new DismissClickListener());
		alertDialogBuilder.setNegativeButton("Cancel", new CancelClickListener());
	}

	public final void show() {
		alertDialog = alertDialogBuilder.show();
	}

	/**
	 * Shows the dialog, blocks until it is dismissed and returns the
	 * selected item from the list.
	 **/
	public final String getReturnString() {
		Lock.prepare();
		alertDialog = alertDialogBuilder.show();
		alertDialog.setOnDismissListener(new StringReturnDismissListener());
		Lock.lock();
		return returnValue;
	}
	
	public final int getReturnInt()
	{
		Lock.prepare();
		alertDialog = alertDialogBuilder.show();
		alertDialog.setOnDismissListener(new IntReturnDismissListener());
		Lock.lock();
		return returnPos;
	}
}
