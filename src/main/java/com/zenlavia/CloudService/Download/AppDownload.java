/*
 * Service contract for starting a download, addressed by a bundle URL or by an AppModel
 * (optionally with an AppGroupBean), each with a Context and an AppDownloadCallBack.
 */
package com.zenlavia.CloudService.Download;

import android.content.Context;

import com.zenlavia.CloudService.Bean.AppGroupBean;
import com.zenlavia.CloudService.Model.AppModel;

public interface AppDownload {

	public void download(String bundleurl, Context context, AppDownloadCallBack apkdownload);

	public void download(AppModel appmode, Context context, AppDownloadCallBack apkdownload);

	public void download(AppModel appmode, AppGroupBean groupmodel, Context context, AppDownloadCallBack apkdownload);
}
