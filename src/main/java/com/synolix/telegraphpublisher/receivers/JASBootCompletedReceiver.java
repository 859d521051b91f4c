/*
 * Broadcast receiver that accepts any intent delivered to it and does nothing with it, since
 * onReceive has an empty body.
 */
package com.synolix.telegraphpublisher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JASBootCompletedReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context c, Intent i) 
	{
	}
}
