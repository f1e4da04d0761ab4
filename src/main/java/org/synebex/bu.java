package org.synebex;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.zenlavia.app.AsyncCallBack;
import org.zenlavia.app.FrameworkFactory;
import org.zenlavia.app.FrameworkInstance;
import org.zenlavia.app.PropertyInstance;

/**
 * The framework implementation that FrameworkFactory loads by the class name in its stored
 * properties ("classname"): an OSGi framework (Apache Felix) whose bundle cache lies in the
 * application's framework folder, so that installed plug-ins stay installed across starts. The
 * application's context is offered to the bundles as a service (android.content.Context).
 */
public class bu implements FrameworkInstance {

	private Felix felix;

	@Override
	public BundleContext getSystemBundleContext() {
		return felix == null ? null : felix.getBundleContext();
	}

	@Override
	public void start(List bList, Context context, PropertyInstance property, DisplayMetrics display,
			AsyncCallBack asyncCallBack) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE,
				new File(FrameworkFactory.getInstance().getZenlaviaDir(context), "bundles").getAbsolutePath());
		// The platform's URL handlers cannot be replaced by the framework's own.
		config.put("felix.service.urlhandlers", "false");
		Felix f = new Felix(config);
		f.start();
		// the application's context, for the bundles and installers that need one
		f.getBundleContext().registerService(Context.class.getName(), context.getApplicationContext(), null);
		felix = f;
		if (bList != null) {
			for (Object path : bList) {
				Bundle b = f.getBundleContext().installBundle(new File(String.valueOf(path)).toURI().toString());
				b.start();
			}
		}
	}
}
