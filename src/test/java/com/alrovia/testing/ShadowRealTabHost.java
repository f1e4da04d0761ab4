package com.alrovia.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's tab control: Android's own TabHost (its tab widget, content switching and taps) runs,
 * in place of Robolectric's, which keeps the tabs in a list of its own and switches no content.
 * Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** Android's own tab spec, whose indicator and content the real TabHost builds. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
