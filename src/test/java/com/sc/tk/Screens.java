package com.sc.tk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.sc.tk2.activity.TiKuDetailActivity;
import com.sc.tk2.bean.TikuBean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tk tests do on the screens: wait for network answers, tap rows and popup entries. */
final class Screens {

	private Screens() {
	}

	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the views lay out
			if (cond.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Starts this part from its Splash as the user does (the guide's 开始使用, the type choice's 确定),
	 * taps the bank's row in the bank list, taps "做题" on the bank's page, returns the page.
	 */
	static TiKuDetailActivity openBankMenu(Launcher app, String id, String name) throws Exception {
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.Splash"), 8000);
		app.click("开始使用", 3000);
		app.click("确定", 3000);
		waitFor(() -> tapBank(app.screen(), id));
		app.follow(3000);
		final TiKuDetailActivity detail = (TiKuDetailActivity) app.current();
		waitFor(() -> detail.findViewById(R.id.tiku_fiveth_name_tv) != null
				&& ((TextView) detail.findViewById(R.id.tiku_fiveth_name_tv)).getText().toString().contains(name));
		app.click("做题", 3000);
		return detail;
	}

	/** Taps the row of a shown bank list whose bank has this id. */
	private static boolean tapBank(View v, String id) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				int pos = list.getPositionForView(list.getChildAt(i));
				Object item = list.getItemAtPosition(pos);
				if (item instanceof TikuBean && id.equals(((TikuBean) item).getId())) {
					list.performItemClick(list.getChildAt(i), pos, list.getItemIdAtPosition(pos));
					return true;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tapBank(((ViewGroup) v).getChildAt(i), id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps the shown view with this text under root: a list row through its list, else its clickable parent. */
	static boolean tap(View root, String text) {
		return tap(root, text, 0);
	}

	/** Taps the nth (from 0) shown view whose text holds this text. */
	static boolean tap(View root, String text, int nth) {
		List<View> found = new ArrayList<>();
		find(root, text, found);
		if (found.size() <= nth) {
			return false;
		}
		View v = found.get(nth);
		for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int pos = list.getPositionForView(row);
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				return true;
			}
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		return true;
	}

	/** The HTML that the i-th question page (card) of a BaseDoActivity / BaseOffDoActivity shows, or null. */
	@SuppressWarnings("unchecked")
	static String page(Activity paper, int i) throws Exception {
		Class<?> c = paper.getClass();
		while (c.getSuperclass() != Activity.class && !hasField(c, "cardViewList")) {
			c = c.getSuperclass();
		}
		Field f = c.getDeclaredField("cardViewList");
		f.setAccessible(true);
		List<View> cards = (List<View>) f.get(paper);
		if (cards == null || cards.size() <= i) {
			return null;
		}
		ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) cards.get(i).findViewById(R.id.do_webview)).getLastLoadDataWithBaseURL();
		return d == null ? null : d.data;
	}

	private static boolean hasField(Class<?> c, String name) {
		for (Field f : c.getDeclaredFields()) {
			if (f.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** Whether a shown view under root holds this text (a toast's view: the app adds its own text). */
	static boolean shows(View root, String text) {
		List<View> found = new ArrayList<>();
		if (root != null) {
			find(root, text, found);
		}
		return !found.isEmpty();
	}

	/** The content of the popup window shown last. */
	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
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
}
