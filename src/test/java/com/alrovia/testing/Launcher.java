package com.alrovia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Android host under Robolectric the way a device does for a user: it opens an activity
 * from an intent, opens each activity that the running ones start, lets the main thread and the
 * network answers run, taps what the user taps, and reads back what the screen shows.
 */
public class Launcher {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	/** Grants the manifest's permissions, as the user does when asked. */
	public static void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/** The manifest's launcher intent. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		return intent.setClassName(app, name);
	}

	/** Opens the activity the intent names, then follows what it starts for up to the given time. */
	@SuppressWarnings("unchecked")
	public Activity open(Intent intent, long millis) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!stack.isEmpty()) {
			top().pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		c.setup();
		follow(millis);
		return current();
	}

	/** Runs the main thread and opens started activities until nothing new happens for a while. */
	public void follow(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null && current() != null) {
				next = shadowOf(current()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				open(next, Math.max(0, end - System.currentTimeMillis()));
				return;
			}
			if (System.currentTimeMillis() - quietSince > 5000) {
				return;
			}
			Thread.sleep(50);
			if (shadowOf(Looper.getMainLooper()).isIdle() == false) {
				quietSince = System.currentTimeMillis();
			}
		}
	}

	public ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** The activity on top that is not finishing. */
	public Activity current() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing()) {
				return a;
			}
		}
		return stack.isEmpty() ? null : top().get();
	}

	/** The view the user sees: a showing dialog over the current activity, else the activity. */
	public View screen() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current())) {
			return d.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	/** Taps the first shown view whose text is the given text (or one of its clickable parents). */
	public boolean click(String text, long millis) throws Exception {
		View v = find(screen(), text);
		if (v == null) {
			return false;
		}
		while (v != null && !v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		follow(millis);
		return true;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The texts the screen shows, in layout order. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(screen(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public File png(File file) throws Exception {
		View v = screen();
		int w = Math.max(1, v.getWidth()), h = Math.max(1, v.getHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
