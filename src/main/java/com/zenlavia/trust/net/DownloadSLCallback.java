/*
 * Handles the reply to a short-link download request and carries out the download it describes. On
 * SUCCESS with download info, it saves the download state and posts an SLDownloadTask, which picks
 * downloadDiff or downloadComplete. The diff path merges against the installed bundle's APK and
 * falls back to the full package if the diff download fails. Full downloads are md5-checked by
 * SLMd5VerifyThread.
 */
package com.zenlavia.trust.net;

import android.util.Log;

import com.zenlavia.libdownload.data.DownloadRequest;
import com.zenlavia.trust.PlugManager;
import com.zenlavia.trust.data.ShortLinksDownloadInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;

import org.osgi.framework.Bundle;
import org.synebex.plugin.Constants;
import org.synebex.plugin.Downloader;
import org.synebex.plugin.JsonParser;
import org.synebex.plugin.PatchMerger;
import org.synebex.plugin.Response;
import org.synebex.plugin.ResponseHandler;

class DownloadSLCallback extends ResponseHandler {

    final DownloadSLPlugCmd cmd;

    /**
     * The installed bundle that serves as the merge base; when it is null, SLDownloadTask
     * downloads the full package.
     */
    final Bundle bundle;

    final OnDownloadPlugListener listener;

    DownloadSLCallback(DownloadSLPlugCmd _cmd, Bundle bundle, OnDownloadPlugListener listener) {
        this.cmd = _cmd;
        this.bundle = bundle;
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    @Override
    public void onSuccess(int errorCode, Response response, String errorMsg) {

        try {

            JsonParser<DownloadSLPlugCmd.ResponseStructure> parser = new JsonParser<DownloadSLPlugCmd.ResponseStructure>();
            DownloadSLPlugCmd.ResponseStructure result = parser.fromJson(response.getResult(), DownloadSLPlugCmd.ResponseStructure.class);
            // 获取下载信息成功
            if ("SUCCESS".equals(result.getReturn_code())) {

                final ShortLinksDownloadInfo downloadInfo = result.getReturn_msg();

                // A SUCCESS reply with no return_msg is reported as a failure rather than
                // dereferenced.
                if (downloadInfo == null) {
                    cmd.mHandler.post(new Runnable() {
                        public void run() {
                            listener.onFailure("download info is empty");
                        }
                    });
                    return;
                }

                cmd.addDownloadState(downloadInfo);
                // State is saved before the task is posted; the task runs on mHandler's thread and
                // starts the download from there.
                cmd.mHandler.post(new SLDownloadTask(this, downloadInfo));

                return;

            } else {

                final DownloadSLPlugCmd.ResponseStructure _rs = result;
                cmd.mHandler.post(new Runnable() {
                    public void run() {
                        listener.onFailed(_rs.getErr_detail(), _rs.getReturn_code());
                    }

                });
            }

        } catch (Exception e) {

            // Exceptions, such as a null response or unparsable JSON, are reported with their
            // stack trace directly rather than posted through mHandler.
            cmd.exceptionCallback(e, listener);
        }
    }

    @Override
    public void onFailure(int errorCode, Response response, String errorMsg) {

        final String _errorMsg = errorMsg;
        cmd.mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(_errorMsg);
            }
        });
    }

    /**
     * Downloads the full package to DOWNLOAD_DIR plus its md5; a download failure reaches the
     * listener as the exception's toString.
     */
    final void downloadComplete(final ShortLinksDownloadInfo downloadInfo) {

        DownloadRequest request = new DownloadRequest();
        request.setUrl(downloadInfo.getUri());
        String filePath = Constants.DOWNLOAD_DIR + downloadInfo.getMd5();
        request.setDestPath(filePath);
        request.setMd5(downloadInfo.getMd5());

        Downloader.getInstance().download(PlugManager.getInstance().getContext(), request, new Downloadlistener() {

            @Override
            public void onFinish(final String url, final String filePath) {
                // The md5 check runs on a separate thread, which also delivers the listener
                // result.
                new SLMd5VerifyThread(downloadInfo, listener, filePath, url).start();
            }

            @Override
            public void onFailed(Throwable e) {
                listener.onFailure(e.toString());
            }

        });

    }

    /**
     * 下载差分包
     * 
     * @param bundle
     * @param downloadInfo
     * @param patchMerger
     */
    final void downloadDiff(final Bundle bundle, final ShortLinksDownloadInfo downloadInfo, final PatchMerger patchMerger) {

        /**
         * 下载差分包
         */
        DownloadRequest request = new DownloadRequest();
        request.setUrl(downloadInfo.getDiff().getUri());
        String filePath = Constants.DOWNLOAD_DIR + downloadInfo.getDiff().getMd5();
        // Saved under the diff's md5, apart from the full package file.
        request.setDestPath(filePath);
        request.setMd5(downloadInfo.getDiff().getMd5());

        Downloader.getInstance().download(PlugManager.getInstance().getContext(), request, new Downloadlistener() {

            @Override
            public void onFinish(String url, final String filePath) {

                // Besides the md5s and algorithm, the merge gets the installed APK's sourceDir as
                // the base file to patch.
                patchMerger.mergeFile(PlugManager.getInstance().getContext(), downloadInfo.getMd5(), bundle.getPackageInfo().applicationInfo.sourceDir, downloadInfo.getDiff().getMd5(), downloadInfo.getDiff().getAlgorithm(), new SLDiffMergeListener(DownloadSLCallback.this, downloadInfo, listener, url));

            }

            @Override
            public void onFailed(final Throwable e) {

                // A failed diff download falls back to the full package; the diff error is only
                // logged.
                downloadComplete(downloadInfo);

                String failReason = "download diff failed:" + e.toString();
                Log.d("merge file", failReason);

            }

        });

    }

}
