/*
 * Starts DownLoadService when the begin-download action arrives. The progress, begin-thread,
 * stop-thread and completion actions are matched but do nothing.
 */
package com.sc.tk.download.loader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sc.tk.download.activity.DownLoadActivity;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DownLoadActivity.getmDownLoadFragment();
		String action = intent.getAction();
		if (action.equals(DownLoadSave.MESSAGE_BEGIN_DOWNLOAD)) {

			Intent mIntent = new Intent(context, DownLoadService.class);
			context.startService(mIntent);

		} else if (action.equals(DownLoadSave.MESSAGE_ACTION)) {
		} else if (action.equals(DownLoadSave.MESSAGE_BEGIN_THREAD_ACTION)) {
		} else if (action.equals(DownLoadSave.MESSAGE_STOP_THREAD_ACTION)) {
		} else if (action.equals(DownLoadSave.MESSAGE_OK_ACTION)) {
		}
	}

	private int getPercent(long progress, long allsize) {
		// Uses float division, truncated: 512 of 2048 gives 25. An allsize of 0 gives
		// Integer.MAX_VALUE for positive progress and 0 for zero progress.
		return (int) (((float) progress / allsize) * 100);
	}
}
