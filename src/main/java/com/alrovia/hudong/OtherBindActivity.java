/*
 * Shows a bind screen for one third-party account type, picked by the "title" extra, with the
 * bound-user count and current bind state also taken from extras. Tapping the bind button does one
 * of two things. If the install tag for the share package is 1, it starts an external login
 * activity for result with request code 1. Otherwise it shows a download dialog whose
 * install-complete click presses the button again. The returned nickname, openId and openType go
 * with the user ID and an MD5 token to the ThirdOpenedChange endpoint through the shared Volley
 * queue, and a "1" status closes the screen.
 */
package com.alrovia.hudong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.util.HashMap;
import java.util.Map;

public class OtherBindActivity extends BasePermissionActivity implements View.OnClickListener{
private Activity mContext;
private TextView topTitle;
private ImageView topLeft;
/**
 * Must equal one of the three exact title strings; any other value leaves the image and texts at
 * their layout defaults in setViews and sends an empty logintype from onClick.
 */
private String title = "";
private ImageView iv_bind_view;
private TextView tv_bind_type,tv_bind_count;
private Button btn_bind;
private boolean isbind;
private int count;
private String UserID = "";
private MyProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_bind);
		mContext = this;
		pd = new MyProgressDialog(mContext);
		title = getIntent().getStringExtra("title");
		count = getIntent().getIntExtra("count", 0);
		isbind = getIntent().getBooleanExtra("isbind", false);
		UserID = getIntent().getStringExtra("UserID");
		View top = findViewById(R.id.top_view);
		topTitle = (TextView)top.findViewById(R.id.top_title);
		topTitle.setText(title);
		topLeft = (ImageView)top.findViewById(R.id.iv_top_left);
		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View bom = top.findViewById(R.id.bottomView);
		bom.setVisibility(View.VISIBLE);	
		// initViews has to run first because setViews writes into the view fields it assigns.
		initViews();
		setViews();
	}
	/**
	 * The count sits between grey HTML font spans and is itself in red; for example count 12 with
	 * the WeChat title renders "已有  12  人绑定微信" with 12 in #cc0000.
	 */
	private void setViews(){
		if(title.equals("绑定微信")){
			iv_bind_view.setImageResource(R.drawable.weixin_bind_view);
			tv_bind_type.setText("帮你快速添加微信好友");
			tv_bind_count.setText(Html.fromHtml("<font color=#333333>已有&nbsp;&nbsp;</font><font color=#cc0000>"+String.valueOf(count)+"</font>"
					+"<font color=\"#333333\">&nbsp;&nbsp;人绑定微信</font>"));
		}else if(title.equals("绑定QQ")){
			iv_bind_view.setImageResource(R.drawable.qq_bind_view);
			tv_bind_type.setText("帮你快速添加QQ好友");
			tv_bind_count.setText(Html.fromHtml("<font color=#333333>已有&nbsp;&nbsp;</font><font color=#cc0000>"+String.valueOf(count)+"</font>"
					+"<font color=\"#333333\">&nbsp;&nbsp;人绑定QQ</font>"));
		}else if(title.equals("绑定新浪微博")){
			iv_bind_view.setImageResource(R.drawable.sina_bind_view);
			tv_bind_type.setText("帮你快速添加新浪微博好友");
			tv_bind_count.setText(Html.fromHtml("<font color=#333333>已有&nbsp;&nbsp;</font><font color=#cc0000>"+String.valueOf(count)+"</font>"
					+"<font color=\"#333333\">&nbsp;&nbsp;人绑定新浪微博</font>"));
		}
		if(isbind){
			btn_bind.setText("重新绑定");
		}else{
			btn_bind.setText("立即绑定");
		}
	}
	private void initViews(){
		iv_bind_view = (ImageView)findViewById(R.id.iv_bind_view);
		tv_bind_type = (TextView)findViewById(R.id.tv_bind_type);
		tv_bind_count = (TextView)findViewById(R.id.tv_bind_count);
		btn_bind = (Button)findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 (the one onClick uses), RESULT_OK and non-null data send the bind
		// request; every other result goes straight to the superclass.
		if(requestCode == 1){
			if(resultCode == RESULT_OK){
				if(data != null){
					if (pd != null && !pd.isShowing()) {
						// show returns the dialog to keep, so pd is reassigned and the later
						// dismiss calls close the one on screen.
						pd = pd.show(mContext, "正在绑定请稍后...", true, null);
						pd.setCanceledOnTouchOutside(true);
					}
					String nickname = data.getStringExtra("nickname");
					String openId = data.getStringExtra("openId");
					String openType = data.getStringExtra("openType");
					Map<String, String> params = new HashMap<String, String>();
					params.put("openId", openId);
					params.put("openType", openType);
					params.put("nickName", nickname);
					params.put("userID", UserID);
					// The token hashes the endpoint name, user ID, openId, openType and nickname
					// joined by underscores plus a fixed suffix, so changing any field or their
					// order changes the token.
					params.put("token", MD5Util.md5To32("ThirdOpenedChange_"+UserID+"_"+openId+"_"+openType+"_"+nickname+"_"+"YOUR_TOKEN_SALT"));
					PostResquest.LogURL("接口", URL.ThirdOpenedChange, params, "第三方绑定");
					SCApplication.mQueue.add(new PostResquest(params, Method.POST, URL.ThirdOpenedChange, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// arr[0] is read as the status and arr[1] as the message: "1"
								// closes the screen, "0" toasts the returned message, and a null
								// result or any other status gives a generic failure toast.
								String[] arr = ParserJson.ThirdOpenedChange(NetUtil.JSONTokener(response));
								if (arr != null && arr[0].equals("1")) {
									DialogUtil.showToast(mContext, "绑定成功");
									finish();
								} else if (arr != null && arr[0].equals("0")) {
									DialogUtil.showToast(mContext, arr[1]);
								} else {
									DialogUtil.showToast(mContext, "绑定失败");
								}
								// The progress dialog is dismissed on every outcome, including a
								// parse exception and a network error.
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							} catch (Exception e) {
								e.printStackTrace();
								DialogUtil.showToast(mContext, "绑定失败");
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							PostResquest.showError(mContext);
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					}));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		if(v==topLeft){
			finish();
		}else if(v==btn_bind){
			// Only a tag of 1 opens the login activity directly; any other value shows the
			// download dialog instead.
			int tag = SharedUtil.getinstallTag(mContext, "com.alrovia.newshare");
			if(tag == 1){
				Intent intent = new Intent();
				intent.setClassName(mContext.getApplicationContext(), "com.alrovia.newshare.OtherLoginActivity");
				// Maps the title to the login type: WeChat to "weixin", QQ to "qq", Sina Weibo to
				// "sina", and anything else to "".
				intent.putExtra("logintype", title.equals("绑定微信")?"weixin":title.equals("绑定QQ")?"qq":title.equals("绑定新浪微博")?"sina":"");
				startActivityForResult(intent, 1);
			}else{
				new ZenlaViaDownloadDialog(mContext, R.style.DataDialog, "示例应用",
						"com.alrovia.newshare", new ZenlaViaDownloadDialog.InstallCompleteListener() {

							@Override
							public void onClick(View v) {
								if (v == ZenlaViaDownloadDialog.tv_install_complete) {
									// Clicking the button again reruns this method, so the install
									// tag is checked afresh before login starts.
									btn_bind.performClick();
								}
							}
						}).show();
			}
		}
	}
}
