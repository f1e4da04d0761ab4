package org.zenlavia.app;

import org.osgi.framework.BundleContext;

/**
 * The running plug-in framework that FrameworkFactory starts.
 */
public interface FrameworkInstance {

	BundleContext getSystemBundleContext();
}
