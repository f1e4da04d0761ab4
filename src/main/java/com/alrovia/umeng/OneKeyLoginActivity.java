/*
 * Runs the one-tap phone login flow. onCreate sets up the verify helper with a token listener,
 * builds the custom page config, configures the page and requests a token with a 5000 ms timeout
 * while a loading dialog shows. A received token and the helper's verify id are posted to the
 * server by AuthLogin. A valid reply is saved to shared preferences and the activity finishes with
 * RESULT_OK; any failure shows a toast and finishes. sdkInit must assign mPhoneNumberAuthHelper
 * before the config is built and oneKeyLogin runs.
 */
package com.alrovia.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.MainActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.UserBean;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.UMVerifyTools;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

import java.util.HashMap;

import org.json.JSONObject;

public class OneKeyLoginActivity extends BasePermissionActivity {
	/**
	 * 调用免密登录的服务类
	 */
	private UMVerifyHelper mPhoneNumberAuthHelper;
	/**
	 * 授权页面点击事件的回调类
	 */
	private UMTokenResultListener mTokenResultListener;
	/**
	 * 授权页面配置类
	 */
	private AuthPageConfig mUIConfig;
	private MyProgressDialog pd;
	/**
	 * Captured once in onCreate, before a successful login stores a friend id, so the success path
	 * knows whether the user started with no account stored.
	 */
	private boolean isUserEmpty;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		ToolsUtil.setColor(getWindow(), 0xffE53737);
		pd = new MyProgressDialog(mContext);
		isUserEmpty=TextUtils.isEmpty(SharedUtil.getFriendId(mContext));
		setContentView(R.layout.activity_transfer_plug);
		// sdkInit has to come first: BaseUIConfig.init below receives mPhoneNumberAuthHelper,
		// which stays null until sdkInit assigns it.
		sdkInit();
		mUIConfig = BaseUIConfig.init(Constant.UI_TYPE.CUSTOM_XML_2, mContext, mPhoneNumberAuthHelper);
        oneKeyLogin();
    }
    /**
	 * SDK 初始化
	 *
	 * 注册免密登录Activity登录事件回调
	 */
	public void sdkInit() {
		// Every success callback dismisses the loading dialog first, including code 600001, which
		// only logs.
		mTokenResultListener = new UMTokenResultListener() {
			@Override
			public void onTokenSuccess(String s) {
				//关闭loading
				hideLoadingDialog();
				try {
					UMTokenRet tokenRet = UMTokenRet.fromJson(s);
					if ("600001".equals(tokenRet.getCode())) {
						Logger.i("TAG", "唤起授权页成功：" + s);
					}
					// Only code 600000 carries a token; it goes to the server with the helper's
					// verify id, and the page config is released as soon as the request is queued,
					// before any reply.
					if ("600000".equals(tokenRet.getCode())) {
						Logger.i("TAG", "获取token成功：" + s);
						String token = tokenRet.getToken();
						String verifyId = mPhoneNumberAuthHelper.getVerifyId(mContext);
						AuthLogin(token, verifyId);
						mUIConfig.release();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onTokenFailed(String s) {
				Logger.e("TAG", "获取token失败：" + s);
				//关闭loading
				hideLoadingDialog();
				//销毁授权页
				mPhoneNumberAuthHelper.quitLoginPage();
				try{
					UMTokenRet tokenRet = UMTokenRet.fromJson(s);
					// Code 700000 just finishes the activity. Any other code builds a toast from
					// the payload: with msg empty it shows the code alone, otherwise msg followed
					// directly by code, so msg "m" and code "c" give "mc" under the fixed first
					// line.
					if ("700000".equals(tokenRet.getCode())) {
						mContext.finish();
					} else {
						JSONObject jsonObject = JsonUtil.getJsonObject(s);
						String code = JsonUtil.getObjValue(jsonObject, "code", "");
						String msg = JsonUtil.getObjValue(jsonObject, "msg", "");
						String message = "一键登录失败，请使用账号密码登录\n" + (TextUtils.isEmpty(msg) ? code : msg + code);
						DialogUtil.showToast(mContext, message);
						// Result code 95 is set before finishing, so the caller can tell this
						// failure apart from the silent 700000 close.
						mContext.setResult(95);
						mContext.finish();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				// Runs after either branch and after a parse exception, so every failure callback
				// releases the config.
				mUIConfig.release();

			}
		};
		mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(mContext, mTokenResultListener);

		//将应用申请的appSecret配置到SDK
		mPhoneNumberAuthHelper.setAuthSDKInfo(UMVerifyTools.appSecret);
	}
	/**
	 * 显示进度条
	 */
	public void showLoadingDialog(String message) {
		try {
			// A dialog is shown only if the current one is not already showing; the instance
			// returned by show replaces pd, so hideLoadingDialog later dismisses the visible one.
			if(pd != null && !pd.isShowing()){
				pd = MyProgressDialog.show(mContext, message, true, null);
				pd.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭进度条
	 */
	public void hideLoadingDialog() {
		try {
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 一键登录
	 */
	private void oneKeyLogin() {
		mPhoneNumberAuthHelper = UMVerifyHelper.getInstance(getApplicationContext(), mTokenResultListener);
		// The page must be configured before getLoginToken, so the SDK opens it with the
		// registered layout and UI config.
		mUIConfig.configAuthPage();
		getLoginToken(5000);
	}

	/**
	 * 获取loginToken
	 *
	 * @param timeOut 超时时间，单位毫秒
	 */
	public void getLoginToken(int timeOut) {
		mPhoneNumberAuthHelper.getLoginToken(mContext, timeOut);
		// The dialog opens after the token request is issued and closes in onTokenSuccess or
		// onTokenFailed.
		showLoadingDialog("正在唤起授权页");
	}
	private void AuthLogin(String token,String verifyId){
		// Parameters: device model, the id from ToolsUtil.getUUID sent as pushToken, app version,
		// login source "14" on tablets or "8" otherwise, and the SDK token and verify id.
		HashMap<String, String> params = new HashMap<>();
		params.put("mobileMode", ToolsUtil.getPhoneType());
		params.put("pushToken", ToolsUtil.getUUID(mContext));
		params.put("appVersion", ToolsUtil.getVersionName(mContext));
		params.put("loginFrom", DensityUtil.isPad(mContext) ? "14" : "8");
		params.put("token",token);
		params.put("verifyId",verifyId);
		if (ToolsUtil.isDebug(mContext))
			params.put("isIos", "2");
		PostResquest.LogURL("接口", URL.MobileOneKeyLogin,  params, "一键注册/登录");
		// Volley delivers replies on the main thread, where the listeners below write preferences,
		// show toasts and finish the activity.
		SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,  URL.MobileOneKeyLogin, new Response.Listener<String>() {

			@Override
			public void onResponse(String json0) {
				// 一键登录 JSON解析
				try {
					String json = NetUtil.JSONTokener(json0);
					UserBean us = ParserJson.userselfParser(json);
					// The SDK page is hidden and closed before the reply is checked, so it is gone
					// on both success and failure.
					mPhoneNumberAuthHelper.hideLoginLoading();
					mPhoneNumberAuthHelper.quitLoginPage();
					// Login succeeds only when the parsed user is non-null, run_number is 1 and
					// user_key is non-empty; anything else falls through to the errMsg toast
					// below, which uses the default failure text when errMsg is absent.
					if (us != null && us.getRun_number() == 1) {
						String userKey = us.getUser_key();
						if (!TextUtils.isEmpty(userKey)) {
							ToolsUtil.checkCoupon(mContext, json);
							SharedUtil.setTourist(mContext, false);
							JSONObject jo = JsonUtil.getJsonObject(json, "account");
							String mobile = JsonUtil.getObjValue(jo, "mobile", "");
							SharedUtil.setUserName(mContext, mobile);
							SharedUtil.setOpenType(mContext, "3");
							SharedUtil.setUserKey(mContext, userKey);
							SharedUtil.setUserId(mContext, us.getUserId());
							SharedUtil.setTkUserId(mContext, us.getTkUserid());
							SharedUtil.setNickName(mContext, us.getNickName());
							SharedUtil.setFriendId(mContext, us.getFriendId());
							SharedUtil.setHeadPic(mContext, us.getHeadpic());
							Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
							// Observers registered on this provider URI are told the account
							// changed; the download request flag is cleared just before.
							mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);
							SharedPreferences sp = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
							// commit writes synchronously, so the id is stored before the activity
							// finishes.
							sp.edit().putString("user_id", us.getTkUserid()).commit();
							DialogUtil.showToast(mContext, "一键登录成功！");
							NetUtil.loginHuanxin(mContext);
							ToolsUtil.checkAccountCancel(mContext);
							mContext.setResult(Activity.RESULT_OK);
							// A user with no stored friend id at start is sent on to MainActivity;
							// otherwise the activity only returns RESULT_OK to its caller.
							if(isUserEmpty){
								Intent mainaIntent = new Intent();
								mainaIntent.setClass(mContext, MainActivity.class);
								mContext.startActivity(mainaIntent);
							}
							mContext.finish();
							// Returning here skips the failure toast and the second finish below.
							return;
						}
					}
					String msg = JsonUtil.getObjValue(JsonUtil.getJsonObject(json), "errMsg", "一键登录失败，请使用账号密码登录");
					DialogUtil.showToast(mContext, msg);
					mContext.finish();
				} catch (Exception e) {
					// 解析异常
					e.printStackTrace();
					// A parse failure closes the page and shows the generic failure text before
					// finishing.
					mPhoneNumberAuthHelper.quitLoginPage();
					DialogUtil.showToast(mContext, "一键登录失败，请使用账号密码登录");
					mContext.finish();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// 关闭登录界面
				mPhoneNumberAuthHelper.quitLoginPage();
				// A network error closes the page and finishes before showing the error, so this
				// screen offers no retry.
				mContext.finish();
				PostResquest.showError(mContext);// 显示网络错误
			}
		}));
	}
}
