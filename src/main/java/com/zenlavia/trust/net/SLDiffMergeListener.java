/*
 * Receives the result of merging a short-link diff into the installed bundle's APK. On success it
 * reports the merged file path given by the merger, from a new thread. On failure it starts a full
 * package download through DownloadSLCallback and sends a FAIL report with code diff_failed.
 */
package com.zenlavia.trust.net;

import android.util.Log;

import com.zenlavia.libdownload.data.DownloadRequest;
import com.zenlavia.trust.data.ShortLinksDownloadInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;
import com.zenlavia.trust.net.requests.SendDownloadInfoRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.synebex.plugin.MergeListener;

class SLDiffMergeListener implements MergeListener {

    final DownloadSLCallback callback;

    final ShortLinksDownloadInfo downloadInfo;

    final OnDownloadPlugListener listener;

    final String url;

    SLDiffMergeListener(DownloadSLCallback _callback, ShortLinksDownloadInfo _downloadInfo, OnDownloadPlugListener _listener, String _url) {
        callback = _callback;
        downloadInfo = _downloadInfo;
        listener = _listener;
        url = _url;
    }

    @Override
    public void onSuccess(final String file) {

        Log.d("merge success", "merge success");

        new Thread() {
            public void run() {

                DownloadRequest _request = new DownloadRequest();
                _request.setUrl(downloadInfo.getDiff().getUri());
                // The reported path is the file the merger produced, paired with the diff's URL.
                String path = file;
                _request.setDestPath(path);
                _request.setMd5(downloadInfo.getDiff().getMd5());

                listener.onSuccess(_request.getUrl(), _request.getDestPath());

            }

        }.start();

    }

    @Override
    public void onFail(String failreason) {

        try {

            // If starting the fallback throws, the listener gets the merge reason and the stack
            // trace.
            callback.downloadComplete(downloadInfo);

        } catch (Exception e) {

            e.printStackTrace();
            StringWriter reason = new StringWriter();
            e.printStackTrace(new PrintWriter(reason));
            listener.onFailure("mergefile:" + failreason + "\nException:" + reason.toString());
        }

        Log.d("merge", failreason);
        // The report is sent whether or not the fallback started.
        SendDownloadInfoRequest sdir = new SendDownloadInfoRequest(downloadInfo, "FAIL", url);
        sdir.setError_code("diff_failed");
        sdir.setError_msg(failreason);

        // Reports the diff md5 when set, otherwise the full package md5.
        if (downloadInfo.getDiff().getMd5() != null) {
            sdir.setMd5(downloadInfo.getDiff().getMd5());
        } else {
            sdir.setMd5(downloadInfo.getMd5());
        }

        SendDownloadInfoCmd sdc = new SendDownloadInfoCmd();
        sdc.sendDownladInfo(sdir);

    }

}
