/*
 * Downloads a new APK from the URL stored through SharedUtil into the downloader's cache directory
 * as "lfina.apk", shows progress on a RoundProgressBar, checks the file's MD5 against the stored
 * value and then offers installation. A persisted app state string tracks the download:
 * DownLoadApk sets "1", a finished download sets "2", and errors, retries and mismatches reset it
 * to "0". In state "2", onCreate looks for a finished file whose MD5 matches; if it finds one it
 * only replays the progress animation, and otherwise it discards the old download and calls
 * DownLoadApk. Progress callbacks and a one-shot animation task share current_down, animateShow
 * and isShowing, so the bar rises smoothly, and verifyStarted lets verification start only once
 * per download. The "isForce" extra hides the redownload path, and "canGoBack" shows a back arrow.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.downloder.DownloadListener;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.RoundProgressBar;

import java.io.File;

/**
 * 自定义更新框
 */
public class AppUpdateActivity extends BasePermissionActivity {
	private Button reload_button, install_button;
	private TextView tv_download_state;
	private RoundProgressBar pb;
	private Activity mContext;
	private TranslateAnimation mHiddenTop;
	private TranslateAnimation mShowTop;
	/**
	 * Last progress value drawn on the bar, where 100 means complete. It stays 0 until the first
	 * progress callback, and the 10-second hint check depends on that.
	 */
	private int current_down;
	private String url;
	private TextView tv_reload,tv_ignore;
	/**
	 * True until the first progress callback, which animates the bar up to that value instead of
	 * setting it directly.
	 */
	private boolean animateShow = true;
	/**
	 * True while the animation loop runs; direct progress updates are skipped during that time so
	 * the two do not fight over the bar.
	 */
	private boolean isShowing = false;
	/**
	 * Tracks whether the hint bar is shown, so it slides in only once.
	 */
	private boolean topShow = false;
	private String Tag = "com.alrovia.AppUpdateActivity";
	private boolean isForce = false;
	private LinearLayout ll_reload_line;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.activity_upgrade_app);
		TextView tv_force = (TextView) findViewById(R.id.tv_force);
		isForce = getIntent().getBooleanExtra("isForce",false);
		if(isForce){
			tv_force.setVisibility(View.VISIBLE);
		}else{
			tv_force.setVisibility(View.GONE);
		}
		View topView = findViewById(R.id.top_view);
		topView.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
		((TextView)topView.findViewById(R.id.top_title)).setText("更新");
		if(getIntent().getBooleanExtra("canGoBack",false)){
			ImageView iv_top_left = (ImageView) topView.findViewById(R.id.iv_top_left);
			iv_top_left.setVisibility(View.VISIBLE);
			iv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		pb = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		pb.setProgress(0);
		tv_download_state = (TextView) findViewById(R.id.tv_download_state);
		tv_download_state.setText("正在下载..");
		install_button = (Button) findViewById(R.id.install_button);
		install_button.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								ToolsUtil.installNewPackage(mContext);
							}
						});
		reload_button = (Button) findViewById(R.id.reload_button);
		reload_button
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Only the redownload label, which the verification paths set, deletes the
						// file first; the continue label set on an exception keeps the partial
						// file.
						if (reload_button.getText().equals("重新下载")) {
							FileDownloader.createFileDownloader(
									mContext).deleteFile(url);
						}
						install_button.setVisibility(View.INVISIBLE);
						reload_button.setVisibility(View.INVISIBLE);
						tv_download_state.setText("正在下载..");
						SharedUtil.setAppState(mContext, "0");
						pb.setProgress(0);
						DownLoadApk();
					}
				});
		// mHiddenTop slides the hint bar up by its own height and mShowTop slides it back; each
		// takes 500 ms.
		mHiddenTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenTop.setDuration(500);
		mShowTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
				, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowTop.setDuration(500);
		ll_reload_line = (LinearLayout) findViewById(R.id.ll_reload_line);
		tv_reload = (TextView) findViewById(R.id.tv_reload);
		tv_reload.setText(Html.fromHtml("<font color=#000000>下载不动？</font><font color=#5c85ad>戳这里</font>"));
		tv_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the hint restarts from scratch: it hides the bar, deletes the file, and
				// resets the state and the progress before calling DownLoadApk.
				ll_reload_line.startAnimation(mHiddenTop);
				ll_reload_line.setVisibility(View.GONE);
				topShow = false;
				FileDownloader.createFileDownloader(
						mContext).deleteFile(url);
				install_button.setVisibility(View.INVISIBLE);
				reload_button.setVisibility(View.INVISIBLE);
				tv_download_state.setText("正在下载..");
				SharedUtil.setAppState(mContext, "0");
				pb.setProgress(0);
				DownLoadApk();
			}
		});

		// Ignoring only hides the hint bar; the current download continues.
		tv_ignore = (TextView) findViewById(R.id.tv_ignore);
		tv_ignore.setText("忽略");
		tv_ignore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_reload_line.startAnimation(mHiddenTop);
				ll_reload_line.setVisibility(View.GONE);
				topShow = false;
			}
		});

		url = SharedUtil.getNewVersionUrl(mContext);
		// State "2" means an earlier download finished. A present file with a matching MD5 skips
		// downloading, and the bar is replayed to 100 after 750 ms. A missing or mismatched file
		// is paused, deleted and reset to "0", so DownLoadApk starts fresh.
		if (SharedUtil.getAppState(mContext).equals("2")) {
			final File file = new File(FileDownloader.mLocalCachePath(mContext) + "lfina.apk");
			if(file.exists()){
				if(MD5Util.checkMd5FromFile(file,SharedUtil.getFileMd5(mContext))){
					pb.postDelayed(new Runnable() {
						@Override
						public void run() {
							showDownCompleteAnimate(100);
						}
					}, 750);
					return;
				}else{
					FileDownloader.createFileDownloader(
							mContext)
							.pause(url);
					FileDownloader.createFileDownloader(
							mContext)
							.deleteFile(url);

					SharedUtil.setAppState(mContext, "0");
				}
			}else{
				FileDownloader.createFileDownloader(
						mContext)
						.pause(url);
				FileDownloader.createFileDownloader(
						mContext)
						.deleteFile(url);

				SharedUtil.setAppState(mContext, "0");
			}

		}
		DownLoadApk();
	}

	/**
	 * Runs on the download task manager, raising the bar from 0 to current in 20 ms steps (100
	 * takes about 2 s). It then posts to the UI thread to show the install button. A non-forced
	 * update also shows the redownload button and starts the install; a forced one hides the
	 * redownload button.
	 */
	private void showDownCompleteAnimate(final int current) {
		TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
			@Override
			public void execute() {
				for(int i = 0;i <= current;i++){
					pb.setProgress(i);
					try{Thread.sleep(20);}catch (Exception e){e.printStackTrace();}
				}
				pb.post(new Runnable() {
					@Override
					public void run() {
						tv_download_state.setText("校验完毕");
						install_button.setVisibility(View.VISIBLE);
						if(!isForce){
							reload_button.setVisibility(View.VISIBLE);
							reload_button.setText("重新下载");
							ToolsUtil.installNewPackage(mContext);
						}else{
							reload_button.setVisibility(View.GONE);
						}

					}
				});
			}

			@Override
			public void onTaskNumChanged(int num) {

			}
		});
	}

	/**
	 * Called from runnables posted to the view, so it runs on the UI thread. A match shows the
	 * install and redownload buttons after 750 ms and starts the install. A mismatch or missing
	 * file deletes the download, resets the state to "0" and the bar to 0, and offers a
	 * redownload.
	 */
	private void checkMd5(String url){
		File file = new File(FileDownloader.mLocalCachePath(mContext) + "lfina.apk");
		if(file.exists()) {
			if(MD5Util.checkMd5FromFile(file,SharedUtil.getFileMd5(mContext))){
				pb.postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_download_state.setText("校验完毕");
						install_button.setVisibility(View.VISIBLE);
						reload_button.setVisibility(View.VISIBLE);
						reload_button.setText("重新下载");
						ToolsUtil.installNewPackage(mContext);
					}
				}, 750);
			}else{
				tv_download_state.setText("文件有误，请重新下载");
				FileDownloader.createFileDownloader(
						mContext)
						.deleteFile(url);

				SharedUtil.setAppState(mContext, "0");
				install_button.setVisibility(View.GONE);
				reload_button.setVisibility(View.VISIBLE);
				reload_button.setText("重新下载");
				pb.setProgress(0);
			}
		}else{
			tv_download_state.setText("文件有误，请重新下载");
			FileDownloader.createFileDownloader(
					mContext)
					.deleteFile(url);
			SharedUtil.setAppState(mContext, "0");
			install_button.setVisibility(View.GONE);
			reload_button.setVisibility(View.VISIBLE);
			reload_button.setText("重新下载");
			pb.setProgress(0);
		}
	}

	/**
	 * 下载最新版本的apk
	 */
	private void DownLoadApk(){
		// Marking state "1" before starting lets a later onCreate tell an unfinished download
		// apart from a finished one in state "2".
		SharedUtil.setAppState(mContext, "1");
		final FileDownloader downloader = FileDownloader.createFileDownloader(mContext);

		this.current_down = 0;
			downloader.downloadWithDir(mContext, url, FileDownloader.mLocalCachePath(mContext), "lfina.apk", new DownloadListener() {
						private boolean verifyStarted = false;

						@Override
						public void onFinish() {

							// Posting moves verification to the UI thread. verifyStarted stops
							// this path and the animation's 100 path from both setting state "2"
							// and checking the MD5.
							install_button.post(new Runnable() {
								public void run() {
									if(verifyStarted) return;
									verifyStarted = true;
									SharedUtil.setAppState(mContext, "2");

									tv_download_state.setText("下载完成，正在校验...");

									checkMd5(url);
								}
							});

						}

						@Override
						public void onException(Exception e) {
							// On an error the download is paused, the state returns to "0", and
							// the UI offers to continue.
							downloader.pause(url);
							SharedUtil.setAppState(mContext, "0");
							Logger.e(Tag,"下载暂停");
							install_button.post(new Runnable() {
								@Override
								public void run() {
									tv_download_state.setText("下载暂停");
									install_button.setVisibility(View.GONE);
									reload_button.setVisibility(View.VISIBLE);
									reload_button.setText("继续下载");
								}
							});
						}

						@Override
						public void onDownloadSize(final int size) {

							// The first value is animated from 0; later values only move the bar
							// forward and are dropped while the animation runs. For example, a
							// first report of 30 animates 0..30 over about 0.6 s, a 35 arriving
							// meanwhile is ignored, and a 40 arriving after it is set directly.
							if(animateShow){
								animateShow = false;
								isShowing = true;
								current_down = size;
								showDownAnimate(size);
							}else{
								if(size > current_down && !isShowing){
									current_down = size;
									pb.setProgress(current_down);
								}
							}
						}

						private void showDownAnimate(final int size) {
							TaskManagerFactory.createDownloadTaskManager().addTask(new ITask() {
								@Override
								public void execute() {
									for(int i = 0;i <= size;i++){
										pb.setProgress(i);
										try{Thread.sleep(20);}catch (Exception e){e.printStackTrace();}
									}
									isShowing = false;
									// If the first reported size was already 100, the animation
									// itself starts verification once it reaches the end.
									if(size == 100){
										pb.post(new Runnable() {
											@Override
											public void run() {
												if(verifyStarted) return;
												verifyStarted = true;
												SharedUtil.setAppState(mContext, "2");
												tv_download_state.setText("下载完成");
												checkMd5(url);
											}
										});

									}
								}

								@Override
								public void onTaskNumChanged(int num) {

								}
							});

						}
					},
					true);

		// After 10 s, if no progress has arrived (current_down is still 0) and the hint bar is not
		// already shown, it slides in.
		ll_reload_line.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(current_down == 0 && !topShow){
					topShow  = true;
					ll_reload_line.startAnimation(mShowTop);
					ll_reload_line.setVisibility(View.VISIBLE);
				}
			}
		},10000l);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 143 retries the install on the UI thread.
		switch (requestCode) {
			case 143:
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToolsUtil.installNewPackage(mContext);
					}
				});
				break;
		}
	}
}
