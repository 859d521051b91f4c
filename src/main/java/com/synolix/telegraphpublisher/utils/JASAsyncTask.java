/*
 * Android AsyncTask driven by two callbacks: the background one runs on the worker thread, and its
 * return value is passed to the post-execute one on the main thread. Both setters must be called
 * before execute(), since the fields are read when the task runs.
 */
package com.synolix.telegraphpublisher.utils;

import android.os.AsyncTask;

/**
 * AsyncTask whose background work and result callback are handed in, so scripts can use it
 * without subclassing.
 */
public class JASAsyncTask extends AsyncTask<Object, Object, Object> {

	private DoInBackground background;
	private PostExecute post;

	public interface DoInBackground {
		Object doInBackground(Object... o);
	}

	public interface PostExecute {
		void onPostExecute(Object o);
	}

	public void doInBackground(DoInBackground background) {
		this.background = background;
	}

	public void onPostExecute(PostExecute post) {
		this.post = post;
	}

	@Override
	protected Object doInBackground(Object... o) {
		// With no background callback the task yields null, and that null still reaches the
		// post-execute callback.
		return background == null ? null : background.doInBackground(o);
	}

	@Override
	protected void onPostExecute(Object o) {
		if (post != null) {
			post.onPostExecute(o);
		}
	}
}
