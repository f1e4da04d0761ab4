/*
 * Broadcast receiver whose onReceive is empty, so any broadcast it receives has no effect.
 */
package com.alrovia.tk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听Application退出的广播
 */
public class ExitReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
