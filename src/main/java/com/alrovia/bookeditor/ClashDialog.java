/*
 * Non-cancelable confirmation dialog that, when the user agrees, asks for the account password and
 * then requests an edit right for one book. The first stage shows a title, message and yes/no
 * buttons, and any empty text hides its view. Yes swaps in a password field with sure/cancel
 * buttons. Sure first posts a login check whose token is an MD5 digest built from the login name
 * and password. Only if that check passes does it post a right request for bookId, then store the
 * returned code under bookId + "_localCode". Each outcome is reported through the
 * EditRightListener: showPd before sending, then checkSuccess, checkError or checkFalse.
 */
package com.alrovia.bookeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.PasswordResetActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.RightEntity;
import com.alrovia.bean.UserBean;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ClashDialog extends Dialog {
	
	/**
	 * Set once in the constructor; an empty or null value hides the matching view or button in
	 * onCreate.
	 */
	private final String title,content,noText,yesText;
	private TextView contentView,alert_info;
	private Button btnLeft,btnCancer,btnSure,btnRight;
	private ToolsUtil.EditRightListener listener;
	private Activity mContext;
	private EditText ed_psd_code;
	private View tv_forget_password;
	private View ll_pwd_code;
	private MyProgressDialog pd ;
	/**
	 * Sent as tempBookId in the right request and used as the prefix of the key the granted code
	 * is stored under.
	 */
	private final String bookId;
	

	public ClashDialog(Activity context, int theme, String bookId, String title, String content,
			String noText, String yesText, ToolsUtil.EditRightListener listener) {
		super(context, theme);
		this.listener = listener;
		this.mContext = context;
		this.title = title;
		this.content = content;
		this.yesText = yesText;
		this.noText = noText;
		this.bookId = bookId;
		pd = new MyProgressDialog(mContext);
		// The back key and outside taps cannot close the dialog, so it closes only through its own
		// buttons, each of which reports to the listener.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clash);
		
		TextView titleView = (TextView) findViewById(R.id.alert_title);
		if (TextUtils.isEmpty(title)){
			titleView.setVisibility(View.GONE);
		}else {
			titleView.setText(title);
		}
		
		contentView = (TextView) findViewById(R.id.alert_content);
		if (TextUtils.isEmpty(content)){
			contentView.setVisibility(View.GONE);
		}else {
			contentView.setText(content);
		}
		
		alert_info = (TextView) findViewById(R.id.alert_info);
		btnRight = (Button) findViewById(R.id.alert_yes);
		btnLeft = (Button) findViewById(R.id.alert_no);
		if (TextUtils.isEmpty(yesText)){
			btnRight.setVisibility(View.GONE);
		}else {
			btnRight.setText(yesText);
			btnRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switches to the password stage. btnSure, btnCancer and ll_pwd_code are
					// looked up later in onCreate, which works because this runs only on a click
					// after onCreate has finished.
					btnRight.setVisibility(View.GONE);
					btnLeft.setVisibility(View.GONE);
					btnSure.setVisibility(View.VISIBLE);
					btnCancer.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
					alert_info.setVisibility(View.VISIBLE);
					ll_pwd_code.setVisibility(View.VISIBLE);
					ed_psd_code.requestFocus();
					ToolsUtil.showSoftKeyboard(mContext, ed_psd_code);
				}
			});
		}
		
		if (TextUtils.isEmpty(noText)){
			btnLeft.setVisibility(View.GONE);
		}else {
			btnLeft.setText(noText);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismisses first, then tells the listener the user declined.
					ClashDialog.this.dismiss();
					listener.checkFalse();
				}
			});
		}
		
		ll_pwd_code = findViewById(R.id.ll_pwd_code);
		ed_psd_code = (EditText) findViewById(R.id.ed_psd_code);
		tv_forget_password = findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens password reset with the stored user name filled in.
				Intent intent = new Intent(mContext, PasswordResetActivity.class);
				intent.putExtra("userName", SharedUtil.getUserName(mContext));
				intent.putExtra("LEFT_TITLE", "登录");
				mContext.startActivity(intent);
			}
		});
		ed_psd_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a password of only spaces counts as empty and greys out the sure
				// button.
				if(TextUtils.isEmpty(ed_psd_code.getText().toString().trim())){
					btnSure.setClickable(false);
					btnSure.setTextColor(Color.parseColor("#b5b5b5"));
				}else{
					btnSure.setClickable(true);
					btnSure.setTextColor(Color.parseColor("#ff5c5c"));
				}
			}
		});
		btnSure = (Button) findViewById(R.id.alert_sure);
		btnSure.setClickable(false);
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is told to show progress before either network request starts.
				listener.showPd();
				String LoginName = SharedUtil.getUserName(mContext);
				String password = ed_psd_code.getText().toString().trim();
				// Digest of a fixed prefix, the login name, the password and a fixed suffix joined
				// by underscores.
				String token = MD5Util.md5To32("MobileUserLogin_"+LoginName+"_"+password+"_SALT_PLACEHOLDER");
				Map<String, String> map = new HashMap<String, String>();
				map.put("account",LoginName);
				map.put("password",password);
				//地理位置
				String position = SharedUtil.getPosition(mContext);
				String pushClient = SharedUtil.getPushClient(mContext);
				// A null or empty stored position is replaced by a default JSON object with zero
				// coordinates. Only position is URL-encoded, and if encoding throws the raw string
				// is sent.
				if(position==null||position.equals("")){
					position="{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
				}
				try {
					position=URLEncoder.encode(position, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// pushClient gets a default JSON object too but is sent without URL encoding.
				if(pushClient==null||pushClient.equals("")){
					pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";
				}
				map.put("position", position);
				map.put("pushClient", pushClient);
				map.put("pushToken", ToolsUtil.getUUID(mContext));
				map.put("appVesion", ToolsUtil.getVersionName(mContext));
				map.put("loginFrom", "8");
				map.put("appVesion", ToolsUtil.getVersionName(mContext));
				map.put("mobileMode", ToolsUtil.getPhoneType());
				map.put("token", token);
				PostResquest.LogURL("接口", URL.MobileUserLogin, map, "校验登录密码");
				SCApplication.mQueue.add(
				new PostResquest(map, 1, URL.MobileUserLogin, 
					new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						String result = NetUtil.JSONTokener(json);
						UserBean userbean = ParserJson.userselfParser(result);
						// The password counts as verified only when the parsed user exists,
						// run_number is 1 and user_key is non-empty; only then is the right
						// request sent.
						if(userbean != null && userbean.getRun_number() == 1
								&& !TextUtils.isEmpty(userbean.getUser_key())){
							//验证成功之后，获取书籍权限
							Map<String, String> rightMap = new HashMap<String, String>();
							rightMap.put("method", "ApplyRight");
							rightMap.put("tempBookId", bookId);
							rightMap.put("osType", "安卓设备（"+ToolsUtil.getPhoneType()+"）");
							// Joined with underscores as OS type, device UUID and app version.
							rightMap.put("machineInfo", ToolsUtil.getOsType()+"_"+ToolsUtil.getUUID(mContext)+"_"+ToolsUtil.getVersionName(mContext));
							rightMap.put("ebookUID", SharedUtil.getUserId(mContext));
							PostResquest.LogURL("接口", URL.BookRight, rightMap, "获取编辑权限");
							SCApplication.mQueue.add(
							new PostResquest(rightMap, 1, URL.BookRight, 
								new Response.Listener<String>() {
								@Override
								public void onResponse(String json) {
									String result = NetUtil.JSONTokener(json);
									RightEntity rightEntity = ParserJson.getBookRight(result);
									// A non-empty code is stored under, for example,
									// "42_localCode" for book 42, and the dialog closes only after
									// the listener hears checkSuccess.
									if(rightEntity != null && !TextUtils.isEmpty(rightEntity.code)){
										SharedUtil.setLocalJson(mContext, bookId+"_localCode", rightEntity.code);
										listener.checkSuccess();
										ClashDialog.this.dismiss();
									}else{
										// On failure the dialog stays open in the password stage,
										// so the user can press sure again.
										DialogUtil.showToast(mContext, "获取授权失败，请稍后重试");
										listener.checkError();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError error) {
									PostResquest.showError(mContext);
									listener.checkError();
								}
							}));
						}else{
							// Generic message, replaced by the server's errMsg when the parsed
							// user carries one.
							String msg = "校验失败，请稍后重试";
							if(userbean != null && !TextUtils.isEmpty(userbean.getErrMsg())){
								msg = userbean.getErrMsg();
							}
							DialogUtil.showToast(mContext, msg);
							listener.checkError();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						PostResquest.showError(mContext);
						listener.checkError();
					}
				}
				));
			}
		});
		btnCancer = (Button) findViewById(R.id.alert_cancer);
		btnCancer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel in the password stage ends the same way as the first-stage no button.
				ClashDialog.this.dismiss();
				listener.checkFalse();
			}
		});
	}
}
