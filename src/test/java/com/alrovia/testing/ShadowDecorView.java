package com.alrovia.testing;

import android.view.View;
import android.view.animation.Animation;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's window root (the decor view): an animation started on it (a window animation, as
 * BookUtil.animate starts) is sized by the window, as Android sizes a root view's animation,
 * before Robolectric's animation runner steps it; the runner would otherwise take the root's
 * parent (the ViewRootImpl) for a View. Registered in robolectric.properties.
 */
@Implements(className = "com.android.internal.policy.DecorView", isInAndroidSdk = false)
public class ShadowDecorView extends ShadowViewGroup {

	@RealObject
	private View decor;

	@Override
	@Filter(order = Filter.Order.AFTER)
	protected void setAnimation(Animation animation) {
		if (animation != null && !animation.isInitialized()) {
			animation.initialize(decor.getWidth(), decor.getHeight(), decor.getWidth(), decor.getHeight());
		}
		super.setAnimation(animation);
	}
}
