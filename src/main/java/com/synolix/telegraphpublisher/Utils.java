/*
 * Static helper that forwards a message to JASToast.showToast, given only a context and text.
 */
package com.synolix.telegraphpublisher;

import android.content.Context;

import com.synolix.telegraphpublisher.utils.JASToast;

public final class Utils {

	/**
	 * Shows the message as a long toast at the top of the screen.
	 */
	public static void popup(Context context, String msg) {
		JASToast.showToast(context, msg);
	}
}
