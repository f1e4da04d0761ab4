/*
 * Completes a third-party sign-in by binding a mobile number, filling in the hooks of
 * BasePasswordActivity: the title, the code type "bind", sending an SMS code, and the final
 * submit. It works on the inherited userName and needPwd, and onCreate reads the other extras the
 * requests need. An SMS code can be asked for in two ways: quickValidate sends a JSON body through
 * RSAResquest, and getCodeMsg sends a picture-answer code. Both are throttled by
 * SharedUtil.canGetCode, and both start the countdown on success. makeSure posts the code and
 * account details; on success it stores the returned user in SharedUtil and opens MainActivity.
 */
package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.alrovia.bean.UserBean;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.BaseKeyValue;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.RSAResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class OtherBindAccount extends BasePasswordActivity {
    /**
     * Extras from the previous screen, sent unchanged in the requests below; any missing extra is
     * null.
     */
    private String openId,NKname,position,pushClient,openType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the ones OterRegisterActivity puts, including openId in camel case.
        openId = this.getIntent().getStringExtra("openId");
        NKname = this.getIntent().getStringExtra("NKname");
        openType = this.getIntent().getStringExtra("openType");
        position = this.getIntent().getStringExtra("position");
        pushClient = this.getIntent().getStringExtra("pushClient");
    }

    @Override
    protected void quickValidate() {
        // A code is sent only when canGetCode returns at least 120 for this code type and number;
        // otherwise no request is made, and initCountDown resumes the countdown for the same type.
        if (SharedUtil.canGetCode(mContext, getCodeType(), userName)
                >= 120) {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在发送短信验证码...", true, null);
                pd.setCanceledOnTouchOutside(true);
            }
            // The body holds a fixed msgCode plus the number and openId, and RSAResquest posts it
            // as a JSONObject, unlike the form-style params used elsewhere.
            JSONObject buildDefault = JsonUtil.initJSONObject(
                    new BaseKeyValue("msgCode",
                            "GeneralOpenValidateCode20200615"),
                    new BaseKeyValue("mobile", userName),
                    new BaseKeyValue("openId", openId));
            RSAResquest StringRequest = new RSAResquest(Method.POST, URL.QuickValidate, buildDefault
                    , new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    try {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        JSONObject json = JsonUtil.getJsonObject(arg0);
                        // getObjValue falls back to -1 when result is missing, so such a response
                        // goes to the default branch instead of throwing.
                        int result = JsonUtil.getObjValue(json,"result",-1);

                        switch (result) {
                            // Result 9 is handed to showAlertCodeMsg(false) with no countdown
                            // started and no send time stored.
                            case 9:
                                showAlertCodeMsg(false);
                                break;
                            case 1:
                                // The send time is stored before the countdown starts, so the next
                                // canGetCode check for "bind" and this number sees the new time.
                                SharedUtil.setCodeTime(
                                        mContext, getCodeType(), userName);
                                DialogUtil.showToast(
                                        mContext,
                                        "短信验证码已发送到您的手机" + userName);
                                initCountDown(getCodeType());
                                break;
                            default:
                                // The server's errMsg is shown when present; otherwise the generic
                                // retry message is used.
                                String errMsg = JsonUtil.getObjValue(json,"errMsg","获取验证码失败，请稍后重试");
                                DialogUtil.showToast(mContext, errMsg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // On a network failure no send time is recorded, so the throttle check still
                    // passes and the user can retry at once.
                    PostResquest.showError(mContext);
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });
            SCApplication.mQueue.add(StringRequest);
        } else {
            initCountDown(getCodeType());
        }
    }

    @Override
    protected void setTopView(TextView tv_top_title) {
        // Hides the change-user link and relabels the confirm button for binding.
        tv_top_title.setText("绑定手机号");
        findViewById(R.id.tv_change_user).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.sure)).setText("绑定手机号并登录");
    }

    @Override
    protected void getCodeMsg(String code) {
        // An empty picture answer is rejected before the throttle check, so no request is sent and
        // no countdown starts.
        if (TextUtils.isEmpty(code)) {
            DialogUtil.showToast(mContext, "请输入正确的答案");
            return;
        }
        if (SharedUtil.canGetCode(mContext, getCodeType(), userName)
                >= 120) {
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在发送短信验证码...", true, null);
                pd.setCanceledOnTouchOutside(true);
            }
            // The device id from ToolsUtil.getUUID is the same call makeSure later uses for
            // pushToken.
            String equipmentId = ToolsUtil.getUUID(mContext);
            Map<String, String> params = new HashMap<>();
            params.put("openId", openId);
            params.put("mobile", userName);
            // The picture answer is sent under the field name yanzhengma.
            params.put("yanzhengma", code);
            params.put("equipmentId", equipmentId);
            PostResquest.LogURL("接口", URL.GeneralOpenValidateCodeNew, params, "获取短信验证码");
            PostResquest StringRequest = new PostResquest(params, Method.POST,
                    URL.GeneralOpenValidateCodeNew, new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    try {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        String JSONTokener = NetUtil.JSONTokener(arg0);
                        JSONObject json = new JSONObject(JSONTokener);
                        // Unlike quickValidate, a missing result here throws into the catch, which
                        // shows the generic retry message.
                        int result = json.getInt("result");
                        switch (result) {
                            case 1:
                                SharedUtil.setCodeTime(
                                        mContext, getCodeType(), userName);
                                DialogUtil.showToast(
                                        mContext,
                                        "短信验证码已发送到您的手机"
                                                + userName);
                                initCountDown(getCodeType());
                                break;
                            default:
                                // With an errMsg the message is shown and getCodeImage is called,
                                // so the next attempt needs a fresh picture answer; without one,
                                // only the generic message is shown.
                                if (json.has("errMsg")) {
                                    DialogUtil.showToast(mContext, json.get("errMsg") + "");
                                    getCodeImage();
                                } else {
                                    DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtil.showToast(mContext, "获取验证码失败，请稍后重试");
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
            });
            SCApplication.mQueue.add(StringRequest);
        } else {
            initCountDown(getCodeType());
        }
    }

    @Override
    protected void makeSure() {
        String code = ed_new_code.getText().toString().trim();
        String pwd = ed_new_password.getText().toString().trim();
        // The SMS code must be exactly six characters after trimming; for example, "12345" or
        // "1234567" is rejected here and no request is sent.
        if (TextUtils.isEmpty(code) ||
                code.length()!=6) {
            DialogUtil.showToast(mContext,"请输入正确的验证码");
        }else if(!needPwd||!ToolsUtil.isPwdSimple(mContext,pwd)){
            if (pd != null && !pd.isShowing()) {
                pd = pd.show(mContext, "正在绑定账号", true, null);
                pd.setCanceledOnTouchOutside(true);
            }
            Map<String, String> params = new HashMap<>();
            params.put("openId", openId);
            params.put("mobile", userName);
            params.put("checkCode", code);
            params.put("password", pwd);
            params.put("openType", openType);
            params.put("nickName", NKname);
            params.put("position", position);
            params.put("pushClient", pushClient);
            // loginFrom is "14" on devices that DensityUtil.isPad reports as tablets and "8"
            // otherwise.
            params.put("loginFrom", DensityUtil.isPad(mContext)?"14":"8");
            List<NameValuePair> parms = ToolsUtil.getPublicParams(mContext);
            // Reads the seventh entry of the public params list by position, so this depends on
            // the order ToolsUtil.getPublicParams builds.
            params.put("mobileMode", parms.get(6).getValue());
            params.put("pushToken", ToolsUtil.getUUID(mContext));
            params.put("appVesion", ToolsUtil.getVersionName(mContext));
            PostResquest.LogURL("接口", URL.MobileOpenLoginWithValidateCodeNew, params, "绑定第三方账号");
            PostResquest StringRequest = new PostResquest(params, Method.POST,
                    URL.MobileOpenLoginWithValidateCodeNew, new Listener<String>() {
                @Override
                public void onResponse(String arg0) {
                    try {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        String JSONTokener = NetUtil.JSONTokener(arg0);
                        JSONObject json = new JSONObject(JSONTokener);
                        int result = json.getInt("result");
                        switch (result) {
                            case 1:
                                // ParserJson reads the already-tokenised string, the same text
                                // that produced json above.
                                UserBean userBean = ParserJson
                                        .userOtherParser(JSONTokener);
                                // isFriendNull must be read before setFriendId below overwrites
                                // the stored friend id, because it records whether a friend id
                                // existed before this login.
                                boolean isFriendNull = TextUtils.isEmpty(SharedUtil.getFriendId(mContext));
                                SharedUtil.setTourist(mContext,false);
                                SharedUtil.setOpenType(mContext,openType);
                                SharedUtil.setOpenId(mContext,openId);
                                SharedUtil.setUserKey(mContext,userBean.getUser_key());
                                SharedUtil.setUserId(mContext,userBean.getUserId());
                                SharedUtil.setTkUserId(mContext,userBean.getTkUserid());
                                SharedUtil.setNickName(mContext,userBean.getNickName());
                                SharedUtil.setFriendId(mContext,userBean.getFriendId());
                                SharedUtil.setHeadPic(mContext,userBean.getHeadpic());
                                SharedUtil.setUserName(mContext,userBean.getMobile());
                                // The download flag is reset, and observers of the sc_new_download
                                // URI are notified once the new user data is stored.
                                Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
                                ((Activity)mContext).getContentResolver().notifyChange(
                                        MyContentProvider.getUri("sc_new_download"), null);
                                // The tk user id is also written to the "user_info" preferences;
                                // commit writes synchronously, so the value is saved before
                                // MainActivity starts.
                                SharedPreferences sp = mContext.getSharedPreferences(
                                        "user_info", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("user_id", userBean.getTkUserid());
                                editor.commit();

                                DialogUtil.showToast(mContext, "已登录，欢迎回来！");
                                ToolsUtil.hideSoftKeyboard(mContext,ed_new_code);
                                NetUtil.loginHuanxin(mContext);
                                Intent intentLogin = new Intent(
                                        mContext,
                                        MainActivity.class);
                                // When a friend id was stored before this login,
                                // MainActivity.tempTab is set to 4; this has to happen before
                                // startActivity.
                                if (!isFriendNull) {
                                    MainActivity.tempTab = 4;
                                }
                                startActivity(intentLogin);
                                // finish removes this screen after MainActivity is started, so
                                // Back from MainActivity does not return to the bind form.
                                finish();

                                break;
                            default:
                                // As in getCodeMsg, a server errMsg also refreshes the picture via
                                // getCodeImage, and otherwise a generic bind-failure message is
                                // shown.
                                if (json.has("errMsg")) {
                                    DialogUtil.showToast(mContext, json.get("errMsg") + "");
                                    getCodeImage();
                                } else {
                                    DialogUtil.showToast(mContext, "绑定失败，请稍后重试");
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtil.showToast(mContext, "绑定失败，请稍后重试");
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
            });
            SCApplication.mQueue.add(StringRequest);
        }
    }

    @Override
    protected String getCodeType() {
        // "bind" keys both the throttle times in SharedUtil and the countdown, keeping them
        // separate from other code types.
        return "bind";
    }
}
