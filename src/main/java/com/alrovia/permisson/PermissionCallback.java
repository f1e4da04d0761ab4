package com.alrovia.permisson;

import java.util.ArrayList;

/**
 * PermissionActivity calls exactly one of these per completed request.
 */
public interface PermissionCallback {

    //用户通过了所有申请的权限
    void onPermissionGranted();

    /**
     * @param deniedPermissions : 拒绝申请且不能再次询问的权限
     * @param retryPermissions : 拒绝申请但未勾选"不再询问"的权限
     */
    void onPermissionReject(ArrayList<String> deniedPermissions, ArrayList<String> retryPermissions);
}
