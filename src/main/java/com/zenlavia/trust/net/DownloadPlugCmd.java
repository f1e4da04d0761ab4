/*
 * Requests plugin download information from the server and drives the download that follows.
 * downloadPlug posts the request with a DownloadPlugCallback, which calls addDownloadState on
 * success. downloadComplete fetches the full package and checks its md5 on a worker thread.
 * downloadDiff fetches a diff package, hands it to PatchMerger with a DiffMergeListener, and falls
 * back to downloadComplete if the diff download fails. Files go under Constants.DOWNLOAD_DIR,
 * named by their md5.
 */
package com.zenlavia.trust.net;

import android.util.Log;

import com.zenlavia.libdownload.data.DownloadRequest;
import com.zenlavia.trust.PlugManager;
import com.zenlavia.trust.data.PlugDownloadInfo;
import com.zenlavia.trust.data.PlugDownloadState;
import com.zenlavia.trust.data.PlugInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;
import com.zenlavia.trust.net.requests.DownloadPlugRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.synebex.plugin.BaseCommand;
import org.synebex.plugin.Constants;
import org.synebex.plugin.Downloader;
import org.synebex.plugin.IdentificationUtils;
import org.synebex.plugin.PatchMerger;
import org.synebex.plugin.SignUtils;
import org.synebex.plugin.StateManager;

/**
 * 获取插件下载地址
 * 
 */
public class DownloadPlugCmd extends BaseCommand {

    /**
     * 把插件的下载状态保存下来
     * 
     * @param downloadInfo
     * @param plif
     */
    final void addDownloadState(PlugDownloadInfo downloadInfo, PlugInfo plif) {

        PlugDownloadState pds = new PlugDownloadState();
        pds.setVersion(downloadInfo.getVersion());
        pds.setPulgId(downloadInfo.getPlug_id());
        pds.setPlug_name(plif.getPlug_name());

        String downloadUrl = null;

        // A diff counts only when it carries an md5; then the saved state uses the diff's URL and
        // md5, otherwise the full package's. Example: a diff with its md5 set gives url = diff uri
        // and md5 = diff md5, while a diff whose md5 is null gives the full uri and md5.
        if (downloadInfo.getDiff() == null || downloadInfo.getDiff().getMd5() == null) {
            pds.setMd5(downloadInfo.getMd5());
            downloadUrl = downloadInfo.getUri();
        } else {
            downloadUrl = downloadInfo.getDiff().getUri();
            pds.setMd5(downloadInfo.getDiff().getMd5());
        }

        pds.setUrl(downloadUrl);
        StateManager.get().saveState(pds);

    }

    /**
     * Downloads the full package to DOWNLOAD_DIR plus its md5. A Downloader failure reaches the
     * listener as the exception's toString.
     */
    final void downloadComplete(final PlugDownloadInfo downloadInfo, final OnDownloadPlugListener listener) {

        DownloadRequest request = new DownloadRequest();
        request.setUrl(downloadInfo.getUri());
        String filePath = Constants.DOWNLOAD_DIR + downloadInfo.getMd5();
        request.setDestPath(filePath);
        request.setMd5(downloadInfo.getMd5());

        Downloader.getInstance().download(PlugManager.getInstance().getContext(), request, new Downloadlistener() {

            @Override
            public void onFinish(final String url, final String filePath) {

                // The md5 check runs on its own thread, and the listener is called from that
                // thread.
                new Md5VerifyThread(filePath, url).start();
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailure(e.toString());
            }

            class Md5VerifyThread extends Thread {

                final String filePath;

                final String url;

                Md5VerifyThread(String _filePath, String _url) {
                    filePath = _filePath;
                    url = _url;
                }

                @Override
                public void run() {
                    try {
                        // The file is checked against the full package md5 from the server; a
                        // mismatch reports failure and skips onSuccess.
                        if (!SignUtils.verifyMd5(new File(filePath), downloadInfo.getMd5())) {
                            listener.onFailure("download md5 verify fail");
                            return;
                        }
                        listener.onSuccess(url, filePath);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        StringWriter reason = new StringWriter();
                        e.printStackTrace(new PrintWriter(reason));
                        listener.onFailure(reason.toString());
                    }
                }
            }
        });

    }

    /**
     * 下载差分包
     * 
     * @param downloadInfo
     * @param patchMerger
     * @param listener
     */
    final void downloadDiff(final PlugDownloadInfo downloadInfo, final PatchMerger patchMerger, final OnDownloadPlugListener listener) {

        /**
         * 下载差分包
         */
        DownloadRequest request = new DownloadRequest();
        request.setUrl(downloadInfo.getDiff().getUri());
        // The diff is saved under its own md5, apart from the full package file.
        String filePath = Constants.DOWNLOAD_DIR + downloadInfo.getDiff().getMd5();
        request.setDestPath(filePath);
        request.setMd5(downloadInfo.getDiff().getMd5());

        Downloader.getInstance().download(PlugManager.getInstance().getContext(), request, new Downloadlistener() {

            // The merge receives the target package md5, the diff md5 and the diff algorithm; the
            // diff URL goes to DiffMergeListener for its failure report.
            @Override
            public void onFinish(String url, final String filePath) {

                // 差分包下载成功后，进行合并操作
                patchMerger.mergeFile(PlugManager.getInstance().getContext(), downloadInfo.getMd5(), downloadInfo.getDiff().getMd5(), downloadInfo.getDiff().getAlgorithm(), new DiffMergeListener(DownloadPlugCmd.this, downloadInfo, listener, url));
            }

            @Override
            public void onFailed(final Throwable e) {

                try {

                    // A failed diff download falls back to the full package; the diff error itself
                    // is only logged, and no report is sent to the listener or the server.
                    downloadComplete(downloadInfo, listener);

                } catch (Throwable _e) {
                    _e.printStackTrace();
                    StringWriter reason = new StringWriter();
                    _e.printStackTrace(new PrintWriter(reason));
                    listener.onFailure(reason.toString());
                }

                String failReason = "download diff failed:" + e.toString();
                Log.d("merge file", failReason);

            }

        });

    }

    /**
     * 下载插件
     * 
     * @param plif
     * @param listener
     */
    public void downloadPlug(final PlugInfo plif, final OnDownloadPlugListener listener) {

        // A null PlugInfo fails at once on the caller's thread, before any request is built.
        if (plif == null) {
            listener.onFailure("pluginfo is null");
            return;
        }

        DownloadPlugRequest request = new DownloadPlugRequest();
        request.setPlug_id(plif.getPlug_id());
        request.setVersion(plif.getVersion());
        request.setAlgorithm_diff("fbf");// 差分算法：fbf

        String jsonStr = null;
        try {
            // An encoding error aborts the request and reports the stack trace; a null result only
            // leaves identification unset.
            jsonStr = IdentificationUtils.encode(plif.getIdentification());
        } catch (Throwable e) {
            e.printStackTrace();
            StringWriter reason = new StringWriter();
            e.printStackTrace(new PrintWriter(reason));
            listener.onFailure(reason.toString());
            return;
        }
        if (jsonStr != null) {
            request.setIdentification(jsonStr);
        }

        // The reply goes to DownloadPlugCallback, which keeps plif for the saved download state.
        firePostCommand("https://api.vendor.example/trust/v1/plugin/download.json", request, new DownloadPlugCallback(this, listener, plif));

    }

}
