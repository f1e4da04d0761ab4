/*
 * Routes the user to the chat plugin's message screen once three plugin packages are present, and
 * otherwise offers to download whichever is missing. openMessage checks the chat, scan and map
 * packages in that order with SharedUtil.getinstall. For the first package whose result is an
 * empty string, it shows a ZenlaViaDownloadDialog whose install-complete click runs openMessage
 * again. When none is empty, it launches MessageActivity by class name and finishes. Touching the
 * root layout also finishes the activity.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alrovia.R;
import com.alrovia.util.SharedUtil;

public class TransferActivity extends Activity{
	private Activity mContext = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_plug);
		mContext = this;
		getIntent().getIntExtra("type", 0);
		RelativeLayout root_View = (RelativeLayout)findViewById(R.id.root_View);
		// Any touch on the root layout closes this screen, whether or not a dialog has opened.
		root_View.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return false;
			}
		});
		openMessage();
	}
	
	private void openMessage() {
		String huanxin = "com.alrovia.huanxin";
		String hx = SharedUtil.getinstall(mContext, huanxin);
		String sc = "com.alrovia.sweep";
		String ss = SharedUtil.getinstall(mContext, sc);
		String m = "com.alrovia.map";
		String mm = SharedUtil.getinstall(mContext, m);
		// Only one dialog is shown per pass. Each later package is checked on the rerun that
		// follows an install, so a user missing all three sees three dialogs in turn.
		if (hx.equals("")) {
			ZenlaViaDownloadDialog zenlaViaDownloadDialog = new ZenlaViaDownloadDialog(
					mContext, R.style.DataDialog, "示例电子书聊天插件", huanxin,
					new ZenlaViaDownloadDialog.InstallCompleteListener() {

						@Override
						public void onClick(View view) {
							// Only the install-complete view triggers a recheck. Clicks on other
							// dialog views do nothing here.
							if (view == ZenlaViaDownloadDialog.tv_install_complete) {
								openMessage();
							}
						}
					});
			zenlaViaDownloadDialog.show();
		} else if(ss.equals("")){
			new ZenlaViaDownloadDialog(mContext, R.style.DataDialog,
					"示例电子书扫码插件", sc, new ZenlaViaDownloadDialog.InstallCompleteListener() {

						@Override
						public void onClick(View view) {
							if (view == ZenlaViaDownloadDialog.tv_install_complete) {
								openMessage();
							}
						}
					}).show();
		} else if(mm.equals("")){
			new ZenlaViaDownloadDialog(mContext, R.style.DataDialog,
					"示例电子书地图插件", m, new ZenlaViaDownloadDialog.InstallCompleteListener() {

						@Override
						public void onClick(View view) {
							if (view == ZenlaViaDownloadDialog.tv_install_complete) {
								openMessage();
							}
						}
					}).show();
		} else{
			// The launch uses the class name only, so it needs no compile-time link to the
			// plugin's classes. LEFT_TITLE carries the label for the target's left title.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setClassName(mContext,
					"com.alrovia.huanxin.MessageActivity");
			broadcastIntent.putExtra("LEFT_TITLE", "发现");
			mContext.startActivityForResult(broadcastIntent, 1);
			// Finishing right after the launch removes this routing screen from the back stack.
			finish();
		}
	}
}
