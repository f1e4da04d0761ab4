/*
 * Holds the app id, bundle version string and numeric version code for one app, filled directly by
 * a constructor or read from a bundle by createUpdateAppInfo.
 */
package com.zenlavia.CloudService.Bean;

import java.io.Serializable;

import org.osgi.framework.Bundle;

public class UpdateAppInfo implements Serializable {
	public String appid = null;
	public String bundlevarsion = null;
	public int versionCode = 0;

	public UpdateAppInfo() {

	}

	public UpdateAppInfo(String appid, String bundlevarsion, int versioncode) {
		this.appid = appid;
		this.bundlevarsion = bundlevarsion;
		this.versionCode = versioncode;
	}

	/**
	 * Reads all three values from the bundle's package info, and needs meta-data on
	 * applicationInfo: if it is null, the chained getString call throws NullPointerException.
	 */
	public static UpdateAppInfo createUpdateAppInfo(Bundle bundle) {
		UpdateAppInfo appinfo = new UpdateAppInfo();
		// This expects the bundle's manifest to carry an "zenlavia-appid" meta-data entry.
		appinfo.appid = bundle.getPackageInfo().applicationInfo.metaData
				.getString("zenlavia-appid");
		appinfo.bundlevarsion = bundle.getVersion();
		appinfo.versionCode = bundle.getPackageInfo().versionCode;
		return appinfo;
	}
}
