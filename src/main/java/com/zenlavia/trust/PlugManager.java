/*
 * Serves as the single process-wide entry point to the plugin framework: a lazily built singleton
 * owns one each of the installer, updater, short-link helper and the version, info,
 * extra-parameter and download commands, and most public methods forward to one of them. init must
 * run first, since it records the Context and BundleContext, fills the static PlugConfig fields
 * and starts PlugRuntime; onDestroy stops the runtime with that same Context and then drops it.
 * Overloads taking InstallProperties pass through checkInstallProperties so a null argument
 * becomes a default instance.
 */
package com.zenlavia.trust;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.zenlavia.trust.common.data.InstallProperties;
import com.zenlavia.trust.common.listeners.OnCallDPBySLListener;
import com.zenlavia.trust.common.listeners.OnGetRPCInstanceListener;
import com.zenlavia.trust.common.listeners.OnInstallListener;
import com.zenlavia.trust.common.listeners.OnInstallSLPlugListener;
import com.zenlavia.trust.common.listeners.OnUpdataListener;
import com.zenlavia.trust.common.listeners.OnUpdateSLListener;
import com.zenlavia.trust.data.PlugDownloadState;
import com.zenlavia.trust.data.PlugInfo;
import com.zenlavia.trust.net.CheckVersionCmd;
import com.zenlavia.trust.net.DownloadPlugCmd;
import com.zenlavia.trust.net.GetExtParaCmd;
import com.zenlavia.trust.net.GetPlugInfoCmd;
import com.zenlavia.trust.net.listeners.OnCheckVersionListener;
import com.zenlavia.trust.net.listeners.OnDownloadPlugListener;
import com.zenlavia.trust.net.listeners.OnGetExtParaListener;
import com.zenlavia.trust.net.listeners.OnGetPlugInfoListener;
import com.zenlavia.trust.net.requests.CheckVersionRequest;
import com.zenlavia.trust.net.requests.GetExtParasRequest;
import com.zenlavia.trust.net.requests.GetPlugInfoRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.synebex.plugin.DownloadStateManager;
import org.synebex.plugin.Logger2;
import org.synebex.plugin.PermissionHelper;
import org.synebex.plugin.PlugConfig;
import org.synebex.plugin.PlugInstaller;
import org.synebex.plugin.PlugRuntime;
import org.synebex.plugin.PlugUpdateHelper;
import org.synebex.plugin.ShortLinkHelper;
import org.synebex.plugin.UuidManager;
import org.synebex.plugin.UuidStore;

public class PlugManager {
	
	/**
	 * Set only by init; the short-link dispatch calls pass it on, so they need init to have run.
	 */
	private BundleContext bundleContext;

	private PlugInstaller installHelper;
	private PlugUpdateHelper updataHelper;
	private ShortLinkHelper shortLinkHelper;
	private CheckVersionCmd checkVersionCmd;
	private GetPlugInfoCmd getPlugInfoCmd;
	private GetExtParaCmd getExtParaCmd;
	/**
	 * Null before init and again after onDestroy; getContext returns whatever is held at the time.
	 */
	private Context mContext;
	
	private DownloadPlugCmd downloadPlugCmd;


	/**
	 * volatile so a thread reading it outside the lock sees a fully built instance.
	 */
	private static volatile PlugManager mInstance;

	/**
	 * Private so getInstance is the only way in; each helper and command is created once and
	 * reused for every call.
	 */
	private PlugManager() {
		checkVersionCmd = new CheckVersionCmd();
		downloadPlugCmd = new DownloadPlugCmd();
		installHelper = new PlugInstaller();
		updataHelper = new PlugUpdateHelper();
		shortLinkHelper = new ShortLinkHelper();
		
		getPlugInfoCmd = new GetPlugInfoCmd();
		getExtParaCmd = new GetExtParaCmd();
	}

	/**
	 * 获取单例
	 *
	 * @return
	 */
	public static PlugManager getInstance() {
		// Double-checked locking: the unsynchronised check keeps later calls lock-free, and the
		// second check inside the lock stops two threads from both constructing.
		if (mInstance == null) {
			synchronized(PlugManager.class){
			    if (mInstance==null){
			    	mInstance = new PlugManager();
			    }
			}
		}
		return mInstance;
	}

	
	/**
	 * 初始化并启动插件框架
	 * 
	 * @param context
	 *            上下文环境
	 * @param bundleContext
	 *            插件的bundle上下文
	 * @param key
	 *            密钥
	 */
	public void init(Context context, BundleContext bundleContext, String key) {
		// Debug mode follows the app's FLAG_DEBUGGABLE bit, so debuggable builds turn it on
		// without the caller passing it.
		init(context, bundleContext, key, (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
	}
	
	/**
	 * 初始化并启动插件框架
	 *
	 * @param context
	 *            上下文环境
	 * @param bundleContext
	 *            插件的bundle上下文
	 * @param key
	 *            密钥
	 * @param is_debug
	 *            是否开启调试
	 */
	public void init(Context context, BundleContext bundleContext, String key, boolean is_debug) {
		Logger2.log("plugmanager init");
		this.mContext = context;
		this.bundleContext = bundleContext;
		// These are static, so they are shared by every user of PlugConfig and a second init
		// overwrites them.
		PlugConfig.appKey=key;
		PlugConfig.debug = is_debug;
		
		// External cache is preferred, internal cache is the fallback, and when both are null
		// cachePath keeps its previous value.
		if (context.getExternalCacheDir() != null)
			PlugConfig.cachePath = context.getExternalCacheDir().getPath() + File.separator;
		else if (context.getCacheDir() != null)
			PlugConfig.cachePath = context.getCacheDir().getPath() + File.separator;

		// UUID setup runs here only below API 23 (M); from M on it is not started by init.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
			UuidManager.initUuid(context, PlugConfig.appKey);
		}

		// The runtime starts last so it sees the key, debug flag and cache path already set.
		PlugRuntime.getInstance().start(mContext);
	}

	/**
	 * 销毁
	 */
	public void onDestroy() {
		// Stops with the stored Context before clearing it; if init never ran, stop receives null.
		PlugRuntime.getInstance().stop(mContext);
		mContext = null;
	}
	
	/**
	 * Returns the given properties, or a new default InstallProperties when null, so helpers never
	 * get null.
	 */
	private InstallProperties checkInstallProperties(InstallProperties properties){
		InstallProperties iProperties = properties;
		if(iProperties==null){
			iProperties = new InstallProperties();
		}
		return iProperties;
	}
		
	public Context getContext() {
		return mContext;
	}

	/**
	 * 请求授权
	 * @param activity
	 */
	public void requestPermission(Activity activity){
		PermissionHelper.requestPermission(activity);
	}

	/**
	 * Does the same as requestPermission, asking for permissions when the Activity is created.
	 */
	public void onCreate(Activity activity){
		PermissionHelper.requestPermission(activity);
	}

	/**
	 * Forwards the Activity's permission callback so PermissionHelper can handle the result of its
	 * own request.
	 */
	public void onRequestPermissionsResult(int requestCode, Activity activity, String[] permissions, int[] grantResults){
		PermissionHelper.onRequestPermissionsResult(requestCode, activity, permissions, grantResults);
	}
	
	public String getDeviceId() {
		// Returns the static UuidStore.uuid as it stands, which may be null if it has not been
		// filled yet.
		return UuidStore.uuid;
	}

	public BundleContext getBundleContext() {
		return bundleContext;
	}

	/**
	 * 查询所有下载中的插件状态
	 * @return
	 */
	public Set<PlugDownloadState> getAllDownloadStates(){
		// Reads the shared DownloadStateManager singleton, so states from every downloadPlug call
		// are included.
		return DownloadStateManager.getInstance().getAllStates();
	}

	/**
	 * 根据插件UUID查询插件插件正常下载状态
	 * @param uuid
	 * @return
	 */
	public PlugDownloadState queryDownloadState(String uuid){
		// Looks up a single plugin's download state by its UUID in the same shared manager.
		return DownloadStateManager.getInstance().queryState(uuid);
	}

	/**
	 * 安装插件，安装属性默认
	 * @param context
	 * @param plugInfo
	 * @param listener
	 */
	public void installPlug(Context context, PlugInfo plugInfo, OnInstallListener listener) {
		installHelper.installPlugDefault(plugInfo, listener);
	}

	/**
	 * 安装插件，安装属性定义
	 * @param plugInfo
	 * @param properties
	 * @param listener
	 */
	public void installPlug(PlugInfo plugInfo, InstallProperties properties, OnInstallListener listener) {
		InstallProperties iProperties = checkInstallProperties(properties);
		// Installs with the caller's properties, or defaults when properties was null.
		installHelper.installPlug(plugInfo, iProperties, listener);
	}

	/**
	 * 安装插件，安装属性默认
	 * @param plugInfo
	 * @param listener
	 */
	public void installPlug(PlugInfo plugInfo, OnInstallListener listener) {
		installHelper.installPlugDefault(plugInfo, listener);
	}

	/**
	 * 从asset目录安装默认模式
	 * @param context
	 * @param assetPath
	 * @param assetName
	 * @param listener
	 */
	public void installAssets(Context context, String assetPath, String assetName,
			OnInstallListener listener) {
		installHelper.installAssetPlugDefault(assetPath, assetName, listener);
	}

	/**
	 * 从asset目录安装，安装属性定义
	 * @param context
	 * @param assetPath
	 * @param assetName
	 * @param properties
	 * @param listener
	 */
	public void installAssets(Context context, String assetPath, String assetName,
			InstallProperties properties, OnInstallListener listener) {
		InstallProperties iProperties = checkInstallProperties(properties);
		// Installs the asset named assetName under assetPath with the given or default properties.
		installHelper.installAssetPlug(assetPath, assetName, iProperties,
				listener);
	}

	/**
	 * 从asset目录安装默认模式
	 * @param assetPath
	 * @param assetName
	 * @param listener
	 */
	public void installAssets(String assetPath, String assetName,
			OnInstallListener listener) {
		installHelper.installAssetPlugDefault(assetPath, assetName, listener);
	}
	
	/**
	 * 从asset目录安装，安装属性定义
	 * @param assetPath
	 * @param assetName
	 * @param properties
	 * @param listener
	 */
	public void installAssets(String assetPath, String assetName,
			InstallProperties properties, OnInstallListener listener) {
		InstallProperties iProperties = checkInstallProperties(properties);
		installHelper.installAssetPlug(assetPath, assetName, iProperties,
				listener);
	}

	/**
	 * 从快链安装
	 * @param id
	 * @param listener
	 */
	public void installPlugFromShortLink(String id, OnInstallSLPlugListener listener) {
		// Installs the plugin the short-link id refers to, with default install properties.
		shortLinkHelper.installPlugDefault(id, listener);
	}

	/**
	 * 从快链安装，定义安装属性
	 * @param id
	 * @param properties
	 * @param listener
	 */
	public void installPlugFromShortLink(String id, InstallProperties properties, OnInstallSLPlugListener listener) {
		InstallProperties iProperties = checkInstallProperties(properties);
		shortLinkHelper.installPlug(id, iProperties, listener);
	}

	/**
	 * 下载插件，进度状态查询，请实现OnDownloadPlugListener接口
	 * @param plugInfo
	 * @param listener
	 */
	public void downloadPlug(PlugInfo plugInfo, OnDownloadPlugListener listener){
		// Progress and result arrive only through listener; this call itself returns nothing.
		downloadPlugCmd.downloadPlug(plugInfo, listener);
	}

	/**
	 * 更新插件，更新属性默认
	 * @param context
	 * @param bundle
	 * @param listener
	 */
	public void updatePlug(Context context, Bundle bundle, OnUpdataListener listener) {
		// Updates the installed plugin represented by the OSGi Bundle with default update
		// properties.
		updataHelper.updatePlugDefault(bundle, listener);
	}
	/**
	 * 更新插件，更新属性定义
	 * @param context
	 * @param bundle
	 * @param properties
	 * @param listener
	 */
	public void updatePlug(Context context, Bundle bundle,
			InstallProperties properties, OnUpdataListener listener) {
		InstallProperties iProperties = checkInstallProperties(properties);
		updataHelper.updatePlug(bundle, iProperties, listener);
	}

	/**
	 * 更新插件，更新属性默认
	 * @param bundle
	 * @param listener
	 */
	public void updatePlug(Bundle bundle, OnUpdataListener listener) {
		updataHelper.updatePlugDefault(bundle, listener);
	}
	/**
	 * 更新插件，更新属性定义
	 * @param bundle
	 * @param properties
	 * @param listener
	 */
	public void updatePlug(Bundle bundle,
			InstallProperties properties, OnUpdataListener listener) {
		InstallProperties iProperties = checkInstallProperties(properties);
		updataHelper.updatePlug(bundle, iProperties, listener);
	}
	
	/**
	 * 从快链更新插件
	 * @param symbolName
	 * @param listener
	 */
	public void updatePlugByShortLink(String symbolName,
			OnUpdateSLListener listener) {
		// Updates the plugin identified by symbolName through the short-link helper with defaults.
		shortLinkHelper.updatePlugDefault(symbolName, listener);
	}

	/**
	 * 从快链更新插件,定义更新属性
	 * @param symbolName
	 * @param properties
	 * @param listener
	 */
	public void updatePlugByShortLink(String symbolName,InstallProperties properties,
			OnUpdateSLListener listener) {
		InstallProperties iProperties = checkInstallProperties(properties);
		
		shortLinkHelper.updatePlug(symbolName, iProperties, listener);
	}

	/**
	 * 调用插件方法
	 * @param linkuuid 插件路由
	 * @param classname 类名
	 * @param bundle 参数列表
	 * @param listener 返回参数列表
	 */
	public void callDispatchWithShortLink(String linkuuid, String classname,HashMap<String, Object> bundle, OnCallDPBySLListener listener){
		// Calls classname in the plugin reached via linkuuid, passing the arguments map and
		// returning results through listener.
		shortLinkHelper.callDispatch(bundleContext, linkuuid, classname, bundle, listener);
	}
	
	/**
	 * 调用插件方法
	 * @param linkuuid 插件路由
	 * @param classname 类名
	 * @param bundle 参数列表
	 * @param listener 返回参数列表
	 */
	public void callDispatchWithShortLink(boolean isCache, String linkuuid, String classname,HashMap<String, Object> bundle, OnCallDPBySLListener listener){
		//isCache:true:缓存，false：非缓存
		shortLinkHelper.callDispatch(isCache, bundleContext, linkuuid, classname, bundle, listener);
	}
	/**
	 * 快链并获取实例
	 * @param linkuuid 路由
	 * @param serviceClasz 服务类
	 * @param interfaceClasz 接口类
	 * @param listener 监听
	 */
	public <T extends Object> void getRPCInstanceByShortLink(String linkuuid,
			String serviceClasz, Class<T> interfaceClasz,
			OnGetRPCInstanceListener<T> listener) {
			// Resolves an instance implementing interfaceClasz for serviceClasz via linkuuid,
			// delivered to listener.
			shortLinkHelper.getRPCInstance(linkuuid, serviceClasz,
					interfaceClasz, listener);
			
	}
			
	/**
	 * 快链并获取实例
	 * @param linkuuid 路由
	 * @param serviceClasz 服务类
	 * @param interfaceClasz 接口类
	 * @param listener 监听
	 */
	public <T extends Object> void getRPCInstanceByShortLink(boolean isCache ,String linkuuid,
			String serviceClasz, Class<T> interfaceClasz,
			OnGetRPCInstanceListener<T> listener) {
		//isCache:true:缓存，false：非缓存
			shortLinkHelper.getRPCInstance(isCache,linkuuid, serviceClasz,
					interfaceClasz, listener);
	}
	
	
	public void checkAlllocalPlugVersion(final Context context,OnCheckVersionListener listener){
		// Checks every locally installed plugin's version and reports through listener.
		checkVersionCmd.checkAllLocalPlugVersion(context, listener);
	}
	
	public Bundle checkLocalShortLinkPlug(String pId){
		// Returns the locally installed Bundle for the short-link plugin pId, as the helper
		// resolves it.
		return shortLinkHelper.checkLocalPlug(pId);
	}
	
	public void checkPlugVersion(CheckVersionRequest param, final OnCheckVersionListener listener){
		// Checks versions for the plugins described by param rather than every local one.
		checkVersionCmd.checkPlugVersion(param, listener);
	}
	
	public void setCheckVersionCmd(final Context context,OnCheckVersionListener listener){
		// Runs the same all-local version check as checkAlllocalPlugVersion.
		checkVersionCmd.checkAllLocalPlugVersion(context, listener);
	}
	
	public void getPlugInfo(GetPlugInfoRequest request, OnGetPlugInfoListener listener){
		// Requests the plugin info list described by request and returns it through listener.
		getPlugInfoCmd.getPlugInfoList(request, listener);
	}
	
	public void getExtParams(GetExtParasRequest request, OnGetExtParaListener listener){
		// Requests the extra parameters described by request and returns them through listener.
		getExtParaCmd.getExtParas(request, listener);
	}
}
