/*
 * Defines named permission groups and two ways to request them. The first is a fluent chain, with,
 * then permisson, then callback, then request, which passes the array and callback to
 * PermissionActivity. The second is checkSelfPermissionWithDialog: on Android 6.0 and above it
 * shows an explanation dialog when any permission in the group is missing. Confirming that dialog
 * runs the fluent chain, and a rejection leads to a second dialog that can open the app's settings
 * page. The mustGrant flag makes the cancel paths finish the calling activity.
 */
package com.alrovia.permisson;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.alrovia.util.ClickCallback;
import com.alrovia.util.DialogUtil;

import java.util.ArrayList;

public class GPermisson {

	/**
	 * Each group pairs a display name, used in the settings prompt, with the permission strings
	 * that are requested together.
	 */
	public static final Permisson GROP_MICROPHONE = new Permisson("麦克风权限", new String[]{Manifest.permission.RECORD_AUDIO});

	public static final Permisson GROP_STORAGE = new Permisson("存储空间权限", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

	public static final Permisson GROP_CAMERA = new Permisson("相机权限", new String[]{Manifest.permission.CAMERA});

	public static final Permisson GROP_LOCATION = new Permisson("定位权限", new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});

	public static final Permisson GROP_SMS = new Permisson("短信权限", new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH,
			Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS});

	public static final Permisson GROP_PHONE = new Permisson("设备权限", new String[]{Manifest.permission.READ_PHONE_STATE});

	/**
	 * Given as a literal string rather than a Manifest constant.
	 */
	public static final Permisson GROP_Install = new Permisson("安装权限", new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"});

	public static final Permisson GROP_CAMERA_MICROPHONE = new Permisson("相机+录音权限", new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO});

	/**
	 * Builder state for one request; with() creates a fresh instance each time, so these fields
	 * are never shared between chains.
	 */
	private Context context;
	private String[] permissions;
	private PermissionCallback callback;

	public GPermisson(Context context) {
		this.context = context;
	}

	public static GPermisson with(Context context){
		return new GPermisson(context);
	}

	/**检查是否有对应权限
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean checkSelfPermission(Context context,String permission) {
		// Below Android 6.0, and also when the check throws, the result is true.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				//检查权限（6.0以上做权限判断）
				if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**检测权限组,展示对应的提示框
	 * @param mContext : 上下文
	 * @param group : 权限组
	 * @param desc : 权权描述
	 * @param mustGrant : 是否必须授予
	 * @param callback : 回调
	 */
	public static void checkSelfPermissionWithDialog(Activity mContext, Permisson group, Spanned desc, boolean mustGrant, PermissionCallback callback){
		// Below Android 6.0 no dialog is shown and the granted callback is called directly.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				//检查权限（6.0以上做权限判断）
				boolean accept=true;
				// The loop stops at the first permission that is not granted; one missing
				// permission is enough to show the dialog.
				for (int i= 0;i<group.permissions.length;i++) {
					if (mContext.checkSelfPermission(group.permissions[i]) != PackageManager.PERMISSION_GRANTED) {
						accept=false;
						break;
					}
				}
				if (!accept) {
					DialogUtil.showPermissionAlertWithCallback(mContext, "权限申请", desc, "去授权", "取消", new ClickCallback() {
						@Override
						public void leftClick() {
							// The left button finishes the activity only when mustGrant is set;
							// otherwise the dialog just closes and the caller hears nothing.
							if (mustGrant)
								mContext.finish();
						}

						@Override
						public void rightClick() {
							with(mContext).permisson(group.permissions).callback(new PermissionCallback() {
								
								@Override
								public void onPermissionReject(ArrayList<String> deniedPermissions, ArrayList<String> retryPermissions) {
									// With mustGrant false, a plain refusal puts permissions only
									// in retryPermissions, so no prompt appears and the caller's
									// callback is not called. The prompt appears when mustGrant is
									// true or when something was permanently denied.
									if(mustGrant || deniedPermissions.size() > 0) {
										DialogUtil.showPermissionAlertWithCallback(mContext, "温馨提示", Html.fromHtml("您设置了拒绝<font color=#ff3e3e>"+group.name+"</font>,相关功能无法正常使用，是否进入应用设置中进行权限设置?"), "去设置", "取消", new ClickCallback() {
											@Override
											public void leftClick() {
												if (mustGrant)
													mContext.finish();
											}

											@Override
											public void rightClick() {
												// Opens the settings page, then also closes the
												// activity when the permission is mandatory.
												startSettingsActivity(mContext);
												if (mustGrant)
													mContext.finish();
											}
										});
									}
								}

								@Override
								public void onPermissionGranted() {
									// Only a grant is passed on to the caller; this method never
									// calls the caller's onPermissionReject.
									if (callback!=null)
										callback.onPermissionGranted();
								}
							}).request();
						}
					});
				}else{
					if (callback!=null)
						callback.onPermissionGranted();
				}
			} else if (callback!=null) {
				callback.onPermissionGranted();
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**检查是否属于权限组
	 * @param requestedPermissions : 已经申请到的权限
	 * @param permisson : 权限组
	 * @return
	 */
	public static boolean checkGroupPermission(ArrayList<String> requestedPermissions,Permisson permisson){
		// Returns true as soon as any single requested permission belongs to the group. The break
		// exits only the inner loop, but the result stays true. A null list throws, which is
		// caught, so the result is false.
		boolean isMatch = false;
		try {
			for (String requestedPermissionLetter:requestedPermissions) {
				for (int i = 0; i < permisson.permissions.length; i++) {
					if (requestedPermissionLetter.equals(permisson.permissions[i])){
						isMatch = true;
						break;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return isMatch;
	}

	/**
	 * 添加权限
	 * @param permissions
	 * @return
	 */
	public GPermisson permisson(String[] permissions) {
		// Stores the array reference as given, without copying it.
		this.permissions = permissions;
		return this;
	}

	/**
	 * 添加回调
	 * @param callback
	 * @return
	 */
	public GPermisson callback(PermissionCallback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * 获取权限
	 */
	public void request() {
		// With a null or empty array nothing is launched and the callback is never called.
		if(permissions != null && permissions.length > 0) {
			PermissionActivity.request(context, permissions, callback);
		}
	}

	public static void startSettingsActivity(Activity mContext) {
		Intent intent;
		try {
			// The package: URI points the settings screen at this app's own details page.
			Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// Used only when building the details intent throws; it falls back to the general
				// list of apps.
				intent = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
		}
		try {
			// Any result comes back to mContext.onActivityResult with request code 142.
			mContext.startActivityForResult(intent, 142);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
