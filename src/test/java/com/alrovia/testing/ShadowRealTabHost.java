package com.alrovia.testing;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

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

	/** Android's own ActivityGroup: its child activities are those of its LocalActivityManager. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Android's own TabActivity: its TabHost is the layout's {@code @android:id/tabhost}, set up when
	 * the content is set (Robolectric's hands out a new TabHost of its own, with no tab widget).
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	/**
	 * A tab activity's child activities (a tab whose content is an intent), as Android's
	 * LocalActivityManager keeps them, whose ActivityThread.startActivityNow does not run under
	 * Robolectric: a tab's activity is created on its first showing and its window's view is the
	 * tab's content; the shown one is resumed, paused, stopped and destroyed with the tab activity.
	 */
	@Implements(LocalActivityManager.class)
	public static class LocalActivities {
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private ActivityController<? extends Activity> shown;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = started.get(id);
			if (shown != null && shown != c && resumed) {
				shown.pause();
			}
			if (c != null && !c.getIntent().filterEquals(intent)) {
				if (c == shown && resumed) {
					c.pause();
				}
				c.stop().destroy();
				c = null;
			}
			if (c == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				c = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
				started.put(id, c);
			}
			if (c != shown && resumed) {
				c.resume().postResume();
			}
			shown = c;
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return shown != null ? shown.get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (shown != null) {
				shown.resume().postResume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (shown != null) {
				shown.pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			if (shown != null) {
				shown.stop();
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> c : started.values()) {
				c.destroy();
			}
			started.clear();
			shown = null;
		}
	}
}
