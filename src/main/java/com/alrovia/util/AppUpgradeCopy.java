/*
 * Checks a remote server for a newer app version and, when one exists, offers a dialog, downloads
 * the new APK into the app cache directory with a progress notification, then opens the package
 * installer. Control runs checkForUpgrade, then the query task (getUpgradeInfoFromServer fills the
 * static version fields), then the version comparison, then the dialog, the download task
 * (getNewPackageFromServer, feeding notifyHandler) and installNewPackage. The caller's Handler
 * gets what=100 after each query, -1 when the user starts upgrading and NOTIFICATION_UPDATE (0)
 * after a finished download. One shared instance comes from getInstance, and clean() discards it.
 */
package com.alrovia.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.net.MyHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class AppUpgradeCopy {
	
	private static final String LOG_TAG = "AppUpgrade";
	private static final String CHECK_APP_UPDATE_URL_RELEASE = "http://www.upgrade-server.example/Topper/ajax/UpdateApk.ashx?code=scebook";
	/**
	 * Set in checkForUpgrade to a label prefix followed by the installed version name.
	 */
	public static String current_version = "";
	public static int current_version_code;
	/**
	 * Server version with dots removed, so "1.10" becomes 110.
	 */
	private static int version_code;
	private static int allow_version_code;
	private static String version_name;
	/**
	 * Taken from a string resource in checkForUpgrade, not from the server response.
	 */
	private static String package_download_url_release;
	public static final int NOTIFICATION_UPDATE = 0;
	public static final int FORCED_UPGRADE = 1;
	public static final int CHOSEN_UPGRADE = 2;
	private static String change_list;
	
	private static AppUpgradeCopy mAppUpgrade;
	
	private Context mContext;
	
	private Dialog alert;
	
	/**
	 * Whether the query result should show a dialog even when the installed version is already the
	 * newest.
	 */
	private boolean isShowTips=false;

	private NotificationManager nm;
	
	private Notification notification;
	
	private Handler mHandler;
	
	public static final String NEW_PACKAGE_SAVE_NAME = "lfina.apk";
	
	/**
	 * True only while the downloaded bytes are being written; reset after a successful write or by
	 * the download task on any exception.
	 */
	private static boolean updating = false;
	
	/**
	 * Only the first call's context and handler are kept; later arguments are ignored until
	 * clean() clears the instance, so use setHandler to swap the handler.
	 */
	public static AppUpgradeCopy getInstance(Context context, Handler handler) {
		if (mAppUpgrade == null) {
			mAppUpgrade = new AppUpgradeCopy(context, handler);
		}
		return mAppUpgrade;
	}
	
	public static boolean isUpdating() {
		return updating;
	}
	
	private AppUpgradeCopy(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	
	/**
	 * The version name loses its dots before parsing, so "2.1.0" gives 210; a name with non-digit
	 * parts throws, the exception is printed and no query starts.
	 */
	public void checkForUpgrade(boolean isShowTips) {
		this.isShowTips = isShowTips;
		try {
			String version = ToolsUtil.getVersionName(mContext);
			int currentVersionCode = Integer.parseInt(version .replace(".", ""));
			current_version="当前版本:"+ToolsUtil.getVersionName(mContext);
			current_version_code=currentVersionCode;
			package_download_url_release = mContext.getString(R.string.app_upgrade_query_url);
			performQueryUpgradeInfo(CHECK_APP_UPDATE_URL_RELEASE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Falls back to a resource notice when the server supplied no change list; the confirm button
	 * tells the caller's handler (what=-1) before starting the download.
	 */
	private void performChosenUpgrade() {
		if (change_list == null) {
			change_list = mContext.getString(R.string.software_update_notice);
		}
		alert = DialogUtil.showAlert(mContext, mContext.getString(R.string.software_update_title), change_list,
				"开始升级", "取消", new View.OnClickListener() {
					public void onClick(View view) {
						Message msg = Message.obtain();
						msg.what = -1;
						mHandler.sendMessage(msg);
						performAppUpgrade();
						alert.dismiss();
					}
			}, new View.OnClickListener() {
				public void onClick(View v) {
					alert.dismiss();
				}
			}
			);
	}
	
	/**
	 * Starts the download directly, without showing the dialog.
	 */
	private void performForcedUpgrade() {
		performAppUpgrade();
	}	
	
	/**
	 * doInBackground returns false on any exception, and onPostExecute then only logs the failure.
	 */
	private void performQueryUpgradeInfo(final String url) {
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... in) {
				try {
					getUpgradeInfoFromServer(in[0]);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				try {
					super.onPostExecute(result);
					Message msg=Message.obtain();
					// Sent before any branching, so the caller hears about every finished query
					// whatever its outcome.
					msg.what=100;
					mHandler.sendMessage(msg);
					if (!result) {
						Logger.i(LOG_TAG, "与升级服务器" + url + "通讯失败!");

					} else if (ToolsUtil.compareVersion(ToolsUtil.getVersionName(mContext), version_name) >= 0) {
						Logger.i(LOG_TAG, "current is the newest version");
						SharedUtil.setIsVersionUp(mContext, false);
						if(isShowTips){
						alert =DialogUtil.showAlert(mContext, "已经是最新版本了", "您升级的很给力，当前版本已是最新的！", null,
								"我知道了", null, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
									}
								});
						}
					} else {
							Logger.i(LOG_TAG, "chosen upgrade should be performed");
							performChosenUpgrade();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute(new String[]{url});
	}
	
	/**
	 * On failure a toast is shown and any progress notification removed; on success the caller
	 * gets NOTIFICATION_UPDATE and the installer opens.
	 */
	private void performAppUpgrade() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... in) {
				try {
					getNewPackageFromServer(package_download_url_release);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					updating = false;
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					Toast.makeText(mContext, mContext.getString(R.string.software_undownload), Toast.LENGTH_SHORT).show();
					if(nm != null){
						nm.cancel(NOTIFICATION_UPDATE);
					}
				}else{
					Message msg=mHandler.obtainMessage();
					msg.what=AppUpgradeCopy.NOTIFICATION_UPDATE;
					mHandler.sendMessage(msg);
					installNewPackage();
				}
			}
		};
		task.execute();
	}

	private void installNewPackage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Must point at the same cache file that getNewPackageFromServer writes.
		intent.setDataAndType(Uri.fromFile(new File(mContext.getCacheDir(), NEW_PACKAGE_SAVE_NAME)), "application/vnd.android.package-archive");
		// A new-task flag is required when starting an activity from a context that may not be an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * A non-200 status throws before any notification appears; both timeouts are 60000 ms.
	 */
	private void getNewPackageFromServer(String url) throws Exception {
		HttpUriRequest get = new HttpGet(url);
		MyHttpClient client = MyHttpClient.newInstance(null);
		// 设定读取超时1分
		client.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
		// 设定连接超时1分
		client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);
		HttpResponse response = client.execute(get);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception();
		}
		showDownloadNotify();
		HttpEntity entity = response.getEntity();
		long length = entity.getContentLength();
		InputStream is = entity.getContent();
		if (is != null) {
			updating = true;
			File file = new File(mContext.getCacheDir(), NEW_PACKAGE_SAVE_NAME);
			if (!file.exists()) {
				file.createNewFile();
			}
			// Makes the cache file readable by other processes so the installer can open it.
			Runtime.getRuntime().exec("chmod 644 " + file.getAbsolutePath());
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
			/** 以流的形式下载 **/
			byte[] buf = new byte[1024];
			int ch = -1;
			int count = 0;
			int current_down = 0;
			while ((ch = is.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, ch);
				count += ch;
				// With length 2,000,000 and count 1,024,000 this gives 51; an unknown length
				// (negative) keeps it at 0.
				int current = length > 0 ? (int) (((double) count / length) * 100) : 0;
				// Posts only when the percentage rises by at least one, so at most about a hundred
				// messages reach the notification.
				if (current - current_down >= 1) {
					Message msg=Message.obtain();
					current_down=current;
					msg.obj=current;
					notifyHandler.sendMessage(msg);
				}
			}
			// Guarantees a final 100 so the notification reaches its finished text even when the
			// length was unknown or rounding stopped short.
			if (current_down < 100) {
				Message msg=Message.obtain();
				msg.obj=100;
				notifyHandler.sendMessage(msg);
			}
			fileOutputStream.flush();
			} finally {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			is.close();
			}
			updating = false;
			return;
		}
		// A null content stream is treated as a failed download.
		throw new Exception();
	}
	
	/**
	 * Expects a JSON object whose "Status" is the string "1" and whose "Data" is a JSON string
	 * parsed a second time; any other status returns normally and leaves the static fields holding
	 * their earlier values.
	 */
	private void getUpgradeInfoFromServer(String url) throws Exception {
		String result = "";
		HttpUriRequest get = new HttpGet(url);
		MyHttpClient client = MyHttpClient.newInstance(null);
		HttpResponse response = client.execute(get);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception();
		}
		
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader reader = new BufferedReader( new InputStreamReader(entity.getContent(), "UTF-8"), 8 * 1024);
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");	
			}
			} finally {
			reader.close();
			}
			result = sb.toString();
			JSONObject json_obj  = new JSONObject(result);
			if (json_obj != null) {
				String status = json_obj.getString("Status");
				if (status != null && "1".equals(status)) {
					String data = json_obj.getString("Data");
					JSONObject json =  new JSONObject(data);
					version_name = json.getString("Version");
					String ver = json.getString("Version").replace(".", "");
					version_code = Integer.parseInt(ver);
					// Each "|" becomes a line break for the dialog text.
					change_list = json.getString("Memo").replace("|", "\n");
				}
			}
			return;
		}
		throw new Exception();
	}
	
	/**
	 * Builds the progress notification at 0% and keeps nm and notification for updateNotyfication;
	 * tapping it opens the installer for the same file, at most once because of FLAG_ONE_SHOT.
	 */
	private void showDownloadNotify(){
		 nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		 notification  = new Notification(R.drawable.ic_launch, "版本更新", System.currentTimeMillis());
		 notification.icon = R.drawable.ic_launch;
		 notification.flags = Notification.FLAG_AUTO_CANCEL;
		 RemoteViews views = new RemoteViews(ToolsUtil.getApplicationName(mContext), R.layout.update_progress);
		 views.setProgressBar(R.id.update_progressbar, 100, 0, false);
		 views.setTextViewText(R.id.update_text_tips, "已下载:"+0+"%");
		 notification.contentView = views;
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setDataAndType(Uri.fromFile(new File(mContext.getCacheDir(), NEW_PACKAGE_SAVE_NAME)), "application/vnd.android.package-archive");
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		 notification.contentIntent = pIntent;
		 nm.notify( NOTIFICATION_UPDATE, notification);
}
	/**
	 * Created with the instance, so it runs on the thread that built it; it receives Integer
	 * percentages posted from the download thread.
	 */
	private Handler notifyHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
				int  current_down = (Integer) msg.obj;
				updateNotyfication(current_down);
			}
		};
		/**
		 * At 100 or more the text switches to the install prompt; notifying with the same id
		 * replaces the existing notification.
		 */
		private void updateNotyfication(int currentProgress) {
			notification.contentView.setProgressBar(R.id.update_progressbar, 100, currentProgress, false);
			if (currentProgress >= 100) {
				notification.contentView.setTextViewText(R.id.update_text_tips, "下载完成，点击安装。");
			} else {
				notification.contentView.setTextViewText(R.id.update_text_tips, "已下载：" + currentProgress + "%");
			}
			nm.notify(NOTIFICATION_UPDATE, notification);
		}
	
	/**
	 * Cancels every notification of this app and drops the singleton, so the next getInstance
	 * builds a fresh one.
	 */
	public void clean() {
		mContext = null;
		alert = null;
		mHandler = null;
		if (nm != null) {
			nm.cancelAll();
			nm = null;
		}
		notification = null;
		mAppUpgrade = null;
	} 

}
