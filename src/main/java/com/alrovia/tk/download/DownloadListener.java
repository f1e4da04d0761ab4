/*
 * Callback contract for reporting download size, completion and failure.
 */
package com.alrovia.tk.download;

public interface DownloadListener {

    void onDownloadSize(int size);

    void onFinish();

    void onException(Exception e);
}
