package com.alrovia.tk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.tk.frame.PaperView;
import com.alrovia.tk.other.PaperExamJS;
import com.alrovia.tk.view.PaperActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the question-bank tests do as the user: sign in, open a bank from the home tab, tap rows, answer. */
final class Banks {

	private Banks() {
	}

	/**
	 * The server's data as at its start; the user granted the app's permissions; the device draws a frame each 16 ms as its clock
	 * goes on, rather than at once (a screen that
	 * lays itself out again after each layout, as ExamReportActivity does, would never let the
	 * main thread rest).
	 */
	static void device() throws Exception {
		new java.net.URL("http://127.0.0.1/__stub__/reset").openStream().close(); // the server's records as its files hold them
		Launcher.grantPermissions();
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	/** Signs in with an account on the login screen the app opens for it (ToolsUtil.toLogin). */
	static void signIn(Launcher app, String account, String password) throws Exception {
		Activity login = app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.alrovia.LoginActivity"), 5000);
		((EditText) login.findViewById(R.id.userlogin_username)).setText(account);
		((EditText) login.findViewById(R.id.userlogin_password)).setText(password);
		login.findViewById(R.id.userlogin_login).performClick();
		app.follow(5000);
	}

	/**
	 * Starts the app from its launcher, agrees, skips the class choice, closes the start ad and taps the bank's card on
	 * the home tab, scrolling down to it.
	 */
	static TKDetailActivity openFromHome(Launcher app, String bank) throws Exception {
		app.open(Launcher.launcherIntent(), 20000);
		app.click("同意", 20000);
		for (String close : new String[] { "跳过", "×", "跳过" }) { // the follow-class prompt and the start ad, either order
			app.click(close, 5000);
		}
		waitFor(app, () -> app.click("[题库]" + bank, 10000) || scroll(app.screen()));
		waitFor(app, () -> app.texts().contains("立即做题"));
		return (TKDetailActivity) app.current();
	}

	/** The window of the screen shown gets the focus, as a device gives it. */
	static void focus(Launcher app) throws Exception {
		app.top().windowFocusChanged(true);
		app.follow(2000);
	}

	/** Answers the question shown as the page's choice does: through the page's "do_question" interface. */
	static String answer(Launcher app, String choice) throws Exception {
		PaperView paper = ((PaperActivity) app.current()).getPaperView();
		WebView page = (WebView) paper.cardViewList.get(paper.index).findViewById(R.id.wv_question);
		String right = ((PaperExamJS) shadowOf(page).getJavascriptInterface("do_question")).myAnswer(choice);
		app.follow(1000);
		return right;
	}

	/** The HTML of the question shown. */
	static String page(Launcher app) {
		PaperView paper = ((PaperActivity) app.current()).getPaperView();
		WebView page = (WebView) paper.cardViewList.get(paper.index).findViewById(R.id.wv_question);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	static void waitFor(Launcher app, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out on " + app.current().getClass().getSimpleName() + " " + app.texts());
			}
			app.follow(200);
		}
	}

	/** Taps the shown view holding this text: a list row through its list, else the view or its clickable parent. */
	static boolean tap(Launcher app, String text) throws Exception {
		List<View> found = new ArrayList<>();
		find(app.screen(), text, found);
		if (found.isEmpty()) {
			return false;
		}
		View v = found.get(0);
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				app.follow(5000);
				return true;
			}
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		app.follow(5000);
		return true;
	}

	private static void find(View v, String text, List<View> found) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), text, found);
			}
		}
	}

	/** Scrolls the first list of the screen that can go down a screenful down; false when none can. */
	static boolean scroll(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof android.support.v7.widget.RecyclerView && v.canScrollVertically(1)) {
			((android.support.v7.widget.RecyclerView) v).scrollBy(0, v.getHeight() / 2);
			return false;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				scroll(((ViewGroup) v).getChildAt(i));
			}
		}
		return false;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
