/*
 * Installs itself on a thread in its constructor and keeps the handler it replaces. On a crash it
 * logs first and then chains to that earlier handler, so existing crash behaviour still runs.
 */
package com.synolix.telegraphpublisher.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Crash report: becomes the thread's uncaught-exception handler, logs the stack trace under the
 * activity's name and hands the exception on to the handler the thread had before.
 */
public final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final String tag;
	private final Thread.UncaughtExceptionHandler previous;

	public ThreadExceptionHandler(Activity activity, Thread thread) {
		this.tag = activity.getClass().getSimpleName();
		// Read before the set below; in the other order previous would point at this object and
		// recurse forever.
		this.previous = thread.getUncaughtExceptionHandler();
		thread.setUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e(tag, "Uncaught exception in " + thread.getName(), e);
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
