/*
 * Builds a titled message dialog that puts the given text into an editable field from the
 * dlg_alert layout and has a single Ok button that dismisses it. show only displays the dialog,
 * while waitUntilDismiss calls Lock.prepare before showing it and Lock.lock after it, with a
 * dismiss listener supplying the matching Lock.unLock.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.synolix.telegraphpublisher.R;

public final class Alert {

	public AlertDialog.Builder alertDialogBuilder;

	public AlertDialog alertDialog;

	class DismissClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dInterface, int i) {
			// alertDialog is assigned by show or waitUntilDismiss before the button can be tapped,
			// so here it refers to the visible dialog.
			alertDialog.dismiss();
		}
	}

	class UnlockOnDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}

	public Alert(Context context, String title, String text, boolean allow_back) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.dlg_alert, null);
		EditText ed = (EditText) view.findViewById(R.id.edtItem);
		ed.setText(text);
		alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(title).setView(view);
		alertDialogBuilder.setPositiveButton("Ok", new DismissClickListener());
		// allow_back only decides whether the launcher icon is set on the title; it changes
		// nothing else about the dialog.
		if (allow_back)
			alertDialogBuilder.setIcon(R.drawable.ic_launcher);
	}

	public final void show() {
		alertDialog = alertDialogBuilder.show();
	}

	public final void waitUntilDismiss() {
		Lock.prepare();
		alertDialog = alertDialogBuilder.show();
		// The listener is attached before Lock.lock, so any dismissal, whether by Ok or by the
		// back key, reaches Lock.unLock.
		alertDialog.setOnDismissListener(new UnlockOnDismissListener());
		Lock.lock();
	}

}
