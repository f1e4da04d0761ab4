package org.zenlavia.Bundle.Theme;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Keeps track of the theme service ({@link ZenlaviaTheme}) a theme plug-in registers: binds the
 * first one registered (also one registered before the agent was made) and lets it go when it is
 * unregistered (see ThemeAgent$1).
 */
public class ThemeAgent {

	BundleContext mcontext;
	ServiceReference ref;
	ZenlaviaTheme service;

	public ThemeAgent(BundleContext context) throws InvalidSyntaxException {
		mcontext = context;
		context.addServiceListener(new ThemeAgent$1(this),
				"(objectClass=" + ZenlaviaTheme.class.getName() + ")");
		ServiceReference existing = context.getServiceReference(ZenlaviaTheme.class.getName());
		if (existing != null) {
			ref = existing;
			service = (ZenlaviaTheme) context.getService(existing);
		}
	}
}
