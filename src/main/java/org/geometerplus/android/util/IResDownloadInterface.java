/*
 * Reports a download's outcome per app id: error message or file path.
 */
package org.geometerplus.android.util;

public interface IResDownloadInterface {
	public void downloadError(String appid, String msg);
	
	public void downloadSuccess(String appid, String filepath);
}
