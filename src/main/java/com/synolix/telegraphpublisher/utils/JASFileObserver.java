/*
 * FileObserver subclass that passes each event and its path to the listener set by setOnEvent, and
 * drops events while no listener is set.
 */
package com.synolix.telegraphpublisher.utils;

import android.os.FileObserver;

/**
 * FileObserver that forwards its events to an optional listener.
 */
public final class JASFileObserver extends FileObserver
{
	private EventListener ev;
	public interface EventListener{
		public void onEvent(int events,String ph);
	}

	public void setOnEvent(EventListener listener){
		this.ev=listener;
	}
	/**
	 * Android calls this on its own FileObserver thread, so the listener runs off the UI thread.
	 */
	@Override
	public void onEvent(int events, String ph) {
		if(this.ev!=null){
			this.ev.onEvent(events,ph);
		}
	}
	public JASFileObserver(String path){super(path);}
	public JASFileObserver(String path, int mask){super(path,mask);}
}
