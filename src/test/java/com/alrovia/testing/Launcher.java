package com.alrovia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Plays the Android host under Robolectric the way a device does for a user: it opens an activity
 * from an intent, opens each activity that the running ones start (honouring launch modes and the
 * clear-top/single-top/clear-task flags), lets the main thread, its clock and the network answers
 * run, and when an activity finishes, resumes the one under it and hands it the result it asked
 * for. It answers permission requests as granted, binds manifest services for real, runs the
 * services the app starts (until they stop themselves), mounts the external storage, lets window
 * animations run, lets the media player read the sound and video it is given, taps what the user
 * taps and reads back what the screen shows.
 */
public class Launcher {

	private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
	private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
	private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

	/** An opened activity, and the activity that started it for a result with which intent. */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final Intent request;
		boolean resumed;

		Entry(ActivityController<? extends Activity> controller, Activity caller, Intent request) {
			this.controller = controller;
			this.caller = caller;
			this.request = request;
		}

		Activity activity() {
			return controller.get();
		}
	}

	private final List<Entry> stack = new ArrayList<>();
	/** The request code of each start for a result: a screen that starts another instance of itself has two starts that one intent filter matches. */
	private final Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
	private Entry last;
	/** The started services that run, one of each class, and the last start's id. */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private int startId;

	/**
	 * The device every run gets (see {@link Device}): bindService creates a manifest service and
	 * hands back its onBind binder, a card is mounted (32 GB, half free; the apps' own folders on
	 * it), the media player reads what it is given, the two cameras are there, and the display
	 * draws a frame each 16 ms of the clock.
	 */
	public static void device() {
		System.setProperty("robolectric.bindRealServices", "true");
		System.setProperty("robolectric.installFakeMediaProvider", "false"); // the phone's own media store (PhoneMedia)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// one card, as on a phone: its root holds the public folders and the apps' own (Android/data/<package>)
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 << 20, 4 << 20, 4 << 20); // 32 GB, half free
		DataSource.setFileDescriptorTransform(Launcher::registerMedia);
		ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(source, null));
		ShadowPhoneCamera.install();
		// the screen draws a frame each 16 ms of the clock, as a device's display does
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	/** Grants the manifest's permissions, as the user does when asked. */
	public static void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
	}

	/** The phone's position, known to its network provider: -Ddevice.location="latitude longitude" (central Shanghai). */
	public static void locate() {
		String[] at = System.getProperty("device.location", "31.2310 121.4740").split(" ");
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(Double.parseDouble(at[0]));
		l.setLongitude(Double.parseDouble(at[1]));
		l.setTime(System.currentTimeMillis());
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	/** The manifest's launcher intent. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		String name = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
		return intent.setClassName(app, name);
	}

	/** Sends BOOT_COMPLETED, as a phone that has been restarted does, and runs the services its receivers start. */
	public void boot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the manifest services the app started since the last look, as a device does: the first
	 * start creates the service, each start reaches its onStartCommand, and one that stopped itself
	 * (stopSelf) is destroyed, so that a later start creates it anew.
	 */
	private boolean runServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		services.values().removeIf(s -> shadowOf(s.get()).isStoppedBySelf() && s.destroy() == s);
		boolean started = false;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			started = true;
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info != null && !bound(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name))) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
				ServiceController<? extends Service> s = services.get(cls);
				if (s == null) {
					services.put(cls, s = Robolectric.buildService(cls, intent).create());
				}
				s.withIntent(intent).startCommand(0, ++startId);
			}
		}
		return started;
	}

	private TextToSpeech speech;

	/**
	 * The phone's speech engine tells the app that made it that it is ready, as it does once it is
	 * bound, and takes its time to say a text: a quarter second a character, then it is done (unless
	 * the app stopped it or gave it another text meanwhile).
	 */
	private boolean speechReady() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts == null || tts == speech || shadowOf(tts).getOnInitListener() == null) {
			return false;
		}
		speech = tts;
		ShadowTextToSpeech engine = shadowOf(tts);
		UtteranceProgressListener app = engine.getUtteranceProgressListener();
		if (app != null) {
			Handler main = new Handler(Looper.getMainLooper());
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
				@Override
				public void onStart(String id) {
					app.onStart(id);
				}

				@Override
				public void onDone(String id) {
					int said = engine.getSpokenTextList().size();
					String text = String.valueOf(engine.getLastSpokenText());
					main.postDelayed(() -> {
						if (!engine.isStopped() && engine.getSpokenTextList().size() == said) {
							app.onDone(id);
						}
					}, 250L * text.length());
				}

				@Override
				public void onError(String id) {
					app.onError(id);
				}
			});
		}
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return true;
	}

	/**
	 * Whether the service is bound now: Robolectric lists a bind's intent among the started
	 * services, but a bind starts nothing, and the bound service is the one instance of it.
	 */
	private static boolean bound(ComponentName service) {
		Object shadow = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		Map<?, ?> records = ReflectionHelpers.getField(ReflectionHelpers.getField(shadow, "realBoundServices"), "records");
		return records.containsKey(service);
	}

	/** Opens the activity the intent names, then follows what it starts for up to the given time. */
	public Activity open(Intent intent, long millis) throws Exception {
		launch(intent, null, null);
		follow(millis);
		return current();
	}

	/**
	 * Runs the main thread with its clock keeping pace with real time, opens started activities,
	 * closes finished ones and answers permission requests, until nothing new happens for a while.
	 */
	public void follow(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		long quietSince = System.currentTimeMillis();
		long clock = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
			frame();
			if (step()) {
				quietSince = System.currentTimeMillis();
				continue;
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

	/** The preview surfaces made (a SurfaceView's), until their view goes. */
	private static final java.util.Set<SurfaceView> surfaces = Collections.newSetFromMap(new java.util.WeakHashMap<>());

	/**
	 * The display's frame, as far as the app sees it (Robolectric lays windows out but draws none):
	 * each shown view goes on with its scroll (computeScroll, as drawing does), so that a pager's
	 * smooth scroll to a page reaches it as the clock runs; a shown preview surface (a TextureView's
	 * texture, the surface of a SurfaceView or VideoView that a camera or player fills) becomes
	 * available to the app, as at its first drawing, and such a surface is destroyed when its view
	 * is no longer shown.
	 */
	private static void frame() {
		for (SurfaceView v : new ArrayList<>(surfaces)) {
			if (!v.isAttachedToWindow() || !v.isShown()) {
				surfaces.remove(v);
				SurfaceHolder holder = v.getHolder();
				for (SurfaceHolder.Callback c : new ArrayList<>(holder(v).getCallbacks())) {
					c.surfaceDestroyed(holder);
				}
			}
		}
		for (View root : windows()) {
			frame(root);
		}
	}

	private static void frame(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		v.computeScroll();
		boolean sized = v.getWidth() > 0 && v.getHeight() > 0 && v.isShown();
		if (v instanceof TextureView && sized && !((TextureView) v).isAvailable()) {
			SurfaceTexture texture = new SurfaceTexture(false);
			texture.setDefaultBufferSize(v.getWidth(), v.getHeight());
			ReflectionHelpers.setField(v, "mSurface", texture);
			TextureView.SurfaceTextureListener l = ((TextureView) v).getSurfaceTextureListener();
			if (l != null) {
				l.onSurfaceTextureAvailable(texture, v.getWidth(), v.getHeight());
			}
		}
		// an app's own SurfaceView draws on its surface itself, with a canvas that Robolectric's surface holder lacks
		boolean producer = v.getClass() == SurfaceView.class || v instanceof android.widget.VideoView;
		if (producer && sized && surfaces.add((SurfaceView) v)) {
			SurfaceHolder holder = ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback c : new ArrayList<>(holder((SurfaceView) v).getCallbacks())) {
				c.surfaceCreated(holder);
				c.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				frame(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static ShadowSurfaceView.FakeSurfaceHolder holder(SurfaceView v) {
		return ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
	}

	/** Handles the activities started since the last look, in the order started, then the finished ones. */
	private boolean step() throws Exception {
		boolean ran = runServices() | speechReady();
		List<IntentForResult> started = new ArrayList<>();
		for (IntentForResult r; (r = shadowOf(current()).getNextStartedActivityForResult()) != null;) {
			// the same start in the list of started activities, unless a test took it from there
			if (shadowOf(current()).peekNextStartedActivity() == r.intent) {
				shadowOf(current()).getNextStartedActivity();
				started.add(r);
				requestCodes.put(r.intent, r.requestCode);
			}
		}
		Collections.reverse(started);
		for (IntentForResult r : started) {
			Activity caller = r.requestCode >= 0 ? current() : null;
			if (REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
				grant(caller, r.intent);
			} else if (r.intent.getComponent() != null) {
				launch(r.intent, caller, caller != null ? r.intent : null);
			} else if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(r.intent, 0) == null) {
				// another app's screen (the dialer, a browser): none on this device
				System.out.println("no activity for " + r.intent);
			}
		}
		boolean closed = closeFinished();
		task();
		return closed || !started.isEmpty() || ran;
	}

	/** The phone's running task (ActivityManager.getRunningTasks): the screens opened, the shown one on top. */
	private void task() {
		Entry top = live();
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (top != null) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = top.activity().getComponentName();
			task.baseActivity = stack.get(0).activity().getComponentName();
			task.numActivities = stack.size();
			tasks.add(task);
		}
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Answers a permission request as the user who taps allow: every permission granted. */
	private static void grant(Activity caller, Intent request) {
		String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
		Intent data = new Intent().putExtra(PERMISSION_NAMES, names)
				.putExtra(PERMISSION_RESULTS, new int[names.length]); // PERMISSION_GRANTED is 0
		shadowOf(caller).receiveResult(request, Activity.RESULT_OK, data);
	}

	/** Starts an activity as Android does for its launch mode and the intent's flags. */
	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Activity caller, Intent request) throws Exception {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		if (info == null) {
			// no such activity on the device (a plug-in's own screen): Android opens nothing
			System.out.println("no activity for " + intent);
			return;
		}
		int mode = info.activityInfo.launchMode;
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			for (Entry e : stack) {
				e.activity().finish();
			}
		}
		boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		boolean singleTop = singleTask || mode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		Entry same = null;
		for (Entry e : stack) {
			if (!e.activity().isFinishing() && e.activity().getComponentName().equals(intent.getComponent())) {
				same = e;
			}
		}
		if (same != null && (singleTask || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || (singleTop && same == live()))) {
			for (Entry e : stack.subList(stack.indexOf(same) + 1, stack.size())) {
				e.activity().finish();
			}
			if (singleTop) {
				closeFinished();
				same.controller.pause().newIntent(intent).resume();
				return;
			}
			same.activity().finish();
		}
		Entry shown = shown();
		if (shown != null) {
			focus(shown, false);
			shown.controller.pause();
			shown.resumed = false;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Entry e = new Entry(Robolectric.buildActivity(cls, intent), caller, request);
		stack.add(e);
		e.controller.setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // its first frame: the window shows, then has the focus
		focus(e, true);
		e.resumed = true;
		if (shown != null) {
			shown.controller.stop();
		}
		closeFinished();
	}

	/**
	 * Closes finished activities as Android does: the one on top pauses, the one under it comes
	 * back and gets the result it asked for, then the finished one stops and is destroyed.
	 */
	private boolean closeFinished() {
		boolean closed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.activity().isFinishing()) {
				continue;
			}
			stack.remove(i);
			last = e;
			closed = true;
			if (e.resumed) {
				e.controller.pause();
			}
			Entry back = shown() == null ? live() : null;
			if (back != null) {
				back.controller.restart();
			}
			if (e.caller != null && !e.caller.isFinishing()) {
				shadowOf(e.caller).callOnActivityResult(requestCodes.remove(e.request), shadowOf(e.activity()).getResultCode(),
						shadowOf(e.activity()).getResultIntent());
			}
			if (back != null) {
				back.controller.resume();
				focus(back, true);
				back.resumed = true;
			}
			if (e.resumed) {
				e.controller.stop();
				e.resumed = false;
			}
			e.controller.destroy();
			i = stack.size(); // a result may have finished or started others: look again from the top
		}
		return closed;
	}

	/** The shown screen's window has the focus, a covered one loses it (a screen with no window has none). */
	private static void focus(Entry e, boolean has) {
		View decor = e.activity().getWindow().peekDecorView();
		if (decor != null && decor.isAttachedToWindow()) {
			e.controller.windowFocusChanged(has);
			if (has) {
				ShadowKeyboard.focused(decor);
			}
		}
	}

	/** The window that has the focus (the last opened one that has it), else the shown screen's. */
	static View focusedWindow() {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (windows.get(i).hasWindowFocus()) {
				return windows.get(i);
			}
		}
		return null;
	}

	/** The activity in the resumed state (the one the user sees), if any. */
	private Entry shown() {
		for (Entry e : stack) {
			if (e.resumed) {
				return e;
			}
		}
		return null;
	}

	/** The top activity that is not finishing. */
	private Entry live() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).activity().isFinishing()) {
				return stack.get(i);
			}
		}
		return null;
	}

	public ActivityController<? extends Activity> top() {
		return stack.isEmpty() ? last.controller : stack.get(stack.size() - 1).controller;
	}

	/** The activity on top that is not finishing (the last one closed when all have closed). */
	public Activity current() {
		Entry e = live();
		return e != null ? e.activity() : top().get();
	}

	/** The view the user sees: a showing dialog over the current activity, else the activity. */
	public View screen() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current())) {
			return d.getWindow().getDecorView();
		}
		return current().getWindow().getDecorView();
	}

	/** The views a tap looks in: the screen, and the activity's under a loading (progress) dialog. */
	private List<View> tappable() {
		List<View> roots = new ArrayList<>();
		roots.add(screen());
		View activity = current().getWindow().getDecorView();
		if (roots.get(0) != activity && holdsProgress(roots.get(0))) {
			roots.add(activity);
		}
		roots.addAll(popups());
		return roots;
	}

	/** The pop-up windows (PopupWindow, a menu dropped from a button) shown over the screen, last opened first. */
	private static List<View> popups() {
		List<View> out = new ArrayList<>();
		for (View v : windows()) {
			if (v.getClass().getName().startsWith("android.widget.PopupWindow") && v.isShown()) {
				out.add(0, v);
			}
		}
		return out;
	}

	/** The roots of the windows shown, in the order opened. */
	@SuppressWarnings("unchecked")
	private static List<View> windows() {
		try {
			Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
			views.setAccessible(true);
			return new ArrayList<>((List<View>) views.get(global));
		} catch (ReflectiveOperationException e) {
			return new ArrayList<>(); // no window list
		}
	}

	private static boolean holdsProgress(View v) {
		if (v instanceof ProgressBar && v.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (holdsProgress(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The view with the given id that a tap reaches (see {@link #click}), or null. */
	public View find(int id) {
		for (View root : tappable()) {
			View v = root.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** The field the user types into next: the first shown, still empty field with the id (else the first one). */
	public View field(int id) {
		for (View root : tappable()) {
			View f = emptyField(root, id);
			if (f != null) {
				return f;
			}
		}
		return find(id);
	}

	private static View emptyField(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id && v instanceof TextView && ((TextView) v).length() == 0) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = emptyField(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the first shown view whose text is the given text (or one of its clickable parents). */
	public boolean click(String text, long millis) throws Exception {
		if (look(text) == null && ShadowPageWebView.tap(screen(), text)) {
			// a text of a web page on the screen: the page took the tap
			follow(millis);
			return true;
		}
		View v = shown(text);
		if (v == null) {
			return false;
		}
		tap(v, millis);
		return true;
	}

	/**
	 * The first shown view with the text. When none is on the screen, the user swipes the screen's
	 * list or scroll view down to it, a half screen at a time, then up (a list left scrolled past it), and back
	 * when it is not there.
	 */
	public View shown(String text) {
		return seek(() -> look(text));
	}

	/** The view with the id that a finger reaches (see {@link #reachable}), the screen's list swiped to it as for {@link #shown}. */
	public View seek(int id) {
		return seek(() -> reach(id));
	}

	/** The first view with the id that a finger reaches, or null. */
	public View reach(int id) {
		for (View root : tappable()) {
			View v = reach(root, id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View reach(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id && reachable(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = reach(((ViewGroup) v).getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Where a finger can touch the view: shown, with a size, and inside the window's visible part (above the keyboard). */
	public static boolean reachable(View v) {
		Rect r = new Rect();
		View root = v.getRootView();
		return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(r)
				&& r.intersect(0, 0, root.getWidth(), root.getHeight() - ShadowKeyboard.height(root));
	}

	private View seek(Supplier<View> finder) {
		View v = finder.get();
		for (int direction = 1; v == null && direction >= -1; direction -= 2) {
			List<View> swiped = new ArrayList<>();
			for (View list; v == null && swiped.size() < 40 && (list = swipeable(screen(), direction)) != null;) {
				swipe(list, direction * list.getHeight() / 2);
				swiped.add(list);
				v = finder.get();
			}
			for (int i = swiped.size() - 1; v == null && i >= 0; i--) {
				swipe(swiped.get(i), -direction * swiped.get(i).getHeight() / 2);
			}
		}
		return v;
	}

	private View look(String text) {
		View v = null;
		for (View root : tappable()) {
			if (v == null) {
				v = find(root, text);
			}
		}
		return v;
	}

	/** The first list or scroll view on the screen whose rows go on below it (direction 1) or above it (-1). */
	private static View swipeable(View v, int direction) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if ((v instanceof RecyclerView || v instanceof AbsListView || v instanceof ScrollView) && v.canScrollVertically(direction)
				&& v.getGlobalVisibleRect(new Rect())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = swipeable(((ViewGroup) v).getChildAt(i), direction);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void swipe(View list, int dy) {
		if (list instanceof AbsListView) {
			((AbsListView) list).scrollListBy(dy);
		} else {
			list.scrollBy(0, dy);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the view as a finger does: a page's view, a view that follows touches and a view of the
	 * app's own that reads touches itself get the touch (down, then up at its middle); else the
	 * view, or the first of its parents that takes taps (a list row: the list's item listener), is
	 * clicked.
	 */
	public void tap(View v, long millis) throws Exception {
		if (v instanceof WebView && ShadowPageWebView.on) {
			// a page's view: the finger lands on the page (see ShadowPageWebView#tapMiddle)
			((ShadowPageWebView) Shadow.extract(v)).tapMiddle();
			follow(millis);
			return;
		}
		if (!v.isClickable() && !(v instanceof ViewGroup) && ownTouch(v.getClass())) {
			touch(v, 50); // a view that reads the touches itself (a shutter button, a drawing pad)
			follow(millis);
			return;
		}
		while (v != null && !v.isClickable() && shadowOf(v).getOnTouchListener() == null
				&& v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				// a row of a list or grid: the list hands the tap to its item listener
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				follow(millis);
				return;
			}
			v = (View) v.getParent();
		}
		if (shadowOf(v).getOnTouchListener() != null) {
			// through the window, as a finger: the views it lies in (a list row's list) feel the touch too
			View root = v.getRootView();
			int[] at = new int[2], base = new int[2];
			v.getLocationOnScreen(at);
			root.getLocationOnScreen(base);
			touch(root, at[0] - base[0] + v.getWidth() / 2f, at[1] - base[1] + v.getHeight() / 2f, 50);
		} else {
			v.performClick();
		}
		follow(millis);
	}

	/**
	 * Drags the seek bar's thumb with a finger to the given share of its length (0 to 1): down on
	 * the thumb, moving a frame at a time, up at the place; the touch goes through the window, so the
	 * bar's own listener hears the drag's start, each progress (from the user) and its stop.
	 */
	public void drag(AbsSeekBar bar, float share, long millis) throws Exception {
		View root = bar.getRootView();
		int[] at = new int[2], base = new int[2];
		bar.getLocationInWindow(at);
		root.getLocationInWindow(base);
		float left = at[0] - base[0] + bar.getPaddingLeft(), span = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float from = left + span * (bar.getProgress() - bar.getMin()) / Math.max(1, bar.getMax() - bar.getMin());
		float to = left + span * Math.max(0, Math.min(1, share)), y = at[1] - base[1] + bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, to, y, 0));
		follow(millis);
	}

	/** Whether the app's view class reads the touches itself (overrides onTouchEvent). */
	private static boolean ownTouch(Class<?> c) {
		for (; c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			try {
				c.getDeclaredMethod("onTouchEvent", MotionEvent.class);
				return true;
			} catch (NoSuchMethodException e) {
				// not this class: its parent class may
			}
		}
		return false;
	}

	/**
	 * Holds a finger for a second on the middle of the view (null: of the screen), as a user does for
	 * a long press: the touch goes through the window, so a list row's press reaches the list.
	 */
	public void press(View v, long millis) throws Exception {
		press(v, 1000, millis);
	}

	/** Holds a finger on the view (or the screen's middle) for hold ms, as long in real time as on the clock. */
	public void press(View v, long hold, long millis) throws Exception {
		View root = screen();
		int[] at = new int[2], base = new int[2];
		root.getLocationOnScreen(base);
		if (v != null) {
			v.getLocationOnScreen(at);
		}
		touch(root, at[0] - base[0] + (v != null ? v.getWidth() : root.getWidth()) / 2f,
				at[1] - base[1] + (v != null ? v.getHeight() : root.getHeight()) / 2f, hold);
		follow(millis);
	}

	private static void touch(View v, long hold) {
		touch(v, v.getWidth() / 2f, v.getHeight() / 2f, hold);
	}

	private static void touch(View v, float x, float y, long hold) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (long held = 0; held < hold; held += 100) { // a held finger stays as long in real time (the app's own threads count it)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, hold - held)));
			try {
				Thread.sleep(hold < 500 ? 0 : Math.min(100, hold - held));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_UP, x, y, 0));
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
		return texts(screen());
	}

	/** The texts the view shows (a toast's), in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof WebView && ShadowPageWebView.on) {
			out.addAll(((ShadowPageWebView) Shadow.extract(v)).texts());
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

	// ---------------------------------------------------------------- media

	/**
	 * A file descriptor the app hands the media player (a raw resource, an opened file): its
	 * media is read there and then, while the descriptor is open, under a key of its own.
	 */
	private static String registerMedia(FileDescriptor fd, long offset) {
		String key = "fd:" + System.identityHashCode(fd) + "@" + offset;
		try {
			ByteBuffer head = ByteBuffer.allocate(1 << 20);
			new FileInputStream(fd).getChannel().read(head, offset); // not closed: the fd is the app's
			mediaInfo(DataSource.toDataSource(key), java.util.Arrays.copyOf(head.array(), head.position()));
		} catch (Exception e) {
			// unreadable: the player does not know it, as a phone's could not play it
		}
		return key;
	}

	/**
	 * What the player knows of a data source, read from the media itself (a path, a file:,
	 * content: or android.resource: URI, an http(s) URL on the stand-in server, or bytes read from
	 * a descriptor): its length from the WAV or MP4 header. Also told to the metadata retriever.
	 * An http(s) source, read whole, reports its buffering as full as it starts playing.
	 */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source, byte[] bytes) {
		try {
			boolean stream = false;
			if (bytes == null) {
				java.lang.reflect.Field f = DataSource.class.getDeclaredField("dataSource");
				f.setAccessible(true);
				String name = (String) f.get(source);
				Uri uri = Uri.parse(name);
				String scheme = uri.getScheme();
				try (InputStream in = scheme == null ? new FileInputStream(name)
						: scheme.startsWith("http") ? new URL(name).openStream()
						: RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
					bytes = in.readNBytes(8 << 20);
				}
				stream = scheme != null && scheme.startsWith("http");
			}
			int millis = duration(bytes);
			if (millis < 0) {
				return null;
			}
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(millis, 0);
			if (stream) {
				info.scheduleEventAtOffset(1, (mp, smp) -> {
					try {
						java.lang.reflect.Field f = android.media.MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
						f.setAccessible(true);
						android.media.MediaPlayer.OnBufferingUpdateListener l = (android.media.MediaPlayer.OnBufferingUpdateListener) f.get(mp);
						if (l != null) {
							l.onBufferingUpdate(mp, 100);
						}
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				});
			}
			ShadowMediaPlayer.addMediaInfo(source, info);
			ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** The length in milliseconds that a WAV (RIFF) or MP4 (ISO media, moov/mvhd) header gives, or -1. */
	static int duration(byte[] b) {
		ByteBuffer buf = ByteBuffer.wrap(b);
		if (b.length >= 12 && "RIFF".equals(ascii(b, 0)) && "WAVE".equals(ascii(b, 8))) {
			buf.order(ByteOrder.LITTLE_ENDIAN);
			long byteRate = 0;
			for (int p = 12; p + 8 <= b.length;) {
				long size = buf.getInt(p + 4) & 0xffffffffL;
				if ("fmt ".equals(ascii(b, p))) {
					byteRate = buf.getInt(p + 16) & 0xffffffffL;
				} else if ("data".equals(ascii(b, p)) && byteRate > 0) {
					return (int) (size * 1000 / byteRate);
				}
				p += 8 + size + (size & 1);
			}
			return -1;
		}
		return isoDuration(buf, 0, b.length);
	}

	private static int isoDuration(ByteBuffer buf, int from, int to) {
		byte[] b = buf.array();
		for (long p = from; p + 8 <= to;) {
			int at = (int) p;
			long size = buf.getInt(at) & 0xffffffffL;
			int header = 8;
			if (size == 1 && at + 16 <= to) {
				size = buf.getLong(at + 8);
				header = 16;
			} else if (size == 0) {
				size = to - p;
			}
			if (size < header) {
				return -1;
			}
			String type = ascii(b, at + 4);
			if ("moov".equals(type)) {
				return isoDuration(buf, at + header, (int) Math.min(to, p + size));
			}
			if ("mvhd".equals(type) && at + 40 <= to) {
				boolean v1 = b[at + 8] == 1;
				long scale = buf.getInt(at + (v1 ? 28 : 20)) & 0xffffffffL;
				long length = v1 ? buf.getLong(at + 32) : buf.getInt(at + 24) & 0xffffffffL;
				return scale == 0 ? -1 : (int) (length * 1000 / scale);
			}
			p += size;
		}
		return -1;
	}

	private static String ascii(byte[] b, int at) {
		return new String(b, at, 4, StandardCharsets.ISO_8859_1);
	}
}
