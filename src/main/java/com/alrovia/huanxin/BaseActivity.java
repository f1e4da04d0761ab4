/*
 * Base activity that sets up the notification manager, reports each resume to the chat manager,
 * and raises a status-bar alert for a new chat message while the app is in the foreground.
 * notifyNewMessage builds a ticker from the message digest, then picks a sender name: the
 * message's "nickName" attribute when it is non-empty, otherwise a name fetched over the network
 * on a background thread, after which the notification is built and posted on the UI thread. Every
 * path posts under one fixed id and cancels that id straight after. The builder, ticker and
 * nickname fields are overwritten on each call, so the background paths copy them into locals
 * first.
 */
package com.alrovia.huanxin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.alrovia.MainActivity;
import com.alrovia.bean.FriendBean;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {
	protected NotificationManager notificationManager;
	/**
	 * Used both as the notification id and as the PendingIntent request code, so each alert
	 * replaces the previous one.
	 */
	private static final int notifiId = 11;
	NotificationCompat.Builder mBuilder;
	String ticker;
	String nickname;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 当应用在前台时，在状态栏提示一下新消息
	 * 
	 * @param message
	 */
	public void notifyNewMessage(EMMessage message) {
		// Outside the foreground the method does nothing.
		if (EasyUtils.isAppRunningForeground(this)) {
			mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(getApplicationInfo().icon).setWhen(System.currentTimeMillis())
					 .setAutoCancel(true);
			ticker = CommonUtils.getMessageDigest(message, this);
			if(message.getType()==EMMessage.Type.TXT)
			ticker=ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
			// Drops the first two characters of the sender id, so "ab1234" gives "1234". The
			// sender id must be at least two characters long, and this line runs before the try
			// block.
			final String friendid= message.getFrom().substring(2, message.getFrom().length());
			//获取用户昵称
			try {
				// If reading the attribute throws EaseMobException, the catch below takes the
				// network lookup path instead.
				nickname = message.getStringAttribute("nickName");
				if(nickname!=null&&!nickname.equals("")){
					try {
						mBuilder.setTicker(nickname + ": " + ticker);
						Intent intent = new Intent(BaseActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// FLAG_ONE_SHOT lets this intent fire once; tapping opens MainActivity in
						// a new task.
						PendingIntent pendingIntent = PendingIntent.getActivity(BaseActivity.this, notifiId, intent,
								PendingIntent.FLAG_ONE_SHOT);
						mBuilder.setContentIntent(pendingIntent);
						Notification notification = mBuilder.build();
						// Replaces any defaults with sound only.
						notification.defaults = Notification.DEFAULT_SOUND;
						notificationManager.notify(notifiId, notification);
						// Cancels the same id immediately after posting it.
						notificationManager.cancel(notifiId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// The anonymous runnables need final captures. A later call may overwrite the
					// fields before this thread runs.
					final Activity activity = BaseActivity.this;
					final NotificationCompat.Builder builder = mBuilder;
					final String tickerText = ticker;
					final String readName = nickname;
					new Thread(new Runnable() {
						@Override
						public void run() {
							String name = readName;
							try {
								String str = NetUtil.getNickName(friendid, activity);
								// Parses only when "users" appears after the first character.
								// Otherwise the name read from the message is kept and the ticker
								// is built with it.
								if (str != null && str.indexOf("users") > 0) {
									ArrayList<FriendBean> nicknamelist = ParserJson.getNickName(str);
									// Takes the first parsed entry's name. If the list is empty,
									// the exception is caught below and readName is kept; in this
									// branch readName is null or empty.
									name = nicknamelist.get(0).getName();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							final String shownName = name;
							// Notification work is handed back to the UI thread after the network
							// call.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										builder.setTicker(shownName + ": " + tickerText);
										Intent intent = new Intent(activity, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifiId, intent,
												PendingIntent.FLAG_ONE_SHOT);
										builder.setContentIntent(pendingIntent);
										Notification notification = builder.build();
										notification.defaults = Notification.DEFAULT_SOUND;
										notificationManager.notify(notifiId, notification);
										notificationManager.cancel(notifiId);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}).start();
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
				final Activity activity = BaseActivity.this;
				final NotificationCompat.Builder builder = mBuilder;
				final String tickerText = ticker;
				final String readName = nickname;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String name = readName;
						try {
							String str = NetUtil.getNickName(friendid, activity);
							if (str != null && str.indexOf("users") > 0) {
								ArrayList<FriendBean> nicknamelist = ParserJson.getNickName(str);
								name = nicknamelist.get(0).getName();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						final String shownName = name;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									builder.setTicker(shownName + ": " + tickerText);
									Intent intent = new Intent(activity, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									PendingIntent pendingIntent = PendingIntent.getActivity(activity, notifiId, intent,
											PendingIntent.FLAG_ONE_SHOT);
									builder.setContentIntent(pendingIntent);
									Notification notification = builder.build();
									notification.defaults = Notification.DEFAULT_SOUND;
									notificationManager.notify(notifiId, notification);
									notificationManager.cancel(notifiId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}).start();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Finishes the activity; the View parameter fits a layout click handler.
	 */
	public void back(View view) {
		finish();
	}
}
