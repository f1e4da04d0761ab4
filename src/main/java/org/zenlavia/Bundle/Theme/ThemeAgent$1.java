package org.zenlavia.Bundle.Theme;

import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

class ThemeAgent$1 implements ServiceListener {
    final /* synthetic */ ThemeAgent this$0;

    ThemeAgent$1(ThemeAgent themeAgent) {
        ThemeAgent themeAgent2 = themeAgent;
        this.this$0 = themeAgent2;
    }

    public void serviceChanged(ServiceEvent serviceevent) {
        // OSGi type 1 is REGISTERED and 4 is UNREGISTERING; other events are ignored.
        switch (serviceevent.getType()) {
            case 1:
                // Keeps the first theme registered; later ones are ignored while it is bound.
                if (this.this$0.ref == null) {
                    this.this$0.ref = serviceevent.getServiceReference();
                    this.this$0.service = (ZenlaviaTheme) this.this$0.mcontext.getService(this.this$0.ref);
                    return;
                }
                return;
            case 4:
                // Releases only the bound reference, clearing it so a new registration can bind.
                if (this.this$0.ref == serviceevent.getServiceReference()) {
                    this.this$0.mcontext.ungetService(this.this$0.ref);
                    this.this$0.service = null;
                    this.this$0.ref = null;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
