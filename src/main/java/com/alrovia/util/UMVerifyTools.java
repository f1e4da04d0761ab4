/*
 * Wraps the Umeng one-tap number verification SDK. sdkInit initialises UMConfigure with the
 * build-dependent app key and then calls checkEnvAvailable. That check's listener stores the
 * outcome in the static sdkAvailable flag and broadcasts a change on a MyContentProvider URI so
 * observers can refresh. goLogin and preLogin do nothing useful unless the flag is 1, so sdkInit
 * must have run and its check must have reported success first. goLogin configures the custom
 * authorization page through BaseUIConfig and then requests a login token with a 30000 ms timeout.
 */
package com.alrovia.util;

import android.app.Activity;
import android.content.Context;

import com.alrovia.SCApplication;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.umeng.BaseUIConfig;
import com.alrovia.umeng.Constant;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;

public class UMVerifyTools {
    /**
     * Both key fields are chosen once, when the class loads, using ToolsUtil.isDebug on
     * SCApplication.appcontext as it is at that moment.
     */
    public static String appKey = ToolsUtil.isDebug(SCApplication.appcontext)?"YOUR_DEBUG_APP_KEY":"YOUR_RELEASE_APP_KEY";
    public static String appSecret = ToolsUtil.isDebug(SCApplication.appcontext)?"YOUR_DEBUG_AUTH_SDK_SECRET":"YOUR_RELEASE_AUTH_SDK_SECRET";
    private static int sdkAvailable = 0;
    //1 可离线一键登录 0 不可离线一键登录 -1不可使用

    public static int isAvailable(){
        return sdkAvailable;
    }
    //sdk初始化
    public static void sdkInit(){
        try {
            UMConfigure.init(SCApplication.appcontext, appKey, "Umeng",
                    UMConfigure.DEVICE_TYPE_PHONE, null);
            //检查当前设备是否支持号码认证
            checkEnvAvailable(SCApplication.appcontext);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //预取号
    private static void preLogin(final UMVerifyHelper mPnsHelper){
        // Calls accelerateLoginPage with a 30000 ms timeout; its results are only logged and never
        // change sdkAvailable.
        if (sdkAvailable != 1){//当前设备不支持
            return ;
        }
        try {
        mPnsHelper.accelerateLoginPage(30000, new UMPreLoginResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                Logger.e("","预取号成功: " + s);
            }
            @Override
            public void onTokenFailed(String s, String s1) {
                Logger.e("","预取号失败：, " + s1);
            }
        });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //发起授权登录
    public static void goLogin(Activity activity){
        // While the check has not answered (0) or has failed (-1), the user is sent to
        // account-and-password login with a toast.
        if (sdkAvailable != 1){
            DialogUtil.showToast(activity,"一键登录不可用，请使用账号密码登录");
            return ;
        }
        try {
        UMTokenResultListener umTokenResultListener = new UMTokenResultListener() {

            @Override
            public void onTokenSuccess(String s) {
                "600001".equals(UMTokenRet.fromJson(s).getCode());//授权页面拉起成功
            }

            @Override
            public void onTokenFailed(String s) {
            }
        };
            UMVerifyHelper mPnsHelper = UMVerifyHelper.getInstance(activity,
                    umTokenResultListener);
            // Sets the secret, configures the authorization page and then requests the token, all
            // on the same helper instance.
            mPnsHelper.setAuthSDKInfo(appSecret);
            //拉起授权页
            BaseUIConfig.init(Constant.UI_TYPE.CUSTOM_XML, activity,mPnsHelper).configAuthPage();
            mPnsHelper.getLoginToken(activity,30000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //检查当前设备是否支持号码认证
    public static void checkEnvAvailable(Context mContext){
        //可以直接通过getInstance获取实例
        try {
        UMTokenResultListener mTokenListener = new UMTokenResultListener() {//授权结果回调
            @Override
            public void onTokenSuccess(String ret) {
                // Observers of sc_um_sdk_change learn of the new value through notifyChange and
                // then read it via isAvailable.
                sdkAvailable = 1;
                SCApplication.appcontext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_um_sdk_change"), null);
            }

            @Override
            public void onTokenFailed(String ret) {
                sdkAvailable = -1;
                SCApplication.appcontext.getContentResolver().notifyChange(MyContentProvider.getUri("sc_um_sdk_change"), null);
            }
        };
            UMVerifyHelper mPnsHelper = UMVerifyHelper.getInstance(mContext, mTokenListener);
            mPnsHelper.setLoggerEnable(false);//关闭SDK日志
            mPnsHelper.setAuthSDKInfo(appSecret);
            mPnsHelper.checkEnvAvailable(UMVerifyHelper.SERVICE_TYPE_LOGIN);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
