package org.zenlavia.Bundle.Theme;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * Keeps track of the theme service ({@link ZenlaviaTheme}) a theme plug-in registers: binds the
 * first one registered (also one registered before the agent was made) and lets it go when it is
 * unregistered (see ThemeServiceListener).
 */
public class ThemeAgent {

	BundleContext mcontext;
	ServiceReference ref;
	ZenlaviaTheme service;

	public ThemeAgent(BundleContext context) throws InvalidSyntaxException {
		mcontext = context;
		context.addServiceListener(new ThemeServiceListener(),
				"(objectClass=" + ZenlaviaTheme.class.getName() + ")");
		ServiceReference existing = context.getServiceReference(ZenlaviaTheme.class.getName());
		if (existing != null) {
			ref = existing;
			service = (ZenlaviaTheme) context.getService(existing);
		}
	}

	class ThemeServiceListener implements ServiceListener {

		public void serviceChanged(ServiceEvent serviceevent) {
			// Other events are ignored.
			switch (serviceevent.getType()) {
				case ServiceEvent.REGISTERED:
					// Keeps the first theme registered; later ones are ignored while it is bound.
					if (ref == null) {
						ref = serviceevent.getServiceReference();
						service = (ZenlaviaTheme) mcontext.getService(ref);
						return;
					}
					return;
				case ServiceEvent.UNREGISTERING:
					// Releases only the bound reference, clearing it so a new registration can bind.
					if (ref == serviceevent.getServiceReference()) {
						mcontext.ungetService(ref);
						service = null;
						ref = null;
						return;
					}
					return;
				default:
					return;
			}
		}
	}
}
