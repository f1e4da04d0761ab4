/*
 * Plays back a recorded live session and lets the user rename it. onCreate calls init, which reads
 * the "ebookId" extra and posts a detail request; a successful reply replaces liveDetailInfo and
 * goes to requestEnd. requestEnd shows the cover, then either reports that the replay is still
 * being prepared or sets up the surface and wires the title editor in initView. getPlayUrl hands
 * the stored replay address to the inherited player. The onSoftInput flag links the title tap, the
 * text watcher and the keyboard listener, and a confirmed title goes to modifyTitle, which
 * finishes with RESULT_OK on success.
 */
package com.alrovia.bookeditor.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.myview.CustomRelativeLayout;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveEditActivity extends PlayerActivity{

	private CustomRelativeLayout rl_root;
	private TextView tv_title;
	private LinearLayout ll_input;
	private View view_mask;
	private EditText editText;
	private Button yes;
	private InputMethodManager inputManager;
	private String ebookId="";
	/**
	 * Starts as an empty instance so getters return "" before the reply; a successful detail reply
	 * replaces it with a new object.
	 */
	private LiveDetailInfo liveDetailInfo=new LiveDetailInfo();
	private ImageLoader mImageLoader;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_record_edit);
		init();
	}

	@Override
	protected void getPlayUrl() {
		try {
			// Clears the inherited buffer first, so a repeated call holds only the current replay
			// address rather than appending to an earlier one.
			msURI.delete(0, msURI.length());
			msURI.append(liveDetailInfo.getLiveRecordUrl());//录播地址
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPlayerPrepared() {
		try {
			show_tip.setText("");
			show_tip.setVisibility(View.GONE);
			// Hides the cover placeholder that requestEnd made visible, once the video can be
			// shown.
			findViewById(R.id.ll_null).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void report_error(int code, String extraMsg, boolean show_tips) {
		try {
			// Every error path ends the screen: the dialog cannot be cancelled by back or an
			// outside touch, so its confirm button, which finishes the activity, is the only way
			// out.
			dialog = DialogUtil.showAlert(LiveEditActivity.this, "温馨提示", extraMsg, "确认", "",
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							finish();
							dialog.dismiss();
						}
					}, null);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			mPlayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected boolean init() {
		super.init();
		try {
			mImageLoader = ImageLoader.getInstance();
			userName = SharedUtil.getUserNameHideMoblie(this,"", true);
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			friendId=SharedUtil.getFriendId(this);
			findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// If the intent has no extras, the next line throws and the catch below swallows it,
			// so no request is sent and the screen stays as laid out.
			Bundle extras = getIntent().getExtras();
			ebookId=extras.getString("ebookId");
			extras.getString("url");
			requestDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	private String friendId;
	private void requestDetail() {
		try {
			// A null or empty id sends no request.
			if(TextUtils.isEmpty(ebookId)){
				return;
			}
			HashMap<String, String> map = new HashMap<>();
			map.put("ebookId", ebookId);
			PostResquest.LogURL("接口", URL.LiveDetail, map, "请求直播详情");
			SCApplication.mQueue.add(new PostResquest(map, 1, URL.LiveDetail, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						String json = NetUtil.JSONTokener(response);
						Logger.d("请求直播详情", json);
						JSONObject jsonObject = new JSONObject(json);
						int result = jsonObject.getInt("result");
						// Only result 1 counts as success; any other value, or a missing or
						// mistyped key that makes the JSON getters throw, ends in the same error
						// dialog.
						if(result == 1){
							JSONObject Live = jsonObject.getJSONObject("Live");
							liveDetailInfo=new LiveDetailInfo();
							liveDetailInfo.setEbookId(Live.getInt("ebookId"));//电子书id
							liveDetailInfo.setName(Live.getString("name"));//直播名称
							liveDetailInfo.setLiveState(Live.getInt("liveState"));//直播状态
							liveDetailInfo.setLiveRecordPic(Live.getString("liveRecordPic"));//录播图片
							liveDetailInfo.setLiveRecordDuration(Live.getInt("liveRecordDuration"));//录播时长
							liveDetailInfo.setPlayCount(Live.getInt("playCount"));//播放次数
							liveDetailInfo.setGoodCount(Live.getInt("goodCount"));//点赞人数
							liveDetailInfo.setBadCount(Live.getInt("badCount"));//踩人数
							liveDetailInfo.setPublishTime(Live.getString("publishTime"));//发布时间
							liveDetailInfo.setAuthor(Live.getString("author"));//名称
							liveDetailInfo.setAuthorHead(Live.getString("authorHead"));//头像
							liveDetailInfo.setAuthorId(Live.getInt("authorId"));//用户id
							String liveRecordUrl = Live.getString("liveRecordUrl");//录播地址
							liveDetailInfo.setLiveRecordUrl(liveRecordUrl);
							requestEnd(liveRecordUrl);
						}else{
							report_error(0, "获取直播详情失败，请重试", true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						report_error(0, "获取直播详情失败，请重试", true);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(LiveEditActivity.this);
					// A network or HTTP failure shows the shared error notice and then the
					// blocking dialog carrying Volley's message.
					report_error(0, error.getMessage(), true);
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void requestEnd(String liveRecordUrl) {
		try {
			findViewById(R.id.ll_null).setVisibility(View.VISIBLE);
			final ImageView iv_null=(ImageView) findViewById(R.id.iv_null);
			// The cover loads asynchronously; when it completes, the image view is stretched to
			// fill its parent.
			mImageLoader.displayImage(liveDetailInfo.getLiveRecordPic(), iv_null, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
					iv_null.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					iv_null.setImageBitmap(loadedImage);
				}
			});
			// For example, liveState 0 gives the "preparing" dialog, and neither the player
			// surface nor the title editor is set up.
			if(liveDetailInfo.getLiveState() == 0){
				report_error(0,"精彩回放正在准备中，请稍候...", true);
			}else{
				// With an empty address the surface is skipped, but initView still runs, so the
				// title can still be edited.
				if (!TextUtils.isEmpty(liveRecordUrl)) {
					initSurface();
				}
				initView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		try {
			rl_root = (CustomRelativeLayout) findViewById(R.id.rl_root);
			view_mask = (View) findViewById(R.id.view_mask);
			ll_input = (LinearLayout) findViewById(R.id.ll_input);
			view_mask = (View) findViewById(R.id.view_mask);
			yes = (Button) findViewById(R.id.alert_yes);
			editText = (EditText) findViewById(R.id.alert_content_edit);
			tv_title=(TextView) findViewById(R.id.tv_title);
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(liveDetailInfo.getName());
			tv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						onSoftInput=true;
						showKeyboard(editText);
						view_mask.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Compares the editor's line count before and after each edit; for example, typing
			// that wraps the text from 1 to 2 lines clears onSoftInput and relayouts the input
			// bar, so it grows without the keyboard listener repositioning it again.
			editText.addTextChangedListener(new TextWatcher() {
				int lineCount;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					lineCount=editText.getLineCount();
				}
				@Override
				public void afterTextChanged(Editable s) {
					// Empty text greys out the confirm button and marks it not clickable; any text
					// turns it red and clickable.
					if (TextUtils.isEmpty(s.toString())) {
						yes.setTextColor(0xff999999);
						yes.setClickable(false);
					} else {
						yes.setTextColor(0xfff75858);
						yes.setClickable(true);
					}
					int newLineCount=editText.getLineCount();
					if(lineCount!=newLineCount){
						onSoftInput=false;
						ll_input.requestLayout();
					}
				}
			});
			// Prefills the editor with the current title and puts the cursor at its end.
			String title = tv_title.getText().toString();
			if (!TextUtils.isEmpty(title)) {
				editText.setText(title);
				editText.setSelection(title.length());
			}
			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = editText.getText().toString();
					// The new title is shown at once; modifyTitle then reads the same text from
					// the editor, not from the title view.
					tv_title.setText(title);
					modifyTitle();
					hideKeyboard();
				}
			});
			view_mask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
				}
			});
			rl_root.setOnSoftInputChangeListener(new CustomRelativeLayout.OnSoftInputChangeListener() {
				@Override
				public void onSoftInputChange(final int softInputHeight, Rect rect) {
					// Only the first keyboard appearance after a title tap positions the bar,
					// because this block clears onSoftInput; for example, a reported height of 600
					// gives a bottom margin of 600, aligned to the parent bottom, so the bar sits
					// just above the keyboard after a 200 ms delay.
					if(onSoftInput&&softInputHeight>0){
						Logger.d("直播", softInputHeight+","+rect.bottom);
						onSoftInput=false;
						ll_input.postDelayed(new Runnable() {
							@Override
							public void run() {
								ll_input.setVisibility(View.VISIBLE);
								RelativeLayout.LayoutParams rllp=(RelativeLayout.LayoutParams)ll_input.getLayoutParams();
								rllp.setMargins(0, 0, 0, softInputHeight);
								rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								ll_input.setLayoutParams(rllp);
							}
						}, 200);
					}
					// While the keyboard is up and the bar is not yet shown, the title cannot take
					// focus; when the keyboard closes with the bar visible, the bar and mask hide
					// and the title takes focus again, which is how closing the keyboard ends
					// editing.
					if(softInputHeight>0&&ll_input.getVisibility()==View.GONE){
						tv_title.setFocusable(false);
						tv_title.setFocusableInTouchMode(false);
					}else if(softInputHeight<=0&&ll_input.getVisibility()==View.VISIBLE){
						ll_input.setVisibility(View.GONE);
						view_mask.setVisibility(View.GONE);
						tv_title.setFocusable(true);
						tv_title.setFocusableInTouchMode(true);
						tv_title.requestFocus();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void modifyTitle() {
		// Without an id nothing is sent and the screen stays open.
		if(TextUtils.isEmpty(ebookId)){
			return;
		}
		String ebookUID=SharedUtil.getUserId(this);
		Map<String, String> params = new HashMap<>();
		params.put("method", "ModifyLiveName");
		params.put("ebookUID", ebookUID);
		params.put("id", ebookId);
		String name = editText.getText().toString();
		// Empty text falls back to the user's display name followed by a fixed suffix.
		if(TextUtils.isEmpty(name)){
			name=userName+"发布的直播";
		}
		// The description carries the full text, while the name is capped at 200 characters; for
		// example, 250 characters of text give a 250-character description and a name made of the
		// first 200.
		params.put("description", name);
		if(name.length()>200){
			name=name.substring(0, 200);
		}
		params.put("name", name);
		// The token is an MD5 digest of the method name, user id and book id, joined by
		// underscores and ending in a fixed suffix; the name and description are not part of it.
		String mahd5=MD5Util.md5To32("ModifyLiveName"+"_"+ebookUID+"_"+ebookId+"_"+ "YOUR_TOKEN_SALT");
		params.put("token",mahd5);
		PostResquest.LogURL("接口", URL.AliLivingService, params, "修改标题");
		SCApplication.mQueue.add(new PostResquest(params, 1, URL.AliLivingService, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String json = NetUtil.JSONTokener(response);
				Logger.e("", json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					int result = jsonObject.getInt("result");
					// On success the caller learns of the change only through RESULT_OK, with an
					// empty intent, as the screen closes.
					if (result == 1) {
						DialogUtil.showToast(LiveEditActivity.this, "修改成功");
						Intent intent=new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						DialogUtil.showToast(LiveEditActivity.this, "修改标题失败，请重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				DialogUtil.showToast(LiveEditActivity.this, "修改标题失败，请重试");
			}
		}));
	}
	/**
	 * Set by a title tap; cleared by the keyboard listener once it has positioned the bar, or by
	 * the text watcher when the line count changes.
	 */
	private boolean onSoftInput=false;
	@Override
	protected void onPlayerCompleted() {
		try {
			// At the end of playback, shows the paused controls, stops the player and records the
			// stop in the inherited isStopPlayer flag.
			show_pause_ui(false, true);
			mPlayer.stop();
			isStopPlayer = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void hideKeyboard() {
		// Skips the request when the window's soft-input mode equals the hidden state; with no
		// focused view, nothing is hidden either.
		boolean isHide=getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		if(!isHide){
			if(getCurrentFocus()!=null){
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	public void showKeyboard(final View view) {
		// Focus is taken first, and the keyboard is requested 100 ms later on the view's queue, so
		// the request follows the focus change.
		view.requestFocus();
		view.postDelayed(new Runnable(){

			@Override
			public void run() {
				ToolsUtil.showSoftKeyboard(LiveEditActivity.this, view);
			}},100);
	}
}
