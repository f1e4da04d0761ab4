/*
 * Runs a runtime permission request inside an activity of its own. request stores the callback in
 * a static field and starts this activity with the permission array as an extra. onCreate asks the
 * system for those permissions, or reports a grant straight away below Android 6.0. The result is
 * sorted into granted, retryable and permanently denied permissions, the stored callback is told
 * the outcome, and the activity finishes. Because the callback is static, a second request made
 * before the first one finishes replaces the first callback.
 */
package com.alrovia.permisson;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class PermissionActivity extends Activity {

    /**
     * Results carrying any other request code are ignored, and in that case the activity does not
     * finish.
     */
    private static final int RC_REQUEST_PERMISSION = 100;		//Activity向系统请求权限请求码
    public static final String KEY_PERMISSIONS = "permissions"; //传参关键字=权限
    /**
     * Held statically because a callback object cannot travel inside the Intent; each request
     * overwrites it.
     */
    private static PermissionCallback CALLBACK;					//获取权限后候调

    /**
     * 获取权限操作
     * @param context 上下文
     * @param permissions 权限数组
     * @param callback 回调
     */
    public static void request(Context context, String[] permissions, PermissionCallback callback) {
        // FLAG_ACTIVITY_NEW_TASK allows the caller's context to be a non-activity context. If
        // starting the activity throws, the error is printed and CALLBACK stays set, but no result
        // ever arrives.
        try {
            //处理回调
            CALLBACK = callback;
            //创建意图：激活当前PermissionActivity
            Intent intent = new Intent(context, PermissionActivity.class);
            //朝intent传入权限参数
            intent.putExtra(KEY_PERMISSIONS, permissions);
            //设置activity栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //启动
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //数据为空，直接返回
            if(!getIntent().hasExtra(KEY_PERMISSIONS))
                return;
            //拿到intent传过来的权限数组
            String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
            // Below Android 6.0 permissions are granted at install time, so the grant is reported
            // and the activity closes immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //6.0以上动态申请权限,
                requestPermissions(permissions, RC_REQUEST_PERMISSION);
            } else {
                //6.0以下版本默认允许访问,并回收本页面
                if (CALLBACK != null)
                    CALLBACK.onPermissionGranted();
                //结束当前页面
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode != RC_REQUEST_PERMISSION) {
            return;
        }

        try {
            // The rationale flag is read after the user has answered. For a refused permission,
            // true means the system will ask again, while false means it will not prompt again.
            boolean[] rationales = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                rationales[i] = shouldShowRequestPermissionRationale(permissions[i]);
            }
            //处理结果
            this.onRequestPermissionsResult(permissions, grantResults, rationales);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void onRequestPermissionsResult(String[] permissions, int[] grantResults, boolean[] rationales) {
        try {
            // Example: two permissions with results {granted, denied} and rationales {-, true}
            // give grantedCount 1 and retryPermissions holding the second one, so
            // onPermissionReject(empty, [second]) is called.
            int permissionCount = permissions.length;
            int grantedCount = 0;
            ArrayList<String> deniedPermissions = new ArrayList<>();
            ArrayList<String> retryPermissions = new ArrayList<>();
            //遍历 所有请求的权限
            for(int i = 0; i < permissionCount; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //没有权限
                    if (rationales[i]) {
                        //第二次弹框仍然被拒绝：可以再次申请
                        retryPermissions.add(permissions[i]);
                    } else {
                        //第二次弹框选择了：不再提示（此时需要跳转至权限设置界面）
                        deniedPermissions.add(permissions[i]);
                    }
                } else {
                    //已授权
                    grantedCount++;
                }
            }
            //若已申请权限的数量==权限数组数量，说明所有权限都申请成功了
            if(permissionCount > 0 && grantedCount == permissionCount) {
                // If CALLBACK is null, the exception is caught and printed, and the finally block
                // still closes the activity.
                CALLBACK.onPermissionGranted();
            } else {
                //否则进行拒绝权限请求
                CALLBACK.onPermissionReject(deniedPermissions, retryPermissions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //结束当前页面
            finish();
        }
    }
}
