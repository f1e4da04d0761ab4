/*
 * Runs a dialog that downloads or updates the plugin named by packagename and shows its progress
 * until the plugin is installed. On Wi-Fi, confirmation happens automatically. Confirming reads
 * the plugin's install tag, then either calls the listener at once, waits on progress already
 * recorded, or fetches the plugin list and queues an install. Progress is kept in the shared
 * SCApplication.bundleState and bundleProgress maps, keyed by package name. Changes are announced
 * on the sc_bundle_state URI, which the content observer turns into refleshProgress calls while
 * the dialog is showing.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.app.Dialog;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlavia.PlugEntity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.ArrayList;
import java.util.HashMap;

public class ZenlaViaDownloadDialog extends Dialog implements View.OnClickListener {
	private BundleStateObserver mBundleStateObserver;
	private TextView tv_cancer_data,tv_sure_data,tv_message;
	/**
	 * This field is static, so each dialog's initwidget overwrites it; it holds the view of the
	 * most recently created dialog.
	 */
	public static TextView tv_install_complete;
	private LinearLayout ll_cancer_sure;
	private Activity mContext;
	private ProgressBar pb_download;
	/**
	 * Holds the progress recorded when the confirm click saw install tag 3; timeOutAction compares
	 * the current value against it.
	 */
	private Integer tempProgress;
	/**
	 * Set by the install task just before installing, and read by refleshProgress to choose
	 * between the updating and the loading wording.
	 */
	private boolean isupdate;
	private String packagename;
	private InstallCompleteListener listener;
	
	public interface InstallCompleteListener{
		public void onClick(View v);
		}

	public ZenlaViaDownloadDialog(Activity context, int theme,String url,String packagename,InstallCompleteListener listener) {
		super(context, theme);
		this.packagename=packagename;
		mContext=context;
		this.listener=listener;
		// The observer is created here, registered in onAttachedToWindow, and removed in
		// onDetachedFromWindow or dismiss.
		mBundleStateObserver = new BundleStateObserver(new Handler());
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		mContext.getContentResolver().
				registerContentObserver(MyContentProvider.getUri("sc_bundle_state"), true, mBundleStateObserver);
	}

	@Override
	public void onDetachedFromWindow() {
		mContext.getContentResolver().unregisterContentObserver(mBundleStateObserver);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zenlavia_dialog);
		initwidget();
	}

	@Override
	public void dismiss() {
		try {
			// Pairs with the registration in onAttachedToWindow. Unregistering stops progress updates
			// from reaching a dismissed dialog.
			mContext.getContentResolver().unregisterContentObserver(mBundleStateObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.dismiss();
	}

	private void initwidget() {
		tv_cancer_data=(TextView) findViewById(R.id.tv_cancer_data);
		tv_cancer_data.setOnClickListener(this);
		tv_sure_data=(TextView) findViewById(R.id.tv_sure_data);
		tv_sure_data.setOnClickListener(this);
		tv_message=(TextView) findViewById(R.id.tv_message);
		tv_install_complete=(TextView) findViewById(R.id.tv_install_complete);
		tv_install_complete.setOnClickListener(this);
		ll_cancer_sure=(LinearLayout) findViewById(R.id.ll_cancer_sure);
		pb_download=(ProgressBar) findViewById(R.id.pb_download);
		pb_download.setVisibility(View.GONE);
		// On Wi-Fi the choice is skipped and confirmation starts at once. Otherwise the buttons
		// stay visible under a mobile-data warning.
		if(HttpUtil.isWifi(mContext)){
			ll_cancer_sure.setVisibility(View.GONE);
			tv_sure_data.performClick();
		}else{
			tv_message.setText("加载插件将消耗流量，当前未连接Wifi，是否继续？");
			tv_message.setTextColor(mContext.getResources().getColor(R.color.info_grey));
			ll_cancer_sure.setVisibility(View.VISIBLE);
		}
	}
	
	class BundleStateObserver extends ContentObserver {
		public BundleStateObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Notifications are routed through tv_sure_data.post so the views are updated on the
			// UI thread, and they are ignored once the dialog is no longer showing.
			tv_sure_data.post(new Runnable() {
				@Override
				public void run() {
					if(isShowing())
					refleshProgress();
				}
			});
		}
	}
	
	private void refleshProgress() {
		try {
			int state = SCApplication.bundleState.get(packagename);
			switch (state) {
			// State 3 shows the percentage: for example, progress 42 gives the loading text
			// followed by 42%, or the updating text when isupdate is set.
			case 3:
				int progress = SCApplication.bundleProgress.get(packagename);
				if (tv_message != null) {
					tv_message.setText((isupdate ? "插件更新中..." : "插件加载中...") + progress + "%");
					tv_message.setTextColor(mContext.getResources().getColor(R.color.info_grey));
				}
				if (pb_download != null)
					pb_download.setProgress(progress);
				break;
			// State 1 fills the bar; 200 ms later it calls the listener with tv_install_complete
			// and dismisses the dialog.
			case 1:
				tv_message.setText("安装完成");
				tv_message.setTextColor(mContext.getResources().getColor(R.color.info_grey));
				pb_download.setProgress(100);
				tv_message.postDelayed(new Runnable() {
					@Override
					public void run() {
						listener.onClick(tv_install_complete);
						dismiss();
					}
				}, 200);
				break;
			// States 0 and 2 show the failure text in red and make confirm clickable again so the
			// user can retry.
			case 0:
			case 2:
				tv_message.setText("加载失败，请重试");
				tv_message.setTextColor(mContext.getResources().getColor(R.color.red));
				tv_sure_data.setClickable(true);
				ll_cancer_sure.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if(v==tv_install_complete){
			listener.onClick(v);
		}else if(v==tv_cancer_data){
			dismiss();
		}else if(v==tv_sure_data){
		try {
			// Install tag 1 skips downloading: the install-complete click forwards to the
			// listener, and the dialog closes.
			int installTag=SharedUtil.getinstallTag(mContext, packagename);
			if(installTag==1){
				tv_install_complete.performClick();
				dismiss();
			}else{
				if(!HttpUtil.checkNet(mContext)){
					PostResquest.showError(mContext);
					return;
				}
				ll_cancer_sure.setVisibility(View.GONE);
				// Confirm is made unclickable while loading so repeat taps do not start another
				// request; the failure branches set it clickable again.
				tv_sure_data.setClickable(false);
				tv_message.setText(installTag==2?"插件更新中...":"插件加载中...");
				tv_message.setTextColor(mContext.getResources().getColor(R.color.info_grey));
				pb_download.setVisibility(View.VISIBLE);
				pb_download.setProgress(0);
				// For tag 3 no request is made yet: the current progress is saved, and
				// timeOutAction checks back after 6 seconds.
				if(installTag==3){
					tempProgress=SCApplication.bundleProgress.get(packagename);
					tv_sure_data.postDelayed(timeOutAction, 6000);
				}else{
					downInstallPlug();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		}
	}
	private Runnable timeOutAction=new Runnable() {
		public void run() {
			try {
				if(isShowing()){
					int state = SCApplication.bundleState.get(packagename);
					int progress = SCApplication.bundleProgress.get(packagename);
					// The download restarts only if nothing moved. For example, progress saved as
					// 35 and still 35 in state 3 after 6 s triggers downInstallPlug, while a value
					// of 50 leaves the observer to keep reporting.
					if(state==3&&progress==tempProgress){
						downInstallPlug();
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	};
	
	
	private void downInstallPlug() {
		final HashMap<String,String>map=new HashMap<String, String>();
		SCApplication.mQueue.add(new PostResquest(map, Request.Method.POST, URL.GetPlugList,
				new Response.Listener<String>() {
					public void onResponse(final String response) {
						ArrayList<PlugEntity> result=ParserJson.getPlugList(NetUtil.JSONTokener(response));
						if(result!=null&&result.size()>0){
							
							for (int i = 0; i < result.size(); i++) {
								final PlugEntity plug=result.get(i);
								// Only the first list entry whose packageName matches is handled;
								// the return after it skips the failure text at the end.
								if(plug.packageName.equals(packagename)){
									final org.osgi.framework.Bundle[] bundles = SCApplication.frame.getSystemBundleContext().getBundles();
									String checkInstallVersion =ToolsUtil.checkInstallVersion(packagename,bundles);
									// A download is queued when no installed version is found or
									// checkUpdateNew reports a newer one. Otherwise the installed
									// version is stored, the state is set to 1 and the URI is
									// notified, which drives refleshProgress into its completion
									// branch.
									if(TextUtils.isEmpty(checkInstallVersion)||ToolsUtil.checkUpdateNew(plug,bundles)){
										TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
											@Override
											public void onTaskNumChanged(int taskNum) {}
											@Override
											public void execute() {
												isupdate = ToolsUtil.checkUpdateNew(plug,SCApplication.frame.getSystemBundleContext().getBundles());
												ToolsUtil.installPlug(mContext,plug,isupdate);
											}
										});
									}else{
										SharedUtil.setinstall(mContext, packagename , checkInstallVersion);
										SCApplication.bundleState.put(packagename, 1);
										SCApplication.bundleProgress.put(packagename, 0);
										mContext.getContentResolver().
										notifyChange(MyContentProvider.getUri("sc_bundle_state"),null);
									}
									return;
								}
							}
						}
						// Reached when the parsed list is null or empty, or has no entry for
						// packagename.
						tv_message.setText("加载失败，请重试");
						tv_message.setTextColor(mContext.getResources().getColor(R.color.red));
						tv_sure_data.setClickable(true);
						ll_cancer_sure.setVisibility(View.VISIBLE);
					}
				},new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						try {
							Logger.e("", "查询失败" +error);
							tv_message.setText("加载失败，请重试");
							tv_message.setTextColor(mContext.getResources().getColor(R.color.red));
							tv_sure_data.setClickable(true);
							ll_cancer_sure.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}));
	}
}
