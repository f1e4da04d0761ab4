/*
 * Receives the outcome of merging a downloaded diff into a full plugin package. On success it
 * reports a file path to the OnDownloadPlugListener from a new thread. On failure it starts a full
 * package download through the command and also sends a FAIL download report with error code
 * diff_failed.
 */
package com.zenlavia.trust.net;

import android.util.Log;

import com.zenlavia.libdownload.data.DownloadRequest;
import com.zenlavia.trust.data.PlugDownloadInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;
import com.zenlavia.trust.net.requests.SendDownloadInfoRequest;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.synebex.plugin.Constants;
import org.synebex.plugin.MergeListener;

class DiffMergeListener implements MergeListener {

    final DownloadPlugCmd cmd;

    final PlugDownloadInfo downloadInfo;

    final OnDownloadPlugListener listener;

    final String url;

    DiffMergeListener(DownloadPlugCmd _cmd, PlugDownloadInfo _downloadInfo, OnDownloadPlugListener _listener, String _url) {
        cmd = _cmd;
        downloadInfo = _downloadInfo;
        listener = _listener;
        url = _url;
    }

    @Override
    public void onSuccess(String file) {

        Log.d("merge success", "merge success");

        // The reported path is DOWNLOAD_DIR plus the full package md5, and the reported URL is the
        // diff's; the file argument is not used.
        new Thread() {
            public void run() {

                DownloadRequest _request = new DownloadRequest();
                _request.setUrl(downloadInfo.getDiff().getUri());
                String path = Constants.DOWNLOAD_DIR + downloadInfo.getMd5();
                _request.setDestPath(path);
                _request.setMd5(downloadInfo.getMd5());

                listener.onSuccess(_request.getUrl(), _request.getDestPath());
            }

        }.start();

    }

    @Override
    public void onFail(String reason) {

        try {

            // Starts the full download first; if that call throws, the listener gets the merge
            // reason followed by the stack trace.
            cmd.downloadComplete(downloadInfo, listener);

        } catch (Throwable e) {
            e.printStackTrace();
            StringWriter reason2 = new StringWriter();
            e.printStackTrace(new PrintWriter(reason2));
            listener.onFailure("mergefile:" + reason + "\nException:" + reason2.toString());

        }

        Log.d("merge", reason);
        // The report is sent even when the fallback download started without error.
        SendDownloadInfoRequest sdir = new SendDownloadInfoRequest(downloadInfo, "FAIL", url);
        sdir.setError_code("diff_failed");
        sdir.setError_msg(reason);
        // Reports the diff md5 when one exists, otherwise the full package md5.
        if (downloadInfo.getDiff() != null && downloadInfo.getDiff().getMd5() != null) {
            sdir.setMd5(downloadInfo.getDiff().getMd5());
        } else {
            sdir.setMd5(downloadInfo.getMd5());
        }
        SendDownloadInfoCmd sdc = new SendDownloadInfoCmd();
        sdc.sendDownladInfo(sdir);

    }
}
