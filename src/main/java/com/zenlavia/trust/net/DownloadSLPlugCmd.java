/*
 * Builds and posts the short-link download request and provides helpers shared with
 * DownloadSLCallback. When an installed bundle is given, the request carries the bundle's version
 * and an uppercase MD5 of its APK file as identification; without a bundle, neither field is set.
 */
package com.zenlavia.trust.net;

import com.zenlavia.trust.data.PlugDownloadState;
import com.zenlavia.trust.data.ShortLinksDownloadInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;
import com.zenlavia.trust.net.requests.GetSLInfoRequest;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;

import org.osgi.framework.Bundle;
import org.synebex.plugin.BaseCommand;
import org.synebex.plugin.SignUtils;
import org.synebex.plugin.StateManager;

public class DownloadSLPlugCmd extends BaseCommand {

    /**
     * 把插件的下载状态保存下来
     * 
     * @param downloadInfo
     */
    final void addDownloadState(ShortLinksDownloadInfo downloadInfo) {

        PlugDownloadState pds = new PlugDownloadState();
        pds.setVersion(downloadInfo.getVersion());
        // The saved state uses the identification as the plugin id and the package URI as the
        // plugin name.
        pds.setPulgId(downloadInfo.getIdentification());
        pds.setPlug_name(downloadInfo.getUri());

        String downloadUrl = null;

        // Diff URL and md5 are used only when the diff carries an md5; otherwise the full
        // package's are used.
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
     * Calls the listener on the current thread with the full stack trace as text.
     */
    final void exceptionCallback(Exception e, OnDownloadPlugListener listener) {
        e.printStackTrace();
        StringWriter reason2 = new StringWriter();
        e.printStackTrace(new PrintWriter(reason2));
        listener.onFailure(reason2.toString());
    }

    public void downloadSLPlug(String url, Bundle downloadBundleInfo, OnDownloadPlugListener _listener) {

        GetSLInfoRequest request = new GetSLInfoRequest();
        request.setAlgorithm_diff("fbf");

        if (downloadBundleInfo != null) {
            request.setVersion(downloadBundleInfo.getVersion());
            try {
                // The md5 hex is uppercased before sending; a file read or digest error aborts the
                // request.
                String id = SignUtils.computeMd5(new File(downloadBundleInfo.getPackageInfo().applicationInfo.sourceDir)).toUpperCase();
                request.setIdentification(id);
            } catch (IOException e) {
                exceptionCallback(e, _listener);
                return;
            } catch (NoSuchAlgorithmException e) {
                exceptionCallback(e, _listener);
                return;
            }
        }

        firePostCommand(url, request, new DownloadSLCallback(this, downloadBundleInfo, _listener));

    }

}
