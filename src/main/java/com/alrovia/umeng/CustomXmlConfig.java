/*
 * Builds the one-key phone login page on the UMVerify helper and carries the login through to the
 * app's own server. configAuthPage registers the custom XML layout with its anonymous and
 * third-party buttons, the page style, a click listener for the agreement checkbox and a token
 * listener, then shows a progress dialog until the first token callback arrives. A successful
 * token goes to AuthLogin, which posts it to the server and, on success, stores the account
 * through SharedUtil and preferences. Exit paths such as a background tap, switching, anonymous or
 * third-party login and most failures call quitLoginPage and then release, which drops the
 * helper's listeners.
 */
package com.alrovia.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alrovia.MainActivity;
import com.alrovia.OneKeyRegisterActivity;
import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.bean.UserBean;
import com.alrovia.net.HttpUtil;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.AnimationTools;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.JsonUtil;
import com.alrovia.util.NetUtil;
import com.alrovia.util.ParserJson;
import com.alrovia.util.PostResquest;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.UMVerifyTools;
import com.alrovia.util.URL;
import com.alrovia.view.MyProgressDialog;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * xml添加自定义控件的一键登录授权页配置（UMAuthRegisterXmlConfig）
 */
public class CustomXmlConfig extends BaseUIConfig {

    /**
     * False until the first WIFI-related token failure. The first such failure only asks the user
     * to retry, and any later one closes the page.
     */
    private boolean isWifiOpen;// 防止多次重复提示wifi开启导致sdk无法正常初始化
    /**
     * True when no friend id was stored when the layout was built. It decides whether the
     * background is hidden, whether anonymous login is shown, and whether success opens
     * MainActivity or returns RESULT_OK.
     */
    private boolean isUserEmpty;// 是否为未注册用户一键登录
    /**
     * Shadows the base class pd. Field initializers run after the super constructor, so mActivity
     * is already set here. showLoadingDialog replaces this instance with the dialog it shows.
     */
    private MyProgressDialog pd = new MyProgressDialog(mActivity);
    /**
     * Root of the inflated custom layout, set in onViewCreated. showToastCheck searches its parent
     * for the SDK's protocol view, and it stays null until the page has been built.
     */
    private View baseView;
    /**
     * Last checkbox state reported with click code 700003.
     */
    private boolean isCheck;
    /**
     * Set once code 600001 arrives; onTokenFailed only shows a failure-reason toast after that.
     */
    private boolean isStartPage;

    public CustomXmlConfig(Activity context, UMVerifyHelper mHelper) {
        super(context, mHelper);
    }

    @Override
    public void configAuthPage() {
        //移除之前添加的自定义控件配置，避免沿用上次的配置
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        // Portrait that follows the sensor, except on API level 26 exactly, where BEHIND is used
        // so the page takes the orientation of the activity beneath it.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        //添加自定义控件，UMAuthRegisterXmlConfig不可与UMAuthRegisterViewConfig同时使用
        mAuthHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_full_port, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        //获取当前用户信息，是否为未注册用户一键登录
                        isUserEmpty = TextUtils.isEmpty(SharedUtil.getFriendId(mActivity));

                        if (isUserEmpty) {
                            //未注册用户进行一键登录的时候不显示背景
                            findViewById(R.id.iv_background).setVisibility(View.GONE);
                        }
                        if (!isUserEmpty) {
                            //已有用户信息时不需要显示"匿名登录"
                            findViewById(R.id.tv_niming).setVisibility(View.GONE);
                        }
                        baseView = view;
                        // Tapping the background closes the page, drops the SDK listeners and also
                        // finishes the host activity, unlike tv_switch, which leaves the activity
                        // open.
                        findViewById(R.id.iv_background).setOnClickListener(v -> {
                            mAuthHelper.quitLoginPage();
                            release();
                            mActivity.finish();
                        });
                        //切换账号登录方式
                        findViewById(R.id.tv_switch).setOnClickListener(v -> {
                            //隐藏1键登录的界面
                            mAuthHelper.quitLoginPage();
                            //释放SDK内部资源
                            release();
                        });

                        //匿名登录方式
                        findViewById(R.id.tv_niming).setOnClickListener(v -> {
                            TouristLogin();
                        });

                        //第三方登录方式
                        //微博登录方式
                        findViewById(R.id.iv_sina).setOnClickListener(v -> {
                            onThirdLogin("sina");
                        });
                        //qq登录方式
                        findViewById(R.id.iv_qq).setOnClickListener(v -> {
                            onThirdLogin("qq");
                        });
                        //微信登录方式
                        findViewById(R.id.iv_weixin).setOnClickListener(v -> {
                            onThirdLogin("weixin");
                        });
                    }
                }).build());
        //UI界面配置
        String mSloganText = "由友盟+提供认证服务";
        // The slogan keeps the generic text unless getCurrentCarrierName returns one of the three
        // known carrier codes. For example, CUCC gives 由中国联通提供认证服务, and any other value keeps the
        // default.
        switch (mAuthHelper.getCurrentCarrierName()) {
            case "CMCC":
                mSloganText = String.format("由%s提供认证服务", "中国移动");
                break;
            case "CUCC":
                mSloganText = String.format("由%s提供认证服务", "中国联通");
                break;
            case "CTCC":
                mSloganText = String.format("由%s提供认证服务", "中国电信");
                break;
        }
        // The vertical offsets set the order of the page: number field at 120, slogan at 150,
        // login button at 190, agreement row at 310. Changing one can make it collide with its
        // neighbour.
        mAuthHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                //导航栏
                .setNavHidden(true)//隐藏导航栏
                //状态栏
                .setLightColor(false)
                .setStatusBarColor(0xffe53737)//状态栏颜色
                //协议详情页导航栏
                .setWebNavColor(Color.WHITE)
                .setWebNavTextColor(0xff333333)
                .setWebNavTextSizeDp(20)
                .setWebNavReturnImgPath("forward_black")
                //Logo相关
                .setLogoHidden(true)//隐藏logo
                //切换账号
                .setSwitchAccHidden(true)//隐藏切换账号
                //隐私条款
                .setAppPrivacyColor(0xff999999, 0xff5c85ad)//协议字体颜色
                .setPrivacyOffsetY(310)
                .setPrivacyState(false)//默认不勾选协议栏
                .setUncheckedImgPath("item_selector_buy_n")
                .setCheckedImgPath("item_selector_buy_y")
                //服务条款
                .setAppPrivacyOne("《用户注册协议》", URL.BaseInterface_XueXi_Short + "/regxieyi")
                .setAppPrivacyTwo("《隐私协议》", URL.BaseInterface_XueXi_Short + "/yinsixy")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogBtnToastHidden(true)//隐藏登录按钮的Toast
                //手机号码字段
                .setNumberSizeDp(20)
                .setNumberColor(Color.BLACK)
                .setNumFieldOffsetY(120)
                //一键登录按钮
                .setLogBtnOffsetY(190)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextSizeDp(20)//一键登录按钮的字体尺寸
                .setLogBtnBackgroundPath("login_btn_gradient")//一键登录按钮的背景
                //slogan
                .setSloganTextSizeDp(14)
                .setSloganOffsetY(150)
                .setSloganText(mSloganText)
                //授权页背景与切换动画
                .setPageBackgroundPath("login_page_background")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setScreenOrientation(screenOrientation)
                .create());
        //回调
        mAuthHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                // A malformed jsonString or a missing isChecked key throws a JSONException, which
                // is printed, and that click is then ignored.
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    switch (code) {
                        // For code 700002, a false isChecked triggers the shake or toast prompt
                        // from showToastCheck. Codes other than 700002 and 700003 are ignored.
                        case "700002":
                            //未勾选协议时提示
                            if (!jsonObj.getBoolean("isChecked")) {
                                showToastCheck();
                            }
                            break;
                        case "700003":
                            isCheck = jsonObj.getBoolean("isChecked");//记录协议勾选状态
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // The SDK's own loading indicator is hidden and the app dialog is shown instead. Both
        // token callbacks hide the dialog first, so it stays up only until the first result
        // arrives.
        mAuthHelper.hideLoginLoading();
        showLoadingDialog("正在初始化一键登录服务，请稍后...");
        mAuthHelper.setAuthListener(new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(final String s) {
                // The result is handled on the UI thread because it touches dialogs, toasts and
                // the activity.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoadingDialog();
                            UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                            // Codes other than the two handled here leave the page as it is, with
                            // the dialog already hidden.
                            switch (tokenRet.getCode()) {
                                case "600001":
                                    //标记授权页已启动
                                    isStartPage = true;
                                    break;
                                case "600000":
                                    //获取token成功，进行一键登录
                                    String token = tokenRet.getToken();
                                    // The verifyId is read at token time and sent to the server
                                    // together with the token.
                                    String verifyId = mAuthHelper.getVerifyId(mActivity);
                                    AuthLogin(token, verifyId);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onTokenFailed(String s) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hideLoadingDialog();
                            // A failure message containing WIFI while the device is on Wi-Fi is
                            // handled separately. The first time (isWifiOpen false) it gives only
                            // a retry toast. Later times add quitLoginPage and release. The flag
                            // is then set either way, and the method returns before the generic
                            // handling below.
                            if (s.contains("WIFI") && HttpUtil.isWifi(mActivity)) {
                                mAuthHelper.hideLoginLoading();
                                //WIFI下初始化，需要关闭WIFI切换到流量才可初始化成功
                                if (isWifiOpen) {
                                    DialogUtil.showToast(mActivity, "WIFI下初始化失败,请关闭WIFI后再使用一键登录");
                                    mAuthHelper.quitLoginPage();
                                    release();
                                } else {
                                    DialogUtil.showToast(mActivity, "WIFI下初始化较慢,请重新点击一键登录");
                                }
                                isWifiOpen = true;
                                return;
                            }
                            //授权页已启动且一键登录可用时，提示失败原因（用户主动取消除外）
                            if (isStartPage) {
                                if (UMVerifyTools.isAvailable() == 1) {//是否可以使用一键登录
                                    if (!s.contains("用户取消登录")) {
                                        JSONObject json = JsonUtil.getJsonObject(s);
                                        String code = JsonUtil.getObjValue(json, "code", "");
                                        String msg = JsonUtil.getObjValue(json, "msg", "");
                                        // Message and code are joined with no separator, so msg
                                        // "timeout" and code "123" give "timeout123"; an empty msg
                                        // leaves only the code.
                                        code = !TextUtils.isEmpty(msg) ? msg + code : code;
                                        DialogUtil.showToast(mActivity, "一键登录失败，请使用账号密码登录\n" + code);
                                    }
                                }
                            }
                            // Every non-WIFI failure ends here by closing the page and releasing
                            // the helper.
                            mAuthHelper.hideLoginLoading();
                            mAuthHelper.quitLoginPage();
                            //释放sdk
                            release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //没有勾选协议时候的动画
    private void showToastCheck() {
        try {
            View view;
            // The protocol view belongs to the SDK page rather than the custom layout, so it is
            // looked up in baseView's parent. If baseView is still null, the exception is caught
            // and the code falls through to the plain toast, as it does when the view is missing.
            if (baseView.getParent() instanceof ViewGroup) {
                view = ((ViewGroup) baseView.getParent()).findViewById(R.id.authsdk_protocol_view);
                if (view != null) {
                    // Shakes the agreement row; returning here skips the fallback toast.
                    AnimationTools.startAnima_Shake(view, 30f, 2, 300);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogUtil.showToast(mActivity, "请先阅读并同意服务条款");
    }

    // 一键登录
    private void AuthLogin(String token, String verifyId) {
        // The request body holds the device model, the ToolsUtil.getUUID value as pushToken, the
        // version name, a loginFrom value chosen by DensityUtil.isPad, and the SDK token with its
        // verifyId. isIos is added only when ToolsUtil.isDebug is true.
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobileMode", ToolsUtil.getPhoneType());
        map.put("pushToken", ToolsUtil.getUUID(mActivity));
        map.put("appVersion", ToolsUtil.getVersionName(mActivity));
        map.put("loginFrom", DensityUtil.isPad(mActivity) ? "14" : "8");
        map.put("token", token);
        map.put("verifyId", verifyId);
        if (ToolsUtil.isDebug(mContext)) {
            map.put("isIos", "2");
        }
        PostResquest.LogURL("接口", URL.MobileOneKeyLogin, map, "一键注册/登录");
        PostResquest loginreq = new PostResquest(map, Request.Method.POST, URL.MobileOneKeyLogin, new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                try {
                    // The body after NetUtil.JSONTokener feeds both the user parser and the errMsg
                    // lookup further down.
                    String string = NetUtil.JSONTokener(str);
                    UserBean ubean = ParserJson.userselfParser(string);
                    // 一键登录关闭动画
                    mAuthHelper.hideLoginLoading();
                    // 登录成功后保存用户信息并关闭授权页
                    if (ubean != null && ubean.getRun_number() == 1) {
                        // Success needs a parsed bean with run_number 1 and a non-empty user key;
                        // any other case falls through to the errMsg toast below.
                        String userKey = ubean.getUser_key();
                        if (!TextUtils.isEmpty(userKey)) {
                            ToolsUtil.checkCoupon(mActivity, string);//检查优惠券
                            SharedUtil.setTourist(mActivity, false);
                            JSONObject account_json = JsonUtil.getJsonObject(string, "account");
                            String mobile = JsonUtil.getObjValue(account_json, "mobile", "");
                            // The stored user name is the mobile number from the account object,
                            // not the nickname.
                            SharedUtil.setUserName(mActivity, mobile);
                            SharedUtil.setOpenType(mActivity, "3");
                            SharedUtil.setUserKey(mActivity, userKey);
                            SharedUtil.setUserId(mActivity, ubean.getUserId());
                            SharedUtil.setTkUserId(mActivity, ubean.getTkUserid());
                            SharedUtil.setNickName(mActivity, ubean.getNickName());
                            SharedUtil.setFriendId(mActivity, ubean.getFriendId());
                            SharedUtil.setHeadPic(mActivity, ubean.getHeadpic());
                            Constants.DOWNLOADFRAGMENT_REQUESTMYTIKU = false;
                            mActivity.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);//刷新下载页
                            // The tkUserid is also written to the user_info preferences using
                            // commit, which writes synchronously before navigation starts.
                            SharedPreferences sp = mActivity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            //存入
                            editor.putString("user_id", ubean.getTkUserid());
                            editor.commit();
                            NetUtil.loginHuanxin(mActivity);//登录环信
                            ToolsUtil.checkAccountCancel(mActivity);//检查账号是否注销
                            mAuthHelper.quitLoginPage();
                            release();
                            // New users (no friend id when the layout was built) are sent to
                            // MainActivity without finishing this activity. Existing users return
                            // RESULT_OK to the caller, and this activity finishes.
                            if (isUserEmpty) {
                                Intent i = new Intent();
                                i.setClass(mActivity, MainActivity.class);
                                mActivity.startActivity(i);
                            } else {
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            }
                            DialogUtil.showToast(mActivity, "一键登录成功！");
                            return;
                        }
                    }
                    // Reached for a null bean, a run_number other than 1 or an empty user key. The
                    // body's errMsg is shown, or the generic text when it is absent.
                    JSONObject json = JsonUtil.getJsonObject(string);
                    String errMsg = JsonUtil.getObjValue(json, "errMsg", "一键登录失败，请使用账号密码登录");
                    DialogUtil.showToast(mActivity, errMsg);
                    // 登录失败，关闭授权页
                    mAuthHelper.hideLoginLoading();
                    mAuthHelper.quitLoginPage();
                    //释放sdk
                    release();
                } catch (Exception e) {
                    // An exception here is only printed. Steps that already ran stay in effect,
                    // and this handler does not close the page.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 一键登录关闭动画
                mAuthHelper.hideLoginLoading();
                // 请求失败，关闭授权页
                mAuthHelper.quitLoginPage();
                //释放sdk
                release();
                // A network error gets the same close-and-release as a rejected login, then
                // PostResquest.showError reports it.
                PostResquest.showError(mActivity);
            }
        });
        // The request runs only once it is queued on the shared SCApplication queue; results
        // return through the two listeners above.
        SCApplication.mQueue.add(loginreq);
    }

    /**
     * 匿名登录方式
     */
    private void TouristLogin() {
        // The page is closed and the helper released before the cast. If the host is not a
        // OneKeyRegisterActivity, the ClassCastException is printed after the page is already
        // gone.
        try {
            //隐藏1键登录的界面
            mAuthHelper.quitLoginPage();
            //释放SDK内部资源
            release();
            //通知当前界面切换登录方式
            ((OneKeyRegisterActivity) mActivity).onChange("TouristLogin");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信，QQ，微博登录方式
     */
    private void onThirdLogin(String type) {
        // Same order as TouristLogin. The activity receives onThirdLogin_ plus the type, for
        // example onThirdLogin_weixin for the WeChat button.
        try {
            //隐藏1键登录的界面
            mAuthHelper.quitLoginPage();
            //释放SDK内部资源
            release();
            //通知当前界面切换登录方式
            ((OneKeyRegisterActivity) mActivity).onChange("onThirdLogin_" + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoadingDialog(String msg) {
        try {
            // Opens a dialog only when the current one is not showing. The new dialog replaces pd,
            // so hideLoadingDialog dismisses the latest one. Once pd is null, no dialog is shown
            // again.
            if (pd != null && !pd.isShowing()) {
                pd = MyProgressDialog.show(mActivity, msg, true, null);
                pd.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingDialog() {
        try {
            // Dismiss is attempted even when the dialog is not showing; any exception is printed
            // and otherwise ignored.
            if (pd != null) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
