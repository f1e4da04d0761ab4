/*
 * Runs a Unity player activity that also raises a system notification for incoming chat messages
 * while the app is in the foreground. notifyNewMessage builds a ticker from the message digest and
 * the sender's name. When the nickName attribute is null or empty, or reading it throws
 * EaseMobException, the name is looked up over the network on FBReaderApplication.fixedThreadPool,
 * and the notification is then built back on the UI thread. The back key quits the Unity player
 * before normal key handling.
 */
package org.geometerplus.android.fbreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.alrovia.MainActivity;
import com.alrovia.bean.FriendBean;
import com.alrovia.huanxin.CommonUtils;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class XPlainActivity extends UnityPlayerNativeActivity {
	/** 动作通知ID.  **/
	private static final int notifiId = 11;
	/**
	 * Assigned in onCreate; notifyNewMessage uses it and relies on onCreate having run first.
	 */
	protected NotificationManager notificationManager;
	NotificationCompat.Builder mBuilder;
	/**
	 * Per-call scratch fields that each call overwrites. The background branches copy them into
	 * finals before queuing work, so a later message cannot change a pending task's text.
	 */
	String nickname,ticker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// This runs only if super.onResume returned normally; any exception from either call
			// is printed and swallowed.
			EMChatManager.getInstance().activityResumed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**获取通知体并进行通知.  **/
    public void notifyNewMessage(final EMMessage message) {
        // 判断app是否在前台运行
        if(EasyUtils.isAppRunningForeground(this)){
        	// A new builder is made for each message, so a lookup still pending keeps its own
        	// builder even if another message arrives.
        	mBuilder = new NotificationCompat.Builder(this).setSmallIcon(getApplicationInfo().icon).setWhen(System.currentTimeMillis())
					.setAutoCancel(true);
        	ticker = CommonUtils.getMessageDigest(message, this);
			if(message.getType() == EMMessage.Type.TXT){
				// Only for text messages: any two- or three-character token in square brackets is
				// replaced by the fixed placeholder.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
			}
			// The first two characters of the sender id are dropped, and the rest is the id passed
			// to the name lookup.
			final String friendid = message.getFrom().substring(2,message.getFrom().length());
			try {
				nickname = message.getStringAttribute("nickName");
				// A non-empty name from the message is used at once; otherwise the network lookup
				// below supplies it.
				if(nickname!=null&&!nickname.equals("")){
					mBuilder.setTicker(nickname + ": " + ticker);
					// 创建Intent
					Intent intent = new Intent(this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// 创建 PendingIntent
					PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
					// 设置点击跳转
					mBuilder.setContentIntent(pendingIntent);
					Notification notification = mBuilder.build();
					// 使用默认声音
					notification.defaults = Notification.DEFAULT_SOUND;
					// The same fixed ID is used to post and then to cancel, so this method never
					// leaves a stack of entries behind.
					notificationManager.notify(notifiId, notification);
					notificationManager.cancel(notifiId);
				}else{
					final Activity activity = this;
					final NotificationCompat.Builder builder = mBuilder;
					final String tickerText = ticker;
					final String readName = nickname;
					FBReaderApplication.fixedThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							String name = readName;
							try {
								String result = NetUtil.getNickName(friendid, activity);
								// The lookup result is used only when "users" occurs past index 0;
								// a match at index 0 or no match keeps the earlier name.
								if(result!=null&&result.indexOf("users")>0){
									ArrayList<FriendBean> friendbean = ParserJson.getNickName(result);
									// If the lookup fails, the name read from the message is kept,
									// which may be null.
									name = friendbean.get(0).getName();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							final String shownName = name;
							// The notification is built and posted on the UI thread, once the
							// lookup on the pool thread has finished.
							activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									builder.setTicker(shownName + ": " + tickerText);
									// 创建Intent
									Intent intent = new Intent(activity, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// 创建 PendingIntent
									PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
									// 设置点击跳转
									builder.setContentIntent(pendingIntent);
									Notification notification = builder.build();
									// 使用默认声音
									notification.defaults = Notification.DEFAULT_SOUND;
									notificationManager.notify(notifiId, notification);
									notificationManager.cancel(notifiId);
								}
							});
						}
					});
				}
			} catch (EaseMobException e1) {
				// When the nickName attribute cannot be read, the same background lookup and
				// UI-thread notification as the empty-name path are used.
				e1.printStackTrace();
				final Activity activity = this;
				final NotificationCompat.Builder builder = mBuilder;
				final String tickerText = ticker;
				final String readName = nickname;
				FBReaderApplication.fixedThreadPool.execute(new Runnable() {
					
					@Override
					public void run() {
						String name = readName;
						try {
							String result = NetUtil.getNickName(friendid, activity);
							if(result!=null&&result.indexOf("users")>0){
								ArrayList<FriendBean> friendbean = ParserJson.getNickName(result);
								name = friendbean.get(0).getName();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String shownName = name;
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								builder.setTicker(shownName + ": " + tickerText);
								// 创建Intent
								Intent intent = new Intent(activity, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// 创建 PendingIntent
								PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
								// 设置点击跳转
								builder.setContentIntent(pendingIntent);
								Notification notification = builder.build();
								// 使用默认声音
								notification.defaults = Notification.DEFAULT_SOUND;
								notificationManager.notify(notifiId, notification);
								notificationManager.cancel(notifiId);
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    public void back(View v){
    	finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    			// Quits the Unity player, then still passes the key to super, so the default back
    			// handling runs afterwards.
    			mUnityPlayer.quit();
    			Logger.i("XPlainActivity::", "onKeyDown");
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
