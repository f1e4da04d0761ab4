/*
 * Callbacks a download reports to: size so far, completion, or the exception.
 */
package com.alrovia.downloder;

public interface DownloadListener {
	public void onDownloadSize(int size);
	public void onFinish();
	public void onException(Exception e);
}
