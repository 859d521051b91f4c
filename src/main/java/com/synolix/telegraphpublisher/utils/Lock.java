/*
 * Blocks the calling thread inside a nested Looper.loop, so dialog callbacks keep being
 * dispatched, until unLock or a timeout ends the loop. prepare records in a static field which
 * looper to use: the main looper on the UI thread, or this thread's own looper, created if needed.
 * unLock posts to whatever looper was recorded last, so prepare must run on the waiting thread
 * before unLock is called.
 */
package com.synolix.telegraphpublisher.utils;

import android.os.Handler;
import android.os.Looper;

public final class Lock {
	private static Looper looper;
	

	public static void lock() {
		prepare();
		try {
			Looper.loop();
		} catch (Exception e) {
		}
	}
	
	/**
	 * The timeout runnable is removed after the loop ends so that, when unLock ended it early, it
	 * cannot fire later inside an unrelated loop.
	 */
	public static void lock(long time) {
		prepare();
		Handler handler = new Handler(looper);
		TimeoutQuitRunnable timeout = new TimeoutQuitRunnable();
		handler.postDelayed(timeout, time);
		try {
			Looper.loop();
		} catch (Exception e) {
		}
		handler.removeCallbacks(timeout);
	}
	
	public static void unLock() {
		new Handler(looper).post(new UnlockQuitRunnable());
	}
	
	public static void prepare() {
		if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			looper = Looper.myLooper();
		} else {
			looper = Looper.getMainLooper();
		}
	}

	// Throwing inside the looper breaks out of the blocking Looper.loop() call in lock()
	static class TimeoutQuitRunnable implements Runnable {
		
		public void run() {
			throw new RuntimeException();
		}	
	}
	
	static class UnlockQuitRunnable implements Runnable {
		
		public void run() {
			throw new RuntimeException();
		}	
	}
}
