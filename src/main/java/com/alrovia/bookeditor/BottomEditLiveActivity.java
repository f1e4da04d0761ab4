/*
 * Shows a bottom popup for one recorded live session passed in the "live" extra. It fills in the
 * name, cover, duration, publish time and play count, then offers share, delete, play and edit
 * actions. Share fills in a template from ToolsUtil.getShareLive and opens BottomShareActivity.
 * Delete asks for confirmation, posts a signed request through the app-wide Volley queue and
 * returns RESULT_OK on success. Play opens LiveVideoPlayActivity and closes the popup. Edit opens
 * LiveEditActivity with request code 119, and onActivityResult relays that result back.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.LiveVideoPlayActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.ModeBean;
import com.alrovia.bookeditor.live.LiveDetailInfo;
import com.alrovia.bookeditor.live.LiveEditActivity;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:BottomEditLiveActivity
 * PackageName:com.alrovia.bookeditor
 * Function: 直播弹窗
 */
public class BottomEditLiveActivity extends BasePermissionActivity{

	/**
	 * This activity itself; the anonymous listeners use it to start activities, set results and
	 * run transitions.
	 */
	private Activity				mContext;
	private RelativeLayout			root_View;
	private LiveDetailInfo				bean;
	/**
	 * Images for the cover are cached on disk but not in memory and are scaled exactly to the
	 * view.
	 */
	private DisplayImageOptions		options;
	private Dialog					alert;
	private int						width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_liveedit);
		mContext 		 = this;
		width = ToolsUtil.getScreenPixels(mContext)[0];
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheOnDisc(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();
		// The bean is read once and shared by every listener below; it is dereferenced at once, so
		// the caller must always supply the "live" extra.
		bean 			 = (LiveDetailInfo) getIntent().getSerializableExtra("live");
		((TextView)findViewById(R.id.tv_video_name)).setText(bean.getName());
		ImageView image = (ImageView)findViewById(R.id.iv_video_image);
		ImageLoader.getInstance().displayImage(bean.getLiveRecordPic(), image, options);
		TextView tvTime = (TextView)findViewById(R.id.tv_video_time);
		// The duration in seconds is formatted as [h:]mm:ss, where hours appear only when nonzero
		// and are not padded; for example 3725 s gives hour 1, minute 125/60 = 2, second 5, so
		// "1:02:05", and 65 s gives "01:05".
		StringBuffer time = new StringBuffer();
		long videoMiao = bean.getLiveRecordDuration();
		long hour=(videoMiao/3600) ;
		if (hour>0) {
			time.append(hour+":");
		}
		long minute=(videoMiao%3600/60) ;
		if (minute > 9) {
			time.append(minute+":");
		}else {
			time.append("0"+minute+":");
		}
		long second=(videoMiao%60) ;
		if (second > 9) {
			time.append(""+second);
		}else {
			time.append("0"+second);
		}
		tvTime.setText(time.toString());
		((TextView)findViewById(R.id.tv_info_left)).setText("发布： " + bean.getPublishTime());
		((TextView)findViewById(R.id.tv_info_right)).setText("播放 ：" + bean.getPlayCount());
		root_View 		 = (RelativeLayout) findViewById(R.id.root_View);
		// A tap on the dimmed area around the panel closes the popup without setting a result.
		root_View.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exit();
			}
		});
		// Setting even a null listener makes the panel clickable, so taps inside it are consumed
		// and never reach root_View's close handler.
		findViewById(R.id.rl_popup_window).setOnClickListener(null);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left icon reuses root_View's handler, so it closes the popup in exactly the
				// same way.
				root_View.performClick();
			}
		});
		findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(bean == null){
						return;
					}
					// In the share template, "{#name#}" in the title becomes the live name and
					// "{#productID#}" in the URL becomes the ebook id, which is also sent as the
					// "bookid" param.
					String bookid = String.valueOf(bean.getEbookId());
					ModeBean todayBookBean = ToolsUtil.getShareLive(BottomEditLiveActivity.this);
					String mtitle = todayBookBean.getModeTitle();
					mtitle = mtitle.replace("{#name#}", bean.getName());
					todayBookBean.setModeTitle(mtitle);
					todayBookBean.setModePic(bean.getLiveRecordPic());
					Map<String, String> params = new HashMap<>();
					params.put("bookid", bookid);
					params.put("platnum", "1");
					todayBookBean.setParams(params);
					String mode = todayBookBean.getModeUrl();
					mode = mode.replace("{#productID#}",bookid);
					todayBookBean.setModeUrl(mode);
					// The whole filled-in URL is URL-encoded so it can be appended as one value
					// after URL.Get2DUrl to form the QR code link.
					String enode = URLEncoder.encode(mode,"UTF-8");
					todayBookBean.setQRCodeUrl(URL.Get2DUrl + enode);
					Intent intent = new Intent();
					intent.setClass(BottomEditLiveActivity.this, BottomShareActivity.class);
					intent.putExtra("LEFT_TITLE", "返回");
					intent.putExtra("shareBean", todayBookBean);
					intent.putExtra("shareQRCode", false);
					startActivity(intent);
					// Passing 0, 0 opens the share screen with no transition animation.
					mContext.overridePendingTransition(0, 0);
				} catch (Exception e) {
					// Any failure while building the share data is only printed, and no share
					// screen opens.
					e.printStackTrace();
				}
			}
		});
		final View tv_left = findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm sends the delete request and cancel only dismisses the dialog.
				alert = DialogUtil.showAlert(mContext, "温馨提示", "删除直播后将无法恢复。", "确定", "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						String userid = SharedUtil.getUserId(BottomEditLiveActivity.this);
						Map<String, String> params = new HashMap<>();
						params.put("id", String.valueOf(bean.getEbookId()));
						params.put("ebookUID", userid);
						params.put("method", "DeleteUserLiveRecord");
						// The token is the 32-character MD5 of the method name, user id and id
						// joined by underscores plus a fixed suffix, so these values must stay in
						// step with the params above.
						String ResultValue = "DeleteUserLiveRecord" + "_" + userid + "_" + String.valueOf(bean.getEbookId()) + "_YOUR_TOKEN_SALT";
						String token = MD5Util.md5To32(ResultValue);
						params.put("token", token);
						PostResquest.LogURL("接口", URL.AliLivingService, params, "删除直播");
						PostResquest postResquest = new PostResquest(params, Request.Method.POST, URL.AliLivingService, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The response is unwrapped by NetUtil.JSONTokener before parsing;
								// a "result" other than 1, or unparsable JSON, shows a retry toast
								// and leaves the popup open.
								String data = NetUtil.JSONTokener(response);
								Logger.e("", data);
								try {
									JSONObject jo = new JSONObject(data);
									if(jo.getInt("result") != 1){
										DialogUtil.showToast(BottomEditLiveActivity.this, "删除失败,请重试");
									}else {
										// On success it waits 500 ms, then returns RESULT_OK with
										// an empty intent so the caller knows the record was
										// deleted.
										tv_left.postDelayed(new Runnable() {
											@Override
											public void run() {
												Intent intent = new Intent();
												mContext.setResult(RESULT_OK,intent);
												Exit();
											}
										}, 500);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									DialogUtil.showToast(BottomEditLiveActivity.this, "删除失败,请重试");
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On a network error the popup closes without setting a result.
								Exit();
								alert.dismiss();
							}
						});
						// The request is sent only once it is added to the shared queue.
						SCApplication.mQueue.add(postResquest);

					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			}
		});
		findViewById(R.id.tv_center).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", bean.getLiveRecordUrl());
					bundle.putString("ebookId", String.valueOf(bean.getEbookId()));
					intent.putExtras(bundle);
					// The player starts with FLAG_ACTIVITY_CLEAR_TOP and this popup then closes;
					// any exception is silently ignored.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(mContext, LiveVideoPlayActivity.class);
					mContext.startActivity(intent);
					Exit();
				} catch (Exception e) {
				}
			}
		});
		findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("url", bean.getLiveRecordUrl());
				bundle.putString("ebookId", String.valueOf(bean.getEbookId()));
				intent.putExtras(bundle);
				intent.setClass(mContext, LiveEditActivity.class);
				// Request code 119 is what onActivityResult checks to relay the editor's result.
				mContext.startActivityForResult(intent,119);
			}
		});
	}

	/**
	 * Finishes with a fade transition; back, the outside tap, play, delete success and network
	 * errors all close through here.
	 */
	private void Exit(){
		finish();
		mContext.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		Exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the editor is passed on, with its data, as this popup's own result; any
		// other result for 119 just finishes with none set.
		if(requestCode == 119 && resultCode==RESULT_OK){
			setResult(resultCode, data);
			finish();
		}else if(requestCode == 119 ){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


}
