/*
 * Starts GPSService with an explicit intent on any broadcast it receives, whatever the intent's
 * action.
 */
package com.alrovia.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent();
		i.setClass(context, GPSService.class);
		context.startService(i);
	}
}
