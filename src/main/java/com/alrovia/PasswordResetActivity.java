/*
 * Runs the password-reset screen on top of BasePasswordActivity: it requests an SMS verification
 * code, then submits that code with a new password. quickValidate and getCodeMsg both check
 * SharedUtil.canGetCode for the "password" code type and the current userName. They send a Volley
 * request through SCApplication.mQueue, and on result 1 they record the send time and start the
 * countdown. makeSure posts the code and new password; on success it stores them and notifies
 * observers of "sc_new_password". Every request shares the inherited progress dialog pd, which is
 * shown before sending and dismissed in both listeners.
 */
package com.alrovia;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入验证码页面
 */
public class PasswordResetActivity extends BasePasswordActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void quickValidate() {
		// A request is sent only when this value is 120 or more; any smaller value skips the
		// network and calls initCountDown instead.
		int countDownTime = SharedUtil.canGetCode(mContext,getCodeType(), userName);
		if (countDownTime >= 120) {
			if (pd!=null&&!pd.isShowing()) {
				// The shown dialog replaces pd, so the listeners below dismiss the one actually on
				// screen.
				pd=pd.show(mContext, "正在发送短信验证码...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			BaseKeyValue msgCode = new BaseKeyValue("msgCode", "ChangePasswordValidate20200615");;
			BaseKeyValue mobile = new BaseKeyValue("mobile", userName);
			JSONObject params = JsonUtil.initJSONObject(msgCode, mobile);
			// This sends JSON params (msgCode, mobile) through RSAResquest, while getCodeMsg sends
			// form params through PostResquest.
			SCApplication.mQueue.add(new RSAResquest(Request.Method.POST,
			        URL.QuickValidate, params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
						JSONObject j = JsonUtil.getJsonObject(response);
						int result = JsonUtil.getObjValue(j, "result", -1);
						switch (result) {
						case 1:
							// Storing the send time under this code type and user is what later
							// makes canGetCode report a value below 120 and block a resend.
							SharedUtil.setCodeTime(mContext,getCodeType(), userName);
							DialogUtil.showToast(mContext, "短信验证码已发送到您的手机" + userName);
							initCountDown(getCodeType());
							break;
						// Result 9 is handled apart from other failures by showing the code alert
						// instead of a toast.
						case 9:
							showAlertCodeMsg(false);
							break;
						default:
							// Falls back to the generic text when the response carries no errMsg.
							String errMsg = JsonUtil.getObjValue(j, "errMsg", "获取验证码失败，请稍后重试");
							DialogUtil.showToast(mContext,errMsg);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network failures also dismiss the dialog; otherwise it would stay up with no
					// response coming.
					PostResquest.showError(mContext);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
				}
			}));
		} else {
			initCountDown(getCodeType());
		}
	}

	@Override
	protected void getCodeMsg(String code) {
		// code is the user's answer from the base screen; an empty answer stops here without
		// touching the countdown or sending anything.
		if (TextUtils.isEmpty(code)) {
			DialogUtil.showToast(mContext, "请输入正确的答案");
			return ;
		}
		int countDownTime = SharedUtil.canGetCode(mContext,getCodeType(), userName);
		if (countDownTime >= 120) {
			if (pd!=null&&!pd.isShowing()) {
				pd= pd.show(mContext, "正在发送短信验证码...", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			String equipmentId = ToolsUtil.getUUID(mContext);
			// For example, with userName "u", code "k7" and equipmentId "d1", this gives
			// "ChangePasswordValidate20200615_u_k7_d1_scxuexi", which is hashed to a 32-character
			// MD5 token.
			String oriS="ChangePasswordValidate20200615_" + userName + "_" + code + "_"+ equipmentId + "_scxuexi";
			String token = MD5Util.md5To32(oriS);
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			params.put("mobile", userName);
			params.put("yanzhengma", code);
			params.put("equipmentId",equipmentId);
			PostResquest.LogURL("接口", URL.ChangePasswordValidateNew, params,"获取短信验证码");
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,URL.ChangePasswordValidateNew, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
						// The body goes through NetUtil.JSONTokener before parsing; a missing
						// "result" makes getInt throw, which the catch turns into the generic
						// toast.
						String des = NetUtil.JSONTokener(response);
						JSONObject j = new JSONObject(des);
						if (j.getInt("result") == 1) {
							SharedUtil.setCodeTime(mContext,getCodeType(), userName);
							DialogUtil.showToast(mContext, "短信验证码已发送到您的手机" + userName);
							initCountDown(getCodeType());
						} else if (j.has("errMsg")) {
							DialogUtil.showToast(mContext, j.get("errMsg") + "");
							// On a server error the code image is reloaded, so the user must
							// answer a new one.
							getCodeImage();
						} else {
							DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
				}
			}));
		} else {
			initCountDown(getCodeType());
		}
	}
	
	@Override
	protected void makeSure() {
		final String code = ed_new_code.getText().toString().trim();
		final String pwd = ed_new_password.getText().toString().trim();
		// Only a non-empty code of exactly 6 characters, after trimming, is submitted.
		if (!TextUtils.isEmpty(code)&&code.length()==6) {
			// A password that isPwdSimple rejects ends the submit with no request.
			if (ToolsUtil.isPwdSimple(mContext, pwd)){
				return ;
			}
			if (!pd.isShowing()){
				pd=pd.show(mContext, "正在提交新密码", true, null);
				pd.setCanceledOnTouchOutside(true);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", userName);
			params.put("checkCode", code);
			params.put("password", pwd);
			PostResquest.LogURL("接口", URL.ChangePasswordNew, params,"修改登录密码");
			SCApplication.mQueue.add(new PostResquest(params, Request.Method.POST,URL.ChangePasswordNew, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						if (pd!=null&&pd.isShowing()) {
							pd.dismiss();
						}
						String des = NetUtil.JSONTokener(response);
						JSONObject j = new JSONObject(des);
						if (j.getInt("result") == 1) {
							DialogUtil.showToast(mContext, "修改登陆密码成功");
							// finish only schedules closing, so the lines below still run and save
							// the new credentials.
							finish();
							SharedUtil.setNewUser(mContext,userName);
							SharedUtil.setNewPwd(mContext,pwd);
							// Observers of "sc_new_password" are told the stored credentials
							// changed.
							mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_password"), null);
						} else if (j.has("errMsg")) {
							DialogUtil.showToast(mContext, j.get("errMsg") + "");
							getCodeImage();
						} else {
							DialogUtil.showToast(mContext, "修改密码失败，请稍后重试");
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtil.showToast(mContext, "修改密码失败，请稍后重试");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					PostResquest.showError(mContext);
					if (pd!=null&&pd.isShowing()) {
						pd.dismiss();
					}
				}
			}));
		}else{
			DialogUtil.showToast(mContext, "请输入正确的验证码");
		}
	}

	@Override
	protected void setTopView(TextView tv_title) {
		tv_title.setText("设置密码");
		// The change-user view is hidden and the confirm button relabelled for this flow.
		findViewById(R.id.tv_change_user).setVisibility(View.GONE);
		((TextView)findViewById(R.id.sure)).setText("设置密码并登录");
	}

	@Override
	protected String getCodeType() {
		// This key separates the send-time records and countdown of this screen from other code
		// types.
		return "password";
	}




}
