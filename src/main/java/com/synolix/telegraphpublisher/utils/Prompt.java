/*
 * Shows a dialog with a message and one editable field from the dlg_prompt layout, and can block
 * until it closes. Ok copies the field's text into returnValue, and Cancel sets it to null.
 * waitUntilDismiss runs the looper itself and ends when the dismiss listener's Lock.unLock posts a
 * runnable that throws.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synolix.telegraphpublisher.R;

public final class Prompt {

	public String returnValue;
	public AlertDialog alertDialog;
	public AlertDialog.Builder alertDialogBuilder;

	public Prompt(Context context, String title, String message, String value,
			boolean showApplicationIcon) {
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_prompt,
				null);
		((TextView) v.findViewById(R.id.tvp)).setText(message);
		EditText editText = (EditText) v.findViewById(R.id.edtp);
		editText.setText(value);
		this.alertDialogBuilder = new AlertDialog.Builder(context);
		this.alertDialogBuilder.setTitle(title).setView(v);
		this.alertDialogBuilder.setPositiveButton("Ok", new ConfirmListener(editText));
		this.alertDialogBuilder.setNegativeButton("Cancel", new CancelListener());
		if (showApplicationIcon) {
			this.alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		}
	}

	public final void show() {
		this.alertDialogBuilder.show();
	}

	/**
	 * Lock.prepare is still needed so that unLock posts to this thread's looper. The catch ends
	 * the wait on the RuntimeException thrown by that posted runnable.
	 */
	public final String waitUntilDismiss() {
		Lock.prepare();
		this.alertDialog = alertDialogBuilder.show();
		alertDialog.setOnDismissListener(new DismissListener());
		try {
			Looper.loop();
		} catch (RuntimeException es) {
		}
		// Null after Cancel, and also when the dialog is dismissed without a button before any Ok.
		return returnValue;
	}
	
	class ConfirmListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			returnValue = this.editText.getText().toString();
			dialog.dismiss();
		}
		
		private final EditText editText;
		ConfirmListener(EditText editText) {
			this.editText = editText;
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			returnValue = null;
			dialog.dismiss();
		}
	}

	class DismissListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			Lock.unLock();
		}
	}
}
