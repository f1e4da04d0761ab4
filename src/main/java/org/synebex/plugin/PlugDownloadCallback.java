/*
 * Receives download events for one plug and continues the install. Failure and progress events are
 * re-posted to the installer's handler as FailureTask and ProgressTask, so they run on that
 * handler's thread. On success, InstallInfo is built from the install properties, given the
 * downloaded file path, and passed to InstallBundler. A BundleInstallCallback reports the install
 * outcome.
 */
package org.synebex.plugin;

import com.zenlavia.trust.PlugManager;
import com.zenlavia.trust.common.data.InstallProperties;
import com.zenlavia.trust.common.listeners.OnInstallListener;
import com.zenlavia.trust.data.PlugInfo;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;

import org.zenlavia.Bundle.InstallBundler;
import org.zenlavia.Bundle.InstallInfo;
import org.osgi.framework.BundleContext;

class PlugDownloadCallback extends OnDownloadPlugListener {
    final PlugInstaller installer;
    final InstallProperties properties;
    final OnInstallListener listener;
    final PlugInfo plugInfo;
    /**
     * Version of an installed bundle with the same plug_id, or null when there is none, as found
     * by PlugInstaller.installPlug.
     */
    final String version;

    PlugDownloadCallback(PlugInstaller installer,final InstallProperties installProperties,
                         final OnInstallListener cb,
                         final PlugInfo plugInfo,
                         final String version){
        this.installer = installer;
        this.properties = installProperties;
        this.listener = cb;
        this.plugInfo  =plugInfo;
        this.version = version;

    }
    @Override
    public void onFailure( final String errorMsg) {
        installer.handler.post(new FailureTask(this, errorMsg));
    }

    @Override
    public void onProgress(
            final String plugId,
            final String plugName,
            final long total,
            final long currentIndex) {
        installer.handler.post(new ProgressTask(this, plugId, plugName, total, currentIndex));
    }

    @Override
    public void onSuccess(final String plugId, final String savePath) {
        // The install runs on the thread that delivered onSuccess. Any Throwable, including
        // errors, becomes a stack-trace message reported via installer.reportError.
        try {
            BundleContext bc = PlugManager.getInstance().getBundleContext();
            InstallBundler installBundler = new InstallBundler(bc);
            InstallInfo installInfo = properties.toInstallInfo();
            installInfo.setApkFilePath(savePath);
            installBundler.installBundleFile(installInfo,
                   new BundleInstallCallback(this, plugId));
        } catch (Throwable e) {
            installer.reportError(e, listener);
        }
    }
}
