/*
 * Process-wide agent that registers five cloud service implementations with a BundleContext and
 * hands out instances of four of them. getInstance creates the single instance, init builds the
 * implementations and registers each under its interface name, and stop unregisters them. Each
 * getter builds a lookup object on first use, keyed by the same interface name that init registers
 * under. A getter can therefore only return an implementation after init, or another registrant,
 * has registered one. After registering, init checks six Android permissions and only logs the
 * ones that are missing.
 */
package com.zenlavia.CloudService;

import android.util.Log;

import com.zenlavia.CloudService.AppPlugVar.QueryAppPlugVar;
import com.zenlavia.CloudService.Download.AppDownload;
import com.zenlavia.CloudService.Download.AppURL;
import com.zenlavia.CloudService.SearchApp.AppSearch;
import com.zenlavia.CloudService.Update.CheckVersion;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.synebex.sv.C;
import org.synebex.sv.M;
import org.synebex.sv.Q;
import org.synebex.sv.V;
import org.synebex.sv.aa;
import org.synebex.sv.ad;
import org.synebex.sv.ak;
import org.synebex.sv.cQ;

public class ZenlaviaCloudAgent {
    private static ZenlaviaCloudAgent _instance = null;
    private ServiceRegistration m_dl = null;
    private ServiceRegistration m_sa = null;
    private ServiceRegistration m_sc = null;
    private ServiceRegistration m_sd = null;
    private ServiceRegistration m_qapvar = null;
    private V impSA = null;
    private Q downloader = null;
    private M impSC = null;
    private aa impSD = null;
    private ad impQAPVar = null;
    private BundleContext bcontext = null;

    private ZenlaviaCloudAgent(BundleContext context) {
        bcontext = context;
    }

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument, even if it is a different context. The method is synchronized so that two
     * concurrent first calls cannot create two instances.
     */
    public static synchronized ZenlaviaCloudAgent getInstance(
            BundleContext bcontext) {
        if (_instance == null) {
            _instance = new ZenlaviaCloudAgent(bcontext);
        }
        return _instance;
    }

    private ak<AppSearch> asAgent = null;
    private ak<AppDownload> adAgent = null;
    private ak<CheckVersion> cuAgent = null;
    private ak<QueryAppPlugVar> varAgent = null;

    /**
     * The lookup object is created once and reused. Any exception from getService is printed and
     * swallowed, so callers must handle a null result. The other three getters follow exactly the
     * same pattern.
     */
    public AppDownload getAppDownload() {
        if (adAgent == null) {
            adAgent = new ak<AppDownload>(bcontext,
                    AppDownload.class.getName());
        }
        AppDownload ad = null;
        try {
            ad = adAgent.getService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    public QueryAppPlugVar getAppPlugVar() {
        if (varAgent == null) {
            varAgent = new ak<QueryAppPlugVar>(bcontext,
                    QueryAppPlugVar.class.getName());
        }
        QueryAppPlugVar ad = null;
        try {
            ad = varAgent.getService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    public AppSearch getAppSearch() {
        if (asAgent == null) {
            asAgent = new ak<AppSearch>(bcontext,
                    AppSearch.class.getName());
        }
        AppSearch ad = null;
        try {
            ad = asAgent.getService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }


    public CheckVersion getcheckupdate() {
        if (cuAgent == null) {
            cuAgent = new ak<CheckVersion>(bcontext,
                    CheckVersion.class.getName());
        }
        CheckVersion ad = null;
        try {
            ad = cuAgent.getService();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ad;
    }

    private static String cache = "bundle_cache_path";
    private static String cache_size = "bundle_cache_size";

    /**
     * Must run before stop, which dereferences the registrations stored here. Each implementation
     * is registered with null properties under its interface name. AppURL is registered here but
     * has no getter in this class.
     */
    public void init() {
        cQ.aj();
        impSA = new V(bcontext);
        impSC = new M(bcontext.getAndroidContext());
        impSD = new aa(bcontext);
        downloader = new Q(bcontext);
        impQAPVar = new ad(bcontext);
        m_sa = bcontext.registerService(AppSearch.class.getName(), impSA,
                null);
        m_sc = bcontext.registerService(AppURL.class.getName(), impSC,
                null);
        m_sd = bcontext.registerService(
                CheckVersion.class.getName(), impSD, null);
        m_dl = bcontext.registerService(
                AppDownload.class.getName(), downloader, null);
        m_qapvar = bcontext.registerService(
                QueryAppPlugVar.class.getName(), impQAPVar, null);

        // These checks run after every service is already registered and never abort init. A
        // missing permission only produces an error log under the AdsCloud tag.
        if (!C.a(bcontext.getAndroidContext(),
                "android.permission.ACCESS_NETWORK_STATE")) {
            Log.e("AdsCloud",
                    "没有android.permission.ACCESS_NETWORK_STATE 权限无法监听WIFI状态");
        }
        if (!C.a(bcontext.getAndroidContext(),
                "android.permission.ACCESS_WIFI_STATE")) {
            Log.e("AdsCloud",
                    "没有android.permission.ACCESS_WIFI_STATE 权限无法获取mac地址作为用户的备用唯一标识");
        }
        if (!C.a(bcontext.getAndroidContext(),
                "android.permission.READ_PHONE_STATE")) {
            Log.e("AdsCloud",
                    "没有android.permission.READ_PHONE_STATE 权限无法获取用户手机的IMEI，用来唯一的标识用户");
        }
        if (!C.a(bcontext.getAndroidContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Log.e("AdsCloud",
                    "没有android.permission.WRITE_EXTERNAL_STORAGE 权限无法缓存资源优先存入SDcard");
        }
        if (!C.a(
                bcontext.getAndroidContext(),
                "android.permission.MOUNT_UNMOUNT_FILESYSTEMS")) {
            Log.e("AdsCloud",
                    "没有android.permission.MOUNT_UNMOUNT_FILESYSTEMS 权限无法SDcard创建与删除文件权限");
        }
        if (!C.a(bcontext.getAndroidContext(),
                "android.permission.INTERNET")) {
            Log.e("AdsCloud", "没有android.permission.INTERNET 权限无法联网");
        }
    }

    /**
     * Unregisters the five registrations in the order init made them. It throws
     * NullPointerException if init never ran, and under OSGi rules a second stop fails because a
     * registration cannot be unregistered twice. The singleton itself stays alive.
     */
    public void stop(BundleContext bcontext) {
        m_sa.unregister();
        m_sc.unregister();
        m_sd.unregister();
        m_dl.unregister();
        m_qapvar.unregister();
    }

}
