package com.alrovia.theme;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.alrovia.util.Logger;
import com.school.utils.StorageUtil;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 主题插件的资源: 主题包(GPSService 下载并解压到 theme 目录)中的插件 apk 载入后, 按名字取它的布局、id 和图片;
 * 没有载入插件(插件不在, 或主题已过期)时 getLayout 返回 null, 页面用自己的布局
 */
public class PluginProxyContext extends ContextWrapper {
	private Resources pluginResources;
	private String pluginPackage;
	private LayoutInflater inflater;

	public PluginProxyContext(Context base) {
		super(base);
	}

	/**
	 * 载入主题目录中的插件 apk 的资源
	 *
	 * @param apkName 插件文件名
	 * @param expired 主题已过期: 不载入
	 */
	public void loadResources(String apkName, boolean expired) {
		pluginResources = null;
		pluginPackage = null;
		if (expired) {
			return;
		}
		File apk = new File(StorageUtil.getDiskFileDir("theme"), apkName);
		if (!apk.exists()) {
			return;
		}
		try {
			PackageInfo info = getBaseContext().getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
			if (info == null) {
				return;
			}
			AssetManager assets = AssetManager.class.newInstance();
			Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assets, apk.getAbsolutePath());
			Resources base = getBaseContext().getResources();
			pluginResources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
			pluginPackage = info.packageName;
			inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
		} catch (Exception e) {
			Logger.e("PluginProxyContext", "主题插件载入失败: " + e.getMessage());
			pluginResources = null;
			pluginPackage = null;
		}
	}

	@Override
	public Resources getResources() {
		return pluginResources != null ? pluginResources : super.getResources();
	}

	/** 插件中的布局, 没有载入插件或插件中没有时为 null */
	public View getLayout(String name) {
		int id = getIdentifier("layout", name);
		if (id == 0) {
			return null;
		}
		return inflater.inflate(pluginResources.getLayout(id), null);
	}

	/** 插件中的 id */
	public int getId(String name) {
		return getIdentifier("id", name);
	}

	/** 插件中按名字取的颜色, 没有载入插件或插件中没有时用应用自己的同名颜色 */
	public int getColor(String name) {
		int id = getIdentifier("color", name);
		if (id == 0) {
			Resources own = getBaseContext().getResources();
			return own.getColor(own.getIdentifier(name, "color", getBaseContext().getPackageName()));
		}
		return pluginResources.getColor(id);
	}

	/** 插件中某类资源(drawable、layout、id ...)的编号, 没有时为 0 */
	public int getIdentifier(String type, String name) {
		if (pluginResources == null) {
			return 0;
		}
		return pluginResources.getIdentifier(name, type, pluginPackage);
	}
}
