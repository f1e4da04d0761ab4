/*
 * Builds the one-tap login authorization page for UMVerifyHelper. configAuthPage replaces any
 * registered XML layout with custom_full_port and wires that layout's buttons. It then picks a
 * carrier-specific slogan, applies a UMAuthUIConfig with colours, offsets, privacy links and
 * orientation, and installs a listener for the SDK's own controls. The helper and host activity
 * reach BaseUIConfig through the constructor. configAuthPage has to run before a login token is
 * requested, so the page opens with this layout and styling.
 */
package com.alrovia.umeng;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.alrovia.R;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.URL;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONObject;

public class CustomXmlConfig_2 extends BaseUIConfig {
    public CustomXmlConfig_2(Activity activity, UMVerifyHelper mAuthHelper) {
        super(activity, mAuthHelper);
    }

    @Override
    public void configAuthPage() {
        // Clearing earlier XML and view registrations first leaves only the layout added below on
        // the helper; otherwise a layout from an earlier call or another config could stay
        // registered alongside it.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        // Android 8.0 (API 26) alone gets SCREEN_ORIENTATION_BEHIND, which follows the activity
        // beneath; every other level uses sensor portrait, allowing upright or upside-down
        // portrait only.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        mAuthHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder().setLayout(R.layout.custom_full_port, new UMAbstractPnsViewDelegate() {
            @Override
            public void onViewCreated(View view) {
                // Exactly one of the two entry points stays visible: with no stored friend id the
                // background image is hidden and tv_niming kept, and with a friend id tv_niming is
                // hidden instead.
                if (TextUtils.isEmpty(SharedUtil.getFriendId(mActivity)))
                    findViewById(R.id.iv_background).setVisibility(View.GONE);
                else
                    findViewById(R.id.tv_niming).setVisibility(View.GONE);
                // Closing takes three steps in this order: dismiss the SDK login page, release
                // what the config holds, then finish the host activity.
                findViewById(R.id.iv_background).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mAuthHelper.quitLoginPage();
                        release();
                        mActivity.finish();
                    }
                });
                // The switch control closes the page exactly like the background image; the SDK's
                // own switch link is hidden below by setSwitchAccHidden, so this is the only
                // switch on the page.
                findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAuthHelper.quitLoginPage();
                        release();
                        mActivity.finish();
                    }
                });
                findViewById(R.id.tv_niming).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TouristLogin();
                    }
                });
                findViewById(R.id.iv_sina).setOnClickListener(new View.OnClickListener() {          // 导入的布局里有按钮的话
                    @Override
                    public void onClick(View v) {
                        // Each third-party button passes its own fixed platform key to
                        // onThirdLogin.
                        onThirdLogin("sina");
                    }
                });
                findViewById(R.id.iv_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onThirdLogin("qq");
                    }
                });
                findViewById(R.id.iv_weixin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onThirdLogin("weixin");
                    }
                });
            }
        }).build());
        // The slogan keeps its default text unless the carrier name matches one of the three codes
        // below; any other name leaves it unchanged.
        String operatorType = mAuthHelper.getCurrentCarrierName();
        String slogan = "由友盟+提供认证服务";
        switch (operatorType) {
            case "CMCC":
                slogan = String.format("由%s提供认证服务", "中国移动");
                break;
            case "CUCC":
                slogan = String.format("由%s提供认证服务", "中国联通");
                break;
            case "CTCC":
                slogan = String.format("由%s提供认证服务", "中国电信");
                break;
        }
        // Vertical offsets stack the number at 120, the slogan at 150, the login button at 190 and
        // the privacy block at 310, so moving one can make it overlap its neighbours. The
        // agreement box starts unchecked and the login button's own toast is hidden, so the click
        // listener below supplies the message instead.
        mAuthHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSwitchAccHidden(true)
                .setPrivacyState(false)
                .setLightColor(false)
                .setStatusBarColor(0xffE53737)
                .setWebNavColor(0xffffffff)
                .setWebNavTextColor(0xff333333)
                .setWebNavTextSizeDp(20)
                .setWebNavReturnImgPath("forward_black")
                .setNumberSizeDp(20)
                .setNumberColor(0xff000000)
                .setNumFieldOffsetY(120)
                .setSloganText(slogan)
                .setSloganOffsetY(150)
                .setSloganTextSizeDp(14)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("login_page_background")
                .setLogBtnToastHidden(true)
                .setLogBtnBackgroundPath("login_btn_gradient")
                .setLogBtnTextSizeDp(20)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnOffsetY(190)
                .setAppPrivacyOne("《用户注册协议》", URL.BaseInterface_XueXi_Short+"/regxieyi")
                .setAppPrivacyTwo("《隐私协议》", URL.BaseInterface_XueXi_Short+"/yinsixy")
                .setAppPrivacyColor(0xff999999, 0xff5C85AD)
                .setPrivacyOffsetY(310)
                .setUncheckedImgPath("item_selector_buy_n")
                .setCheckedImgPath("item_selector_buy_y")
                .setPrivacyState(false)
                .setScreenOrientation(screenOrientation)
                .create());
        // The SDK reports taps on its built-in controls as a code plus a JSON payload. Only code
        // 700002 acts: it reads isChecked and shows a toast when the agreement box is unticked. A
        // malformed payload or a missing isChecked key throws, and the catch prints it, so that
        // tap is ignored.
        mAuthHelper.setUIClickListener(new UMAuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    switch (code) {
                        case "700000":
                            break;
                        case "700001":
                            break;
                        case "700002":
                            // 未勾选协议时提示
                            if (!jsonObj.getBoolean("isChecked")) {
                                DialogUtil.showToast(mActivity, "请先阅读并同意服务条款");
                            }
                            break;
                        case "700003":
                            jsonObj.getBoolean("isChecked");
                            break;
                        case "700004":
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onThirdLogin(String platform) {

    }

    private void TouristLogin() {

    }
}
