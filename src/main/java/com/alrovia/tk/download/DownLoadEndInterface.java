/*
 * Callback with a single method that receives the URL of the download to stop.
 */
package com.alrovia.tk.download;

/**
 * 停止下载
 */
public interface DownLoadEndInterface {
 public  void stopDownLoad(String url);

}
