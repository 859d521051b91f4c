/*
 * Handler whose handleMessage override forwards each message to the callback set through the
 * overloaded handleMessage(MessageHandler). Messages that arrive before a callback is set are
 * dropped.
 */
package com.synolix.telegraphpublisher.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Handler on the creating thread's looper that hands each message to the MessageHandler set.
 */
public class JASHandler extends Handler {

	private MessageHandler messageHandler;

	public interface MessageHandler {
		void handleMessage(Message msg);
	}

	public void handleMessage(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		if (messageHandler != null) {
			messageHandler.handleMessage(msg);
		}
	}
}
