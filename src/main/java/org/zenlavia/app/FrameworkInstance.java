package org.zenlavia.app;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.List;

import org.osgi.framework.BundleContext;

/**
 * The running plug-in framework that FrameworkFactory starts.
 */
public interface FrameworkInstance {

	BundleContext getSystemBundleContext();

	/**
	 * Starts the framework and installs and starts the given bundles.
	 *
	 * @param bList paths of the bundle jars to install, may be null
	 * @param asyncCallBack told of errors instead of throwing them, may be null
	 */
	void start(List bList, Context context, PropertyInstance property, DisplayMetrics display,
			AsyncCallBack asyncCallBack) throws Exception;
}
