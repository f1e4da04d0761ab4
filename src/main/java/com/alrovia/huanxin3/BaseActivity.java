/*
 * On a fresh create, fetches the notification manager, and each resume then cancels the
 * notification with id 341. A create that carries saved state instead relaunches LoadingActivity
 * in a cleared task. back(View) just finishes the activity, matching the signature a layout
 * onClick handler needs.
 */
package com.alrovia.huanxin3;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.alrovia.LoadingActivity;

/**
 * 基类Activity
 */
@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
	String nickname;
	String ticker;
    protected static int foregroundNotifyID = 365 ;
    NotificationCompat.Builder mBuilder;
    private static final int notifiId = 341;
    protected NotificationManager notificationManager;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// 被系统回收后重建时，重新从启动页进入
			Intent intent = new Intent(this, LoadingActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the current task before the loading screen
			// starts, so no restored activities stay beneath it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}else{
			notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The manager is null after a restored create because only the fresh branch assigns
			// it, so the cancel is skipped there.
			if(notificationManager!=null)  notificationManager.cancel(notifiId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	public void back(View view) {
		finish();
	}


}
