/*
 * Callback contract for stopping a download identified by its URL.
 */
package com.sc.tk.download.loader;

public interface DownLoadEndInterface {
	void stopDownLoad(String url);
}
