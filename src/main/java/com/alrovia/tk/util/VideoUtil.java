/*
 * Opens the RTMP player activity for a recording after a toast; the context must be an Activity
 * because of the cast.
 */
package com.alrovia.tk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrovia.VeidoOnlineRtmp;

public class VideoUtil {
	public static void playshipin(Context mContext,String recordingAddress,String name,boolean isbuy){
		DialogUtil.showToast((Activity)mContext, "正在打开视频...");
		Intent intent = new Intent(mContext,VeidoOnlineRtmp.class);  
		intent.putExtra("type", "3");
		intent.putExtra("name", name);
		intent.putExtra("isbuy", isbuy);
		// Only the text after the first mp4:streams marker is kept, so x/mp4:streams/a.mp4 gives
		// /a.mp4; an address without the marker makes str[1] throw.
		String str[] = recordingAddress.split("mp4:streams");
		String ad = "rtmp://media.example/xxv/mp4:streams" + str[1];  
		intent.putExtra("path", ad);
		mContext.startActivity(intent);
	}
}
