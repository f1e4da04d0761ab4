package com.school.reader.interfacer;

/**
 * 文件下载完成后的通知接口
 */
public interface  IDownloadNotify {

    /**
     * 下载完成回调
     */
    void downloadFinished(String target_path);
}
