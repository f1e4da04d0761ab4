/*
 * Installs plugs into the framework's BundleContext, either by download or from app assets, and
 * reports results to an OnInstallListener. installPlug first scans the installed bundles by their
 * plug_id header. An exact id and version match is answered with AlreadyInstalledTask and nothing
 * is downloaded. Otherwise it starts a DownloadPlugCmd with a PlugDownloadCallback that carries
 * the version of any older copy. Listener work is posted through handler, so it runs on the looper
 * of the thread that created this installer.
 */
package org.synebex.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlavia.trust.PlugManager;
import com.zenlavia.trust.common.data.InstallProperties;
import com.zenlavia.trust.common.listeners.OnInstallListener;
import com.zenlavia.trust.data.PlugInfo;
import com.zenlavia.trust.net.DownloadPlugCmd;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.zenlavia.Bundle.InstallBundler;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class PlugInstaller {

    /**
     * Bound to the creating thread's looper, so that thread must have one.
     */
    Handler handler = new Handler(Looper.myLooper());


    /**
     * Prints the trace, then posts an ErrorTask with the captured trace so the listener is
     * notified on the handler's thread.
     */
    void reportError(Throwable e, OnInstallListener cb) {
        e.printStackTrace();

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);

        handler.post(new ErrorTask(this, cb, sw));
    }

    /**
     * Known codes 0-3, 8 and 9 pass through unchanged. Any other code, for example 5, becomes 10.
     */
    final int toStatusCode(final int errorCode) {
        switch (errorCode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 8:
                return 8;
            case 9:
                return 9;
            default:
                return 10;
        }
    }

    /**
     * Gives a message for each code that toStatusCode keeps. Every other code gets the generic
     * text, which pairs with status 10.
     */
    final String toStatusMessage(final int errorCode) {
        switch (errorCode) {
            case 0:
                return "no symbolic name";
            case 1:
                return "already installed last version";
            case 2:
                return "version format wrong";
            case 3:
                return "can not install same version";
            case 8:
                return "plugs in one app should no more then 20";
            case 9:
                return "already install from assets";
            default:
                return "unknow error";
        }
    }


    /**
     * install plug using zenlavia lib
     */
    public void installPlug(final PlugInfo plugInfo,
                            final InstallProperties installProperties,
                            final OnInstallListener cb) {

        // Ends up holding the version of the last bundle scanned that has both values and this
        // plug_id. It stays null if there is none.
        String version = null;

        try {
            BundleContext bc = PlugManager.getInstance().getBundleContext();

            // Bundles missing either the plug_id header or a version are skipped.
            for (Bundle b : bc.getBundles()) {
                String v = b.getVersion();
                String sn = (String) b.getHeaders().get("plug_id");
                Logger2.log("plugId:" + sn);
                Logger2.log("version:" + v);
                if (sn == null || v == null) {
                    continue;
                }
                if (sn.equals(plugInfo.getPlug_id())
                        && v.equals(plugInfo.getVersion())) {

                    // Exact id and version match: reports the bundle as already installed and
                    // returns without downloading.
                    handler.post(new AlreadyInstalledTask(this, cb, b, plugInfo));
                    return;
                }
                if (sn.equals(plugInfo.getPlug_id())) {
                    version = v;
                }
            }

        } catch (Throwable e) {

            // A failure while scanning is reported, but the download below still starts with
            // whatever version was found before the failure.
            reportError(e, cb);
        }

        DownloadPlugCmd cmd = new DownloadPlugCmd();

        cmd.downloadPlug(plugInfo, new PlugDownloadCallback(this,installProperties, cb, plugInfo, version));
    }

    /**
     * Same as installPlug, using a newly constructed InstallProperties.
     */
    public void installPlugDefault(final PlugInfo plugInfo,
                                   final OnInstallListener cb) {
        installPlug(plugInfo, new InstallProperties(), cb);
    }


    /**
     * install app assets bundle
     */
    public void installAssetPlug(String assets_path,
                                 String plugId,
                                 final InstallProperties installProperties,
                                 final OnInstallListener cb) {

        try {
            BundleContext bc = PlugManager.getInstance().getBundleContext();
            InstallBundler installBundler = new InstallBundler(bc);
            // AssetInstallCallback reports the result of the asset install. Anything thrown while
            // starting it goes through reportError.
            installBundler.installForAssets(assets_path, plugId, installProperties.toInstallInfo(), new AssetInstallCallback(this,cb));
        } catch (Throwable e) {
            reportError(e, cb);
        }
    }

    public void installAssetPlugDefault(final String assets_path,
                                        final String plugId,
                                        final OnInstallListener cb) {
        installAssetPlug(assets_path, plugId, new InstallProperties(), cb);
    }

    public Map<String, String> getInstalledVersions(
            final Context context) {

        Map<String, String> ret = new HashMap<String, String>();

        BundleContext bc = PlugManager.getInstance().getBundleContext();

        // Maps each plug_id header to its version. Bundles without the header share the null key,
        // and a later bundle overwrites an earlier one with the same id.
        for (Bundle b : bc.getBundles()) {
            String v = b.getVersion();
            String sn = (String) b.getHeaders().get("plug_id");
            ret.put(sn, v);
        }


        return ret;
    }
}
