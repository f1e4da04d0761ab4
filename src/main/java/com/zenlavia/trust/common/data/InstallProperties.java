/*
 * Holds install options for a bundle: a version-check flag (on by default), main and bundle
 * signature-check flags (off by default), and a map of extra string properties. toInstallInfo
 * copies the three flags into one InstallInfo held by this object, so later setter calls show up
 * there only after the next toInstallInfo call.
 */
package com.zenlavia.trust.common.data;

import android.util.Log;

import java.util.HashMap;

import org.zenlavia.Bundle.InstallInfo;

public class InstallProperties {
    /**
     * Created once and reused, so every toInstallInfo call returns this same instance.
     */
    private InstallInfo installInfo = new InstallInfo();

	private boolean isCheckVersion=true;

	public boolean isCheckVersion() {
		return isCheckVersion;
	}

	public void setIsCheckVersion(boolean isCheckVersion) {
		this.isCheckVersion = isCheckVersion;
	}

	private HashMap<String, String> extProperties=new HashMap<String, String>();

	/**
	 * A null key or value is logged and dropped; an existing key is overwritten.
	 */
	public void addExtProperties(String key,String value){
		if(key==null||value==null){
			Log.e("properties null","key is null or value is null");
			return;
		}
		extProperties.put(key, value);
	}

	public String  getExtProperties(String key){
		if(key==null) return null;
		return extProperties.get(key);
	}

    private boolean Check_Main_Signature=false;

	private boolean Check_Bundle_Signature=false;

	public boolean isCheck_Bundle_Signature() {
		return Check_Bundle_Signature;
	}

	public void setCheck_Bundle_Signature(boolean check_Bundle_Signature) {
		Check_Bundle_Signature = check_Bundle_Signature;
	}

	public boolean isCheck_Main_Signature() {
		return Check_Main_Signature;
	}

	public void setCheck_Main_Signature(boolean check_Main_Signature) {
		Check_Main_Signature = check_Main_Signature;
	}

	/**
	 * Only the three flags are written; the extra properties stay in this object.
	 */
	public InstallInfo toInstallInfo() {
        installInfo.isCheckVersion = isCheckVersion;
        installInfo.Check_Bundle_Signature = Check_Bundle_Signature;
        installInfo.Check_Main_Signature = Check_Main_Signature;
        return installInfo;
    }
}
