/*
 * Checks a downloaded full short-link package against the server md5 on its own thread, and
 * reports to the listener from that thread.
 */
package com.zenlavia.trust.net;

import com.zenlavia.trust.data.ShortLinksDownloadInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.synebex.plugin.SignUtils;

class SLMd5VerifyThread extends Thread {

    final ShortLinksDownloadInfo downloadInfo;

    final OnDownloadPlugListener listener;

    final String filePath;

    final String url;

    SLMd5VerifyThread(ShortLinksDownloadInfo _downloadInfo, OnDownloadPlugListener _listener, String _filePath, String _url) {
        this.downloadInfo = _downloadInfo;
        this.listener = _listener;
        this.filePath = _filePath;
        this.url = _url;
    }

    @Override
    public void run() {
        try {
            // A mismatch reports failure and skips onSuccess.
            if (!SignUtils.verifyMd5(new File(filePath), downloadInfo.getMd5())) {

                listener.onFailure("download md5 verify fail");

                return;
            }

            // On a match, the listener gets the URL and local path that the downloader passed in.
            listener.onSuccess(this.url, this.filePath);

        } catch (Exception e) {
            e.printStackTrace();
            StringWriter reason = new StringWriter();
            e.printStackTrace(new PrintWriter(reason));
            // Read or digest errors are reported with the full stack trace.
            listener.onFailure(reason.toString());

        }

    }
}
