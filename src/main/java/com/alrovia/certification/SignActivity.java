/*
 * Collects a handwritten signature on a MosaicView and uploads it. On the next button a queued
 * task saves the drawing to a file, reads it back as a bitmap, re-encodes it as JPEG and uploads
 * the bytes. The returned image address is then either handed straight back to the caller, when
 * started with isFromWeb, or first registered through a saveSignInfo request. On success the
 * activity finishes with RESULT_OK and the address in the "sign" extra; every other outcome
 * dismisses the progress dialog and shows a toast.
 */
package com.alrovia.certification;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.alrovia.R;
import com.alrovia.bean.HeadBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.service.ITask;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MosaicView;
import com.alrovia.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 签名页面
 */
public class SignActivity extends BasePermissionActivity {
	private Activity mContext;
	private MosaicView mvImage;
	private MyProgressDialog pd;
	/**
	 * Read once in onCreate; when true the server-side saveSignInfo step is skipped.
	 */
	private boolean isFromWeb;//是否是外部启动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_layout);
		mContext=this;
		pd=new MyProgressDialog(mContext);
		isFromWeb=getIntent().getBooleanExtra("isFromWeb",false);
		findViewById(R.id.tv_no_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		findViewById(R.id.btn_re_sign).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the strokes and re-applies the view's current size, matching the initial
				// set-up done in the post below.
				mvImage.resetView();
				mvImage.reset();
				mvImage.setSrcInfo(mvImage.getWidth(),mvImage.getHeight());
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pd == null || !pd.isShowing()) {
					pd = pd.show(mContext, "正在保存签名...", true, null);
				}
				// Inside the task body every progress-dialog change is posted back with
				// runOnUiThread.
				TaskManagerFactory.createBitmapCacheTaskManager(mContext).addTask(new ITask() {
					@Override
					public void execute() {
						try {
							String savePath = mvImage.saveImageNew();
							// An empty path is treated as no signature: the user is asked to sign
							// and the task ends.
							if (TextUtils.isEmpty(savePath)) {
								DialogUtil.showToast(mContext, "请填写签名！");
								mContext.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (pd != null && pd.isShowing()) pd.dismiss();
									}
								});
								return;
							}
							Uri savedUri = Uri.fromFile(new File(savePath));
							// From Android N the file is opened through a FileProvider content
							// URI; getUriForFile throws if the authority matches no configured
							// provider, which ends in the generic failure below.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
								savedUri = FileProvider.getUriForFile(mContext, "com.alrovia.fileprovider", new File(savePath));
							}
							InputStream in = mContext.getContentResolver().openInputStream(savedUri);
							Bitmap bitmap;
							try {
								bitmap = BitmapFactory.decodeStream(in);
							} finally {
								if (in != null) in.close();
							}
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// If decoding returned null, compress throws and the task ends in the
							// generic failure toast.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
							byte[] file = baos.toByteArray();
							String re = NetUtil.UpUserPic(mContext, file);
							final HeadBean bean = ParserJson.getHeadBean(re);
							// The upload only counts when a bean with a non-empty image address
							// comes back; otherwise control falls to the generic failure.
							if (bean != null && !TextUtils.isEmpty(bean.getImageUrl())) {
								// Callers started from the web get the uploaded address directly,
								// without registering it on the server.
								if(isFromWeb){
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (pd != null && pd.isShowing()) pd.dismiss();
											Intent mIntent = new Intent();
											mIntent.putExtra("sign", bean.getImageUrl());
											mContext.setResult(Activity.RESULT_OK,mIntent);
											mContext.finish();
										}
									});
									return;
								}
								List<BasicNameValuePair> mList = new ArrayList<>();
								mList.add(new BasicNameValuePair("method", "saveSignInfo"));
								mList.add(new BasicNameValuePair("UserId", SharedUtil.getFriendId(mContext)));
								mList.add(new BasicNameValuePair("signUrl", bean.getImageUrl()));
								String result = HttpUtil.requestByPost(mContext, URL.AuthorCertification, mList);
								JSONObject json = new JSONObject(NetUtil.JSONTokener(result));
								// Only result 1 is success. Any other result with errMsg shows the
								// server's message; without errMsg it falls through to the generic
								// failure.
								if (json.has("result") && json.getInt("result") == 1) {//成功
									mContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (pd != null && pd.isShowing()) pd.dismiss();
											Intent mIntent = new Intent();
											mIntent.putExtra("sign", bean.getImageUrl());
											mContext.setResult(Activity.RESULT_OK,mIntent);
											mContext.finish();
										}
									});
									return;
								}else {
									if(json.has("errMsg")){
										DialogUtil.showToast(mContext, json.getString("errMsg"));
										dismissProgressOnUi();
										return;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached on every path that did not return: no bean or address, a non-1
						// result without errMsg, or any exception.
						dismissProgressOnUi();
						DialogUtil.showToast(mContext, "签名保存失败，请重试");
					}

					@Override
					public void onTaskNumChanged(int taskNum) {}
				});
			}
		});
		// Assigned after the listeners are set up; they only read it when clicked, which happens
		// after onCreate.
		mvImage = (MosaicView) findViewById(R.id.iv_content);
		// Posting defers the set-up until after layout, so getWidth and getHeight return the
		// measured size instead of 0.
		mvImage.post(new Runnable() {
			@Override
			public void run() {
				mvImage.setEditable(true);
				mvImage.setStrokeColor(Color.parseColor("#FF333333"));
				mvImage.setSrcInfo(mvImage.getWidth(),mvImage.getHeight());
				mvImage.setStrokeWidth(16);
			}
		});
	}

	/**
	 * Lets the task dismiss the dialog on the UI thread.
	 */
	private void dismissProgressOnUi() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pd != null && pd.isShowing()) pd.dismiss();
			}
		});
	}
}
