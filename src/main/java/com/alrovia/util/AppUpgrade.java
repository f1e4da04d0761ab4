/*
 * Checks a remote service for a newer app version, asks the user through a dialog, then downloads
 * the package with a progress notification and launches the system installer. One shared instance
 * keeps the context and handler from its first getInstance call. checkForUpgrade sets the default
 * package URL and sends the query, and the response fills the version fields and then either
 * reports that the app is current or offers the upgrade. Download progress travels from the
 * downloader callback through notifyHandler into the notification. The caller's handler receives
 * what=100 when the query ends, what=-1 when the user accepts and NOTIFICATION_UPDATE when the
 * download finishes.
 */
package com.alrovia.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.downloder.DownloadListener;
import com.alrovia.downloder.FileDownloader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用升级
 * 
 */
@SuppressLint("HandlerLeak")
public class AppUpgrade {

	private static final String LOG_TAG = AppUpgrade.class.getName();

	private static final String CHECK_APP_UPDATE_URL_RELEASE = "http://www.study-portal.example/Topper/ajax/UpdateApk.ashx?code=scebook";
	
	/**
	 * Starts as the app_upgrade_query_url resource and is replaced by the server's ApkUrl; it is
	 * also the key passed to the downloader's pause and deleteFile.
	 */
	private static String package_download_url_release;

	public static final String NEW_PACKAGE_SAVE_NAME = "lfina.apk";

	/**
	 * Release notes shown in the upgrade dialog, with each "|" turned into a line break.
	 */
	private static String change_list;

	/**
	 * The installed version name with its dots removed, for example 1.2.3 becomes 123.
	 */
	public static int current_version_code = 0;

	public static String current_version = "";

	/**
	 * The server version parsed the same way; the upgrade decision itself uses compareVersion on
	 * the raw strings.
	 */
	private static int version_code = 0;

	/**
	 * Used both as the notification ID and as the message what sent to mHandler once the download
	 * finishes.
	 */
	public static final int NOTIFICATION_UPDATE = 0;

	private Dialog alert;

	private Context mContext;

	private Handler mHandler;

	/**
	 * True from the start of a download until it finishes or fails; it is static, so isUpdating
	 * can read it without an instance.
	 */
	private static boolean updating = false;

	private static AppUpgrade mAppUpgrade;

	private NotificationManager notificationManager;

	private Notification notification;

	/**
	 * The highest progress value forwarded so far; smaller or repeated values are dropped.
	 */
	private int current_down;

	/**
	 * When true, an up-to-date result is also shown as a dialog.
	 */
	private boolean isShowTips = false;

	
	/**
	 * The arguments are used only on the first call or after clean; later calls return the
	 * existing instance unchanged, so use setHandler to swap handlers.
	 */
	public static AppUpgrade getInstance(Context context, Handler handler) {
		if (mAppUpgrade == null) {
			mAppUpgrade = new AppUpgrade(context, handler);
		}
		return mAppUpgrade;
	}

	private AppUpgrade(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	public static boolean isUpdating() {
		return updating;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void checkForUpgrade(boolean isShowTips) {
		this.isShowTips = isShowTips;
		try {
			// Dots are stripped and the rest is parsed, so "2.1.0" gives 210; a name with any
			// other non-digit throws, is caught below, and no query is sent.
			int ver = Integer.parseInt(ToolsUtil.getVersionName(mContext)
					.replace(".", ""));
			current_version = "当前版本:"
					+ ToolsUtil.getVersionName(mContext);
			current_version_code = ver;
			 // This default download URL stays in place unless the server response supplies
			 // ApkUrl.
			 package_download_url_release = mContext.getString(R.string.app_upgrade_query_url);
			 performQueryUpgradeInfo(CHECK_APP_UPDATE_URL_RELEASE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行升级
	 */
	private void performChosenUpgrade() {
		// The resource text is used only when the server gave no Memo.
		if (change_list == null) {
			change_list = mContext.getString(R.string.software_update_notice);
		}
		alert = DialogUtil.showAlert(mContext,
				mContext.getString(R.string.software_update_title), change_list,
				"开始升级", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The -1 message reaches the caller's handler before the download starts.
						Message msg = Message.obtain();
						msg.what = -1;
						mHandler.sendMessage(msg);
						performAppUpgrade();
						alert.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alert.dismiss();
					}
				});
	}

	private void performQueryUpgradeInfo(final String url) {
		Map<String, String> params = new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(params, 1, url,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String result = NetUtil.JSONTokener(response);
				// The caller's handler is told the query has ended before parsing begins; the
				// error path below sends the same what=100.
				Message msg = Message.obtain();
				msg.what = 100;
				mHandler.sendMessage(msg);
				try {
					JSONObject json_obj = new JSONObject(result);
					if (json_obj != null) {
						// Only Status "1" is acted on; any other status changes nothing and shows
						// nothing.
						String status = json_obj.getString("Status");
						if (status != null && "1".equals(status)) {
							// Data holds a JSON string, so it is parsed a second time.
							String data = json_obj.getString("Data");
							JSONObject json = new JSONObject(data);
							String ver=json.getString("Version").replace(".", "");
							version_code = Integer.parseInt(ver);
							change_list = json.getString("Memo");
							// For example, Memo "Fix A|Fix B" becomes two lines in the dialog.
							change_list = change_list.replace("|", "\n");
							package_download_url_release = json.getString("ApkUrl");
							// A result of zero or more means the installed version is current, so
							// the version-up flag is cleared.
							if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mContext), json.getString("Version")) >= 0) {
								Logger.i(LOG_TAG,
										"current is the newest version");
								SharedUtil.setIsVersionUp(mContext, false);
								if (isShowTips) {
									alert = DialogUtil.showAlert(mContext,"已经是最新版本了","您升级的很给力，当前版本已是最新的！",null,"我知道了",null,new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													alert.dismiss();
												}
											});
								}
							} else {
								Logger.i(LOG_TAG, "存在更新版本");
								performChosenUpgrade();
							}
						}
					}
				} catch (NumberFormatException e) {
					// Parse failures are only printed, and the handler has already received
					// what=100.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Message msg = Message.obtain();
				msg.what = 100;
				mHandler.sendMessage(msg);
				Logger.e(LOG_TAG, "与升级服务器" + url + "通讯失败!");
			}
		}));
	}

	/**
	 * 开始下载软件包
	 */
	private void performAppUpgrade() {
		try {
			updating = true;
			final FileDownloader downloader = FileDownloader.createFileDownloader(mContext);
			// Reset so that progress from this download passes the size > current_down check from
			// 0.
			current_down=0;
			// The notification is created before the download starts, so notifyHandler's updates
			// have a notification to change.
			showDownloadNotify();
			downloader.downloadWithDir(mContext, package_download_url_release, FileDownloader.mLocalDataPath(mContext), NEW_PACKAGE_SAVE_NAME,	new DownloadListener() {
								@Override
								public void onFinish() {
									// The flag is cleared and the caller notified, then the
									// installer is launched, and the file is deleted by its URL
									// last.
									updating = false;
									Message msg = mHandler.obtainMessage();
									msg.what = NOTIFICATION_UPDATE;
									mHandler.sendMessage(msg);
									// 下载完成，调用安装本地已下载的新应用程序包
									installNewPackage();
									// 按下载地址删除下载文件
									downloader.deleteFile(package_download_url_release);
								}

								@Override
								public void onException(Exception ex) {
									updating = false;
									downloader.pause(package_download_url_release);
									// The toast is posted through notifyHandler, so it runs on the
									// looper thread that created this instance.
									notifyHandler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext,mContext.getString(R.string.software_undownload),Toast.LENGTH_SHORT).show();
										}
									});
									if (notificationManager != null) {
										notificationManager.cancel(NOTIFICATION_UPDATE);
									}
								}
								@Override
								public void onDownloadSize(int size) {
									// Only rising sizes are forwarded, each as msg.obj, and
									// updateNotyfication reads them as a percentage out of 100;
									// the sequence 37, 37, 52 sends 37 and then 52.
									if (size > current_down) {
										Message msg = Message.obtain();
										current_down = size;
										msg.obj = size;
										notifyHandler.sendMessage(msg);
									}
								}
							}, true);
		} catch (Exception e) {
			e.printStackTrace();
			updating = false;
		}
	}

	/**
	 * Created along with the instance, so it handles messages on the looper of the thread that
	 * constructed AppUpgrade.
	 */
	private Handler notifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int len = (Integer) msg.obj;
			updateNotyfication(len);
		}
	};

	public void installNewPackage() {
		// Opens the downloaded file from the local data path with the package-archive MIME type,
		// which hands it to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(FileDownloader.mLocalDataPath(mContext), NEW_PACKAGE_SAVE_NAME)), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		try {
			// The download is logged once per version: only when the stored new version code
			// differs from the last reported one, and the stored value is updated only after the
			// server replies "1"; any exception is ignored.
			String ver = SharedUtil.getNewVersionCode(mContext);
			String Ver = SharedUtil.getUpdateVersion(mContext);
			if(!ver.equals(Ver)){
				final String downloadType = "2";
				final String equipmentType = "Android";
				final String equipmentVersion = "android";
				final String osVersion = Build.VERSION.RELEASE; 
				Map<String, String> params = new HashMap<String, String>();
				params.put("downloadType", downloadType);
				params.put("equipmentType", equipmentType);
				params.put("equipmentVersion", equipmentVersion);
				params.put("osVersion", osVersion);
				params.put("machineId", ToolsUtil.getUUID(mContext));
				String APPDownloadLogURL = "http://www.study-portal.example/ajax/AppDownloadLog.ashx?act=Download";
				PostResquest.LogURL("接口", APPDownloadLogURL, params,"下载次数统计");
				SCApplication.mQueue.add(new PostResquest(params, 1, APPDownloadLogURL, new Response.Listener<String>() {
					public void onResponse(String response) {
						String json = NetUtil.JSONTokener(response);
						if(json !=null && json.equals("1")){
							// 服务器返回1则记录已上报的版本
							SharedUtil.setUpdateVersion(mContext, ver);
						}
					}
				}, null));
			}
		} catch (Exception e) {
		}
	};

	/**
	 * 显示下载通知
	 */
	private void showDownloadNotify() {
		notificationManager = (NotificationManager)mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, "版本更新",System.currentTimeMillis());
		notification.icon = R.drawable.ic_launcher;
		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 调用自定义Notification布局
		RemoteViews views = new RemoteViews(ToolsUtil.getApplicationName(mContext), R.layout.update_progress);
		// The progress bar starts at 0 out of 100.
		views.setProgressBar(R.id.update_progressbar, 100, 0, false);
		views.setTextViewText(R.id.update_text_tips, "已下载:0%");
		notification.contentView = views;
		notificationManager.notify(NOTIFICATION_UPDATE, notification);
	}
	/**
     * 更新通知
     */
	private void updateNotyfication(int currentProgress) {
		notification.contentView.setProgressBar(R.id.update_progressbar, 100,
				currentProgress, false);
		// At 100 or more the text changes and a one-shot intent that installs the package is
		// attached; below that, only the percentage text changes.
		if (currentProgress >= 100) { // 下载完成更新提示
			notification.contentView.setTextViewText(R.id.update_text_tips,"下载完成，点击安装。");

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(FileDownloader.mLocalDataPath(mContext),	NEW_PACKAGE_SAVE_NAME)),"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pIntent = PendingIntent.getActivity(mContext, 0,intent, PendingIntent.FLAG_ONE_SHOT);
			notification.contentIntent = pIntent;
		} else { // 更改进度
			notification.contentView.setTextViewText(R.id.update_text_tips, "已下载："+ currentProgress + "%");
		}
        // Notifying with the same ID replaces the existing notification instead of adding another.
        notificationManager.notify(NOTIFICATION_UPDATE, notification);
	}

	/**
	 * Clears instance references, cancels every notification of the app and drops the singleton,
	 * so the next getInstance builds a fresh one; the static version fields and updating keep
	 * their values.
	 */
	public void clean() {
		mContext = null;
		alert = null;
		mHandler = null;
		if (notificationManager != null) {
			notificationManager.cancelAll();
			notificationManager = null;
		}
		notification = null;
		mAppUpgrade = null;
	}
}
