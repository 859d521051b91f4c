/*
 * Shows an Ok/Cancel dialog with a caption from the dlg_confirm layout and stores the answer in
 * returnValue, true for Ok and false for Cancel. waitUntilDismiss shows the dialog between
 * Lock.prepare and Lock.lock, with a dismiss listener that calls Lock.unLock, and then returns the
 * stored answer.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synolix.telegraphpublisher.R;

public final class Confirm {

	public AlertDialog.Builder alertDialogBuilder;

	public AlertDialog alertDialog;

	/**
	 * Defaults to false, so a dialog closed without either button, such as with the back key,
	 * reports false on a fresh instance, while a reused instance keeps its previous answer.
	 */
	public boolean returnValue;

	class ConfirmClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dInterface, int i) {
			returnValue = true;
			alertDialog.dismiss();
		}
	}

	class RejectClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dInterface, int i) {
			returnValue = false;
			alertDialog.dismiss();
		}
	}

	class UnlockOnDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}

	public Confirm(Context context, String title, String caption,
			boolean allow_back) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.dlg_confirm, null);
		TextView ed = (TextView) view.findViewById(R.id.tvc);
		ed.setText(caption);
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title).setView(view);
		alertDialogBuilder.setPositiveButton("Ok", new ConfirmClickListener());
		alertDialogBuilder.setNegativeButton("Cancel", new RejectClickListener());
		// allow_back only chooses whether the launcher icon is set.
		if (allow_back) alertDialogBuilder.setIcon(R.drawable.ic_launcher);
	}

	public final void show() {
		alertDialog = alertDialogBuilder.show();
	}

	public final boolean waitUntilDismiss() {
		Lock.prepare();
		alertDialog = alertDialogBuilder.show();
		alertDialog.setOnDismissListener(new UnlockOnDismissListener());
		Lock.lock();
		return returnValue;
	}

}
