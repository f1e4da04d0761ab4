/*
 * Screen that offers three ways to invite friends, each through a tappable row. Clicking a row
 * first asks SharedUtil whether the share plugin package is installed; if not, a download dialog
 * appears whose completion listener clicks the same row again. Once the plugin is present, the
 * first two rows launch the plugin's share activity with invitation extras from
 * ToolsUtil.getShare. The third row needs a stored friend id, then opens AddFromSinaActivity, or
 * else sends the user to LoginActivity. On creation the launcher image resource is also copied
 * once to a file on external storage.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrovia.LoginActivity;
import com.alrovia.R;
import com.alrovia.bean.ModeBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.view.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AddFriendsFromSocialActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds this activity; used as the context for dialogs, preferences and intents.
	 */
	private Activity mContext;
	private ImageView topLeft;
	private TextView topTitle;
	private LinearLayout llayout_addfriendsfromweixin;
	private LinearLayout llayout_addfriendsfromqq;
	private LinearLayout llayout_addfriendsfromweibo;
	private TextView tv_name;
	private MyProgressDialog progressDialog;
	/**
	 * External-storage path of the copied image, set by initImagePath.
	 */
	private String imgPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		progressDialog = new MyProgressDialog(mContext);
		setContentView(R.layout.add_friends_from_social);
		llayout_addfriendsfromweixin = (LinearLayout) findViewById(R.id.llayout_addfriendsfromweixin);
		llayout_addfriendsfromweixin.setOnClickListener(this);
		llayout_addfriendsfromqq = (LinearLayout) findViewById(R.id.llayout_addfriendsfromqq);
		llayout_addfriendsfromqq.setOnClickListener(this);
		llayout_addfriendsfromweibo = (LinearLayout) findViewById(R.id.llayout_addfriendsfromweibo);
		llayout_addfriendsfromweibo.setOnClickListener(this);
		View top_view = findViewById(R.id.top_view);
		topTitle = (TextView) top_view
				.findViewById(R.id.top_title);
		topTitle.setText("添加好友");
		// The listener passed here finishes this screen.
		ToolsUtil.exDo(AddFriendsFromSocialActivity.this,top_view,new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				AddFriendsFromSocialActivity.this.finish();
			}
		});
		
		initImagePath();
	}
	
	/**
	 * Copies the raw bytes of ic_launch to imgPath only when that file does not exist yet, so
	 * later launches keep the existing file. Any exception, such as a missing parent folder or
	 * unavailable storage, is logged and swallowed, which leaves imgPath set while the file may be
	 * absent.
	 */
	private void initImagePath() {
		
		imgPath = Environment.getExternalStorageDirectory()
				+ File.separator + "ashengcai" + File.separator + "invension.png";
		try {
			File oldfile = new File(imgPath);
			if (!oldfile.exists()) {
				InputStream inStream = getResources().openRawResource(R.drawable.ic_launch); // 读入原文件
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(imgPath);
					// Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte
					// resource takes three writes of 1024, 1024 and 452 bytes.
					byte[] buffer = new byte[1024];
					int byteread = 0; // 读取的字节数
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				} finally {
					try {
						inStream.close();
					} finally {
						if (fs != null) {
							fs.close();
						}
					}
				}
			}

		} catch (Exception e) {
			Logger.d("", "Problem copying file");
			e.printStackTrace();
		}

	}


	/**
	 * Chooses the branch by comparing the clicked view's identity with the three stored rows; any
	 * other view does nothing.
	 */
	public void onClick(View v)
	{
		if(v == llayout_addfriendsfromweixin)
		{
			String packagename = "com.alrovia.share";
			String install = SharedUtil.getinstall(mContext, packagename);
			// An empty string from getinstall means the plugin is not installed; any other value
			// leads to the share launch.
			if (install.equals("")) {
				ZenlaViaDownloadDialog zenlaViaDownloadDialog = new ZenlaViaDownloadDialog(
						mContext, R.style.DataDialog, "圣才电子书分享插件", packagename, new ZenlaViaDownloadDialog.InstallCompleteListener() {
							public void onClick(View v) {
								// Pressing the dialog's install-complete view clicks this row
								// again, which re-runs the install check.
								if (v == ZenlaViaDownloadDialog.tv_install_complete) {
									//安装完成后重新触发点击
									llayout_addfriendsfromweixin.performClick();
								}
							}
						});
				zenlaViaDownloadDialog.show();
			} else {
				SharedUtil.getupdate(mContext, packagename).equals("0");
				Intent it = new Intent();
				ModeBean sharebean = ToolsUtil.getShare(mContext);
				// The target is named by a class-name string inside the plugin package. Extras are
				// sent under these exact keys, including iamgeUrl, so the receiving activity must
				// read the same spellings.
				it.setClassName(mContext.getApplicationContext(), "com.alrovia.share.OtherShareActivity");
				it.putExtra("sharetype", "weixin"); 
				it.putExtra("sharetitle",  "[圣才电子书]好友邀请");
				it.putExtra("sharecontent", sharebean.getModeDesc());
				it.putExtra("shareurl", sharebean.getModeUrl());
				it.putExtra("iamgeUrl", sharebean.getModePic());
				it.putExtra("LEFT_TITLE", "返回");
				startActivityForResult(it, 1);
			}
		}
		else if(v == llayout_addfriendsfromqq)
		{
			String packagename = "com.alrovia.share";
			String install = SharedUtil.getinstall(mContext, packagename);
			if (install.equals("")) {
				ZenlaViaDownloadDialog zenlaViaDownloadDialog = new ZenlaViaDownloadDialog(
						mContext, R.style.DataDialog, "圣才电子书分享插件", packagename, new ZenlaViaDownloadDialog.InstallCompleteListener() {
							public void onClick(View v) {
								if (v == ZenlaViaDownloadDialog.tv_install_complete) {
									//安装完成后重新触发点击
									llayout_addfriendsfromqq.performClick();
								}
							}
						});
				zenlaViaDownloadDialog.show();
			} else {
				SharedUtil.getupdate(mContext, packagename).equals("0");
				Intent it = new Intent();
				ModeBean sharebean = ToolsUtil.getShare(mContext);
				it.setClassName(mContext.getApplicationContext(), "com.alrovia.share.OtherShareActivity");
				// Identical to the first row except for the sharetype value.
				it.putExtra("sharetype", "qq"); 
				it.putExtra("sharetitle",  "[圣才电子书]好友邀请");
				it.putExtra("sharecontent", sharebean.getModeDesc());
				it.putExtra("shareurl", sharebean.getModeUrl());
				it.putExtra("iamgeUrl", sharebean.getModePic());
				it.putExtra("LEFT_TITLE", "返回");
				startActivityForResult(it, 1);
			}
		}
		else if(v == llayout_addfriendsfromweibo)
		{
			String userid = SharedUtil.getFriendId(mContext);
			// Both null and an empty id count as not logged in and take the login branch below.
			if(userid != null && !userid.equals(""))
			{
				String packagename = "com.alrovia.share";
				String install = SharedUtil.getinstall(mContext, packagename);
				if (install.equals("")) {
					ZenlaViaDownloadDialog zenlaViaDownloadDialog = new ZenlaViaDownloadDialog(
							mContext, R.style.DataDialog, "圣才电子书分享插件", packagename, new ZenlaViaDownloadDialog.InstallCompleteListener() {
								public void onClick(View v) {
									if (v == ZenlaViaDownloadDialog.tv_install_complete) {
										//安装完成后重新触发点击
										llayout_addfriendsfromweibo.performClick();
									}
								}
							});
					zenlaViaDownloadDialog.show();
				} else {
					SharedUtil.getupdate(mContext, packagename).equals("0");
					// Opens the next screen with startActivity, so unlike the other rows no result
					// comes back here.
					Intent it = new Intent(mContext,AddFromSinaActivity.class);
					it.putExtra("LEFT_TITLE", "返回");
					mContext.startActivity(it);
				}
			}
			else
			{
				// Shows a toast, then opens LoginActivity with the same LEFT_TITLE extra the other
				// screens receive.
				DialogUtil.showToast(mContext, "您还没有登录，无法添加好友,请先登录");
				Intent intent  = new Intent(mContext, LoginActivity.class);
				intent.putExtra("LEFT_TITLE", "返回");
				mContext.startActivity(intent);
			}
		}
	}
}
