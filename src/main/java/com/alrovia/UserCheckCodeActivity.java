/*
 * Registers a new account from a phone number and an SMS verification code, then stores the
 * returned account data so the user is signed in at once. It builds on BasePasswordActivity, using
 * its progress dialog pd, the number userName, the input fields, needPwd and mContext. Either
 * quickValidate or getCodeMsg asks the server to send the SMS. Both check a resend gate in
 * SharedUtil keyed by getCodeType and userName, and on success they save the send time and start
 * the countdown. makeSure then posts the registration, sending the position and pushClient strings
 * prepared in onCreate. Server results 2 and 6 from either SMS request close the screen with
 * result code 149.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.bean.UserBean;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.MD5Util;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过短信验证码完成注册并自动登录
 */
public class UserCheckCodeActivity extends BasePasswordActivity {
    //定位地址
    private String position;
    //推送信息
    private String pushClient;

    /**
     * Prepares the two fixed request strings once, so each later registration post can reuse them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored location, a JSON object is used instead, with zero longitude and latitude
        // and empty address fields, so the position parameter always holds a JSON object.
        position = SharedUtil.getPosition(mContext);
        if (TextUtils.isEmpty(position)) {
            position = "{\"longitude\":\"0\",\"latitude\":\"0\",\"country\":\"\",\"province\":\"\",\"city\":\"\",\"countyArea\":\"\",\"street\":\"\"}";
        }
        try {
            // The position is URL-encoded as UTF-8 before it becomes a form value. If encoding
            // throws, the exception is printed and the value is sent unencoded.
            position = URLEncoder.encode(position, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The push client description is a fixed JSON object with every field empty, and it is
        // sent unchanged with the registration.
        pushClient = "{\"appleToken\":\"\",\"baiduUserID\":\"\",\"baiduChannelID\":\"\"}";

    }

    //获取短信验证码
    @Override
    protected void quickValidate() {
        //可以重新获取时发送短信，否则继续倒计时
        if (SharedUtil.canGetCode(mContext, getCodeType(), userName) >= 120) {
            // Sends the SMS through an RSAResquest when SharedUtil.canGetCode returns at least 120
            // for this code type and number; otherwise it only resumes the countdown. The dialog
            // is shown only when pd already exists and is hidden.
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在发送短信验证码...", true, null);
                pd.setCanceledOnTouchOutside(true);
            }
            // The body holds a fixed message code and the mobile number, built as a JSON object by
            // JsonUtil.
            JSONObject jsonObject = JsonUtil.initJSONObject(new BaseKeyValue[]{
                    new BaseKeyValue("msgCode", "GeneralRegValidateCodeWithYanZhengMa20200615"),
                    new BaseKeyValue("mobile", userName)});
            SCApplication.mQueue.add(new RSAResquest(Request.Method.POST, URL.QuickValidate,
                    jsonObject, new Response.Listener<String>() {
                @Override
                public void onResponse(String jsonStr) {
                    try {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        JSONObject jsonObject = JsonUtil.getJsonObject(jsonStr);
                        // A missing or unreadable result becomes -1, so it falls to the default
                        // branch and shows the server's errMsg or the generic failure toast.
                        int result = JsonUtil.getObjValue(jsonObject, "result", -1);
                        switch (result) {
                            // The send time is saved before the countdown starts, so the resend
                            // gate can hold back the next request for this number.
                            case 1://发送短信验证码成功
                                SharedUtil.setCodeTime(mContext, getCodeType(), userName);
                                initCountDown(getCodeType());
                                ed_new_code.requestFocus();
                                break;
                            // Result 9 does not close the screen; it is passed to showAlertCodeMsg
                            // with false.
                            case 9:
                                showAlertCodeMsg(false);
                                break;
                            // Results 6 and 2 end the activity and return the result value as an
                            // extra under result code 149, so the caller can decide what to do
                            // next.
                            case 6:
                            case 2:
                                Intent intent = new Intent();
                                intent.putExtra("result", result);
                                setResult(149, intent);
                                finish();
                                break;
                            default:
                                String errorMsg = JsonUtil.getObjValue(jsonObject, "errMsg",
                                        "获取验证码失败，请稍后重试");
                                DialogUtil.showToast(mContext, errorMsg);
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
                    // On a network failure the shared error message appears and the dialog is
                    // closed, but no send time is saved, so the user may request again at once.
                    PostResquest.showError(mContext);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }));
        } else {
            //继续倒计时
            initCountDown(getCodeType());
        }
    }

    /**
     * Changes the inherited layout for registration: it sets the title text, hides the info line
     * and relabels the confirm button as register and log in.
     */
    @Override
    protected void setTopView(TextView ap_title_name) {
        ap_title_name.setText("欢迎注册星河账号");
        findViewById(R.id.tv_msg_info).setVisibility(View.GONE);
        TextView sure = (TextView) findViewById(R.id.sure);
        sure.setText("注册并登录");
    }

    /**
     * Sends the SMS request along with the answer the user typed, then follows the same resend
     * gate and countdown as quickValidate. An empty answer is rejected before any request is made.
     */
    @Override
    protected void getCodeMsg(String code) {
        if (TextUtils.isEmpty(code)) {
            DialogUtil.showToast(mContext, "请输入正确的答案");
            return;
        }
        // 可以重新获取时发送短信，否则继续倒计时
        if (SharedUtil.canGetCode(mContext, getCodeType(), userName) >= 120) {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在发送短信验证码...", true, null);
                pd.setCanceledOnTouchOutside(true);
            }
            // The device id from ToolsUtil.getUUID feeds both the equipmentId parameter and the
            // MD5 token. The token joins a fixed prefix, the mobile number, the answer, the device
            // id and a fixed suffix with underscores.
            String eid = ToolsUtil.getUUID(mContext);
            // 访问接口
            String token = MD5Util.md5To32("GeneralRegValidateCodeWithYanZhengMa20200615_"
                    + userName + "_" + code + "_" + eid + "_scxuexi");
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("token", token);
            parames.put("mobile", userName);
            parames.put("yanzhengma", code);
            parames.put("equipmentId", eid);
            // Only logs the target URL and parameters; the request itself is queued below.
            PostResquest.LogURL("接口", URL.GeneralRegValidateCodeWithYanZhengMaNew, parames, "重新获取验证码");
            SCApplication.mQueue.add(new PostResquest(parames,
                    Request.Method.POST,
                    URL.GeneralRegValidateCodeWithYanZhengMaNew,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                // NetUtil.JSONTokener turns the raw response into a JSON string
                                // first. A missing result key then makes getInt throw, which ends
                                // in the generic failure toast.
                                String json = NetUtil.JSONTokener(response);
                                Logger.d(this.getClass().getSimpleName(), "重新获取验证码: json:" + json);
                                JSONObject jo = new JSONObject(json);
                                int result = jo.getInt("result");
                                if (result == 1) {
                                    //重新成功更新时间
                                    SharedUtil.setCodeTime(mContext, getCodeType(), userName);
                                    initCountDown(getCodeType());
                                    ed_new_code.requestFocus();
                                } else {
                                    // On any failure that carries errMsg, the message is shown and
                                    // getCodeImage is called, so a new challenge appears before
                                    // the user tries again.
                                    if (jo.has("errMsg")) {
                                        DialogUtil.showToast(mContext, "" + jo.get("errMsg"));
                                        // 刷新验证码
                                        getCodeImage();
                                    } else
                                        DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
                                }

                                // This check runs after the toast above, so results 2 and 6 first
                                // show their message and then close the screen with code 149.
                                if (result == 2 || result == 6) {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", result);
                                    setResult(149, intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure handling matches quickValidate: an error message, a closed
                    // dialog and no saved send time.
                    PostResquest.showError(mContext);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }));
        } else {
            //继续倒计时
            initCountDown(getCodeType());

        }
    }

    /**
     * Checks the input and posts the registration. On success it saves the account data locally
     * and returns to the caller as logged in.
     */
    @Override
    protected void makeSure() {
        String code = ed_new_code.getText().toString().trim();
        String password = ed_new_password.getText().toString().trim();
        // The code must be exactly six characters after trimming. For example, "12345" or
        // "1234567" stops here with a toast.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            DialogUtil.showToast(mContext, "请输入正确的验证码");
            return;
        }
        // The request goes out when needPwd is false, or when ToolsUtil.isPwdSimple returns false
        // for the typed password; in every other case nothing is sent.
        if (!needPwd || !ToolsUtil.isPwdSimple(mContext, password)) {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在注册", true, null);
                pd.setCanceledOnTouchOutside(true);
            }
            // The token is the 32-character MD5 of a fixed prefix, the mobile number and a fixed
            // suffix joined by underscores. It does not depend on the code or the password.
            String token = MD5Util.md5To32("MobileUserRegisterWithValidateCode20200615_" + userName + "_scxuexi");
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("mobile", userName);
            parames.put("password", password);
            parames.put("checkCode", code);
            parames.put("position", position);
            parames.put("pushClient", pushClient);
            parames.put("pushToken", ToolsUtil.getUUID(mContext));
            parames.put("appVesion", ToolsUtil.getVersionName(mContext));
            // loginFrom is "14" when DensityUtil.isPad reports a tablet, and "8" otherwise.
            parames.put("loginFrom", DensityUtil.isPad(mContext) ? "14" : "8");
            parames.put("mobileMode", ToolsUtil.getPhoneType());
            parames.put("token", token);
            // The logged copy leaves out the password, while the request itself still sends it.
            Map<String, String> logParames = new HashMap<String, String>(parames);
            logParames.remove("password");
            PostResquest.LogURL("接口", URL.MobileUserRegisterWithValidateCodeNew, logParames, "通过验证码注册");
            SCApplication.mQueue.add(new PostResquest(parames, Request.Method.POST, URL.MobileUserRegisterWithValidateCodeNew,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                String json = NetUtil.JSONTokener(response);
                                Logger.d(this.getClass().getSimpleName(), "通过验证码注册: json:" + json);
                                UserBean ub = ParserJson.getUserRegisterJson(json);
                                // Success needs a parsed UserBean with run_number equal to 1.
                                // Otherwise the server's errMsg is shown if present, or else the
                                // generic failure text.
                                if (ub == null || ub.getRun_number() != 1) {
                                    if (ub != null && !TextUtils.isEmpty(ub.getErrMsg())) {
                                        DialogUtil.showToast(mContext, ub.getErrMsg());
                                    } else {
                                        DialogUtil.showToast(mContext, "注册失败,请稍后重试");
                                    }
                                } else {
                                    String userKey = ub.getUser_key();
                                    // A reply that reports success but has a null or empty
                                    // user_key is still treated as a failed registration, and
                                    // nothing is saved.
                                    if (userKey == null || "".equals(userKey)) {
                                        DialogUtil.showToast(mContext, "注册失败,请稍后重试");
                                    } else {
                                        // The raw JSON is given to ToolsUtil.checkCoupon before
                                        // any local state changes.
                                        ToolsUtil.checkCoupon(mContext, json);
                                        // 取消游客状态
                                        SharedUtil.setTourist(mContext, false);
                                        // 保存用户名
                                        SharedUtil.setUserName(mContext, userName);
                                        // 保存密码
                                        SharedUtil.setUserPassword(mContext, password);
                                        // 保存登录类型
                                        SharedUtil.setOpenType(mContext, "-1");
                                        // 保存登录信息
                                        SharedUtil.setUserKey(mContext, userKey);
                                        // 保存userId
                                        SharedUtil.setUserId(mContext, ub.getUserId());
                                        SharedUtil.setTkUserId(mContext, ub.getTkUserid());
                                        SharedUtil.setNickName(mContext, ub.getNickName());
                                        SharedUtil.setFriendId(mContext, ub.getFriendId());
                                        SharedUtil.setHeadPic(mContext, ub.getHeadpic());
                                        // 重置状态
                                        Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
                                        // 通知下载列表刷新
                                        mContext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);

                                        // The tk user id is also written to the separate user_info
                                        // preferences file under user_id. apply stores it in the
                                        // background without blocking.
                                        SharedPreferences setting = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = setting.edit();// 获取编辑器
                                        editor.putString("user_id", ub.getTkUserid());
                                        editor.apply();
                                        ToolsUtil.hideSoftKeyboard(mContext, ed_new_code);
                                        DialogUtil.showToast(mContext, "已注册，已自动登录。");
                                        //环信登录
                                        NetUtil.loginHuanxin(mContext);

                                        //完成登录返回
                                        Intent intent = new Intent();
                                        // The newlogin extra together with RESULT_OK tells the
                                        // caller that registration ended with the user signed in.
                                        intent.putExtra("newlogin", true);
                                        mContext.setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogUtil.showToast(mContext, "注册失败,请稍后重试");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PostResquest.showError(mContext);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }));
        }
    }

    /**
     * This key selects the countdown and resend timing that SharedUtil keeps for each number, so
     * registration codes are timed apart from other code types.
     */
    @Override
    protected String getCodeType() {
        return "register";
    }

}
