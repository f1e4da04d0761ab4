/*
 * Shared base for the one-key-login auth page configurations. The static init factory picks a
 * concrete config by UI type. The constructor keeps the activity, its application context and the
 * SDK helper. release detaches the listeners and custom-view configs from that helper.
 */
package com.alrovia.umeng;

import android.app.Activity;
import android.content.Context;

import com.alrovia.view.MyProgressDialog;
import com.umeng.umverify.UMVerifyHelper;

public abstract class BaseUIConfig implements AuthPageConfig {
    public Context mContext;
    public Activity mActivity;
    public UMVerifyHelper mAuthHelper;
    public int mScreenHeightDp;
    public int mScreenWidthDp;
    public MyProgressDialog pd;

    /**
     * 初始化UI界面配置
     *
     * @param type    UI类型
     * @param context 上下文
     * @param mHelper 一键登录的helper
     * @return 对应类型的授权页配置，不支持的类型返回null
     */
    public static AuthPageConfig init(Constant.UI_TYPE type, Activity context, UMVerifyHelper mHelper) {
        switch (type) {
            case CUSTOM_XML:
                return new CustomXmlConfig(context, mHelper);
            case CUSTOM_XML_2:
                return new CustomXmlConfig_2(context, mHelper);
        }
        // Any UI type other than the two XML variants yields null, so callers must check the
        // result before calling configAuthPage.
        return null;
    }

    public BaseUIConfig(Activity context, UMVerifyHelper mHelper) {
        mActivity = context;
        mContext = context.getApplicationContext();
        mAuthHelper = mHelper;
    }

    @Override
    public void release() {
        mAuthHelper.setAuthListener(null);
        mAuthHelper.setUIClickListener(null);
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removeAuthRegisterXmlConfig();
    }

    @Override
    public void onResume() {
    }
}
