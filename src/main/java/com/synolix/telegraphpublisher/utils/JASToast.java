/*
 * Shows a long toast pinned to the top of the screen, using the text view from the custom toast
 * layout. The constructor first cancels a toast the caller passes in, so repeated messages replace
 * each other when the caller keeps the previous one via getToast. The static showToast shows a
 * one-off toast with no such replacement.
 */
package com.synolix.telegraphpublisher.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.synolix.telegraphpublisher.R;

public final class JASToast {

	Toast toast;

	public JASToast(Context context, String text, Toast toast) {

		if (toast != null) {
			toast.cancel();
		}

		this.toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast, null);
		TextView tv = (TextView) layout.findViewById(R.id.toastTextView);
		tv.setText(text);
		// Only the inner TextView becomes the toast's view, not the inflated root, so styling on
		// the layout's root is not applied.
		this.toast.setView(tv);
		this.toast.setGravity(Gravity.TOP, 0, 0);
		this.toast.setDuration(Toast.LENGTH_LONG);
		this.toast.show();

	}

	/**
	 * Same display as the constructor, but nothing is kept, so this toast cannot be cancelled by a
	 * later message.
	 */
	public static void showToast(Context context, String text) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.toast, null);
		TextView tv = (TextView) layout.findViewById(R.id.toastTextView);
		tv.setText(text);
		toast.setView(tv);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

	}

	public Toast getToast() {
		return toast;
	}

}
