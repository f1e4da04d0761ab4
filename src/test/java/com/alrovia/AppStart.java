package com.alrovia;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowKeyboard;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start command (see README): runs the app under Robolectric from the manifest's launcher, or
 * from -Dstart.activity with -Dstart.extras ("name=value&count:int=3&flag:bool=true"; "%26" in a value is its "&"), follows the
 * screens it opens, does -Dstart.click in order (comma separated: a text taps the view showing it,
 * "@name" taps the view with that id where a finger reaches it (shown, with a size, inside the window; else "not shown"), "@name#N" its N-th shown row (a list or grid of pictures; on a page's view, the page's N-th picture), "@name%N" drags the seek bar with that id to N percent of its length, "~text" or "~@name" holds a finger on it for a second (a long press; "~" alone on the middle of the screen; "~@name*N" for N seconds), ">name" presses the keyboard's action key (Enter, 搜索) in the field with that id, "name=text" types text into the first empty field with that id, or into the field of that name of a page on the screen), then prints the
 * last toast and the visible texts of the screen reached and saves a PNG of it (-Dstart.png, else
 * target/start/NAME.png). It first sends BOOT_COMPLETED, as a phone that has been restarted has.
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher.locate();
		ShadowPageWebView.on = true;
		Launcher launcher = new Launcher();
		launcher.boot();
		String name = System.getProperty("start.activity", "");
		Intent intent = name.isEmpty() ? Launcher.launcherIntent()
				: new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		for (String pair : System.getProperty("start.extras", "").split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq), value = pair.substring(eq + 1).replace("%26", "&");
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			} else if (key.endsWith(":bool")) {
				intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		long wait = Long.getLong("start.wait", 20000);
		launcher.open(intent, wait);
		for (String text : System.getProperty("start.click", "").split(",")) {
			int eq = text.indexOf('=');
			if (eq > 0) {
				int fieldId = id(text.substring(0, eq));
				EditText field = fieldId == 0 ? null : (EditText) launcher.field(fieldId);
				if (field != null) {
					field.setText(text.substring(eq + 1));
					field.setSelection(field.length()); // the caret after the typed text
				} else if (!ShadowPageWebView.type(launcher.screen(), text.substring(0, eq), text.substring(eq + 1))) {
					System.out.println("not shown: " + text); // no field of the app's nor of a page on the screen
					continue;
				}
				launcher.follow(1000); // the user's pause after typing
				System.out.println("typed: " + text);
			} else if (text.startsWith("@") && text.contains("%")) {
				View bar = launcher.seek(id(text.substring(1, text.indexOf('%'))));
				if (bar instanceof AbsSeekBar) {
					launcher.drag((AbsSeekBar) bar, Float.parseFloat(text.substring(text.indexOf('%') + 1)) / 100, wait);
				}
				System.out.println((bar instanceof AbsSeekBar ? "dragged: " : "not shown: ") + text);
			} else if (text.startsWith("@") && text.contains("#")) {
				View list = launcher.seek(id(text.substring(1, text.indexOf('#'))));
				int n = Integer.parseInt(text.substring(text.indexOf('#') + 1));
				View row = list instanceof ViewGroup && !(list instanceof WebView) ? ((ViewGroup) list).getChildAt(n) : null;
				boolean tapped = row != null && Launcher.reachable(row); // before the tap, which may close its screen
				if (tapped) {
					launcher.tap(row, wait);
				} else if (list instanceof WebView && ((ShadowPageWebView) Shadow.extract(list)).tapPicture(n)) {
					tapped = true; // a page's view: its N-th picture
					launcher.follow(wait);
				}
				System.out.println((tapped ? "tapped: " : "not shown: ") + text);
			} else if (text.startsWith("~")) {
				long hold = text.startsWith("~@") && text.contains("*") ? Long.parseLong(text.substring(text.indexOf('*') + 1)) * 1000 : 1000;
				text = hold == 1000 ? text : text.substring(0, text.indexOf('*'));
				View v = text.equals("~") ? null : text.startsWith("~@") ? launcher.seek(id(text.substring(2)))
						: launcher.shown(text.substring(1));
				if (v != null || text.equals("~")) {
					launcher.press(v, hold, wait);
				} else if (!text.startsWith("~@") && ShadowPageWebView.press(launcher.screen(), text.substring(1))) {
					v = launcher.screen(); // a text of a web page on the screen
					launcher.follow(wait);
				}
				System.out.println((v != null || text.equals("~") ? "pressed: " : "not shown: ") + text);
			} else if (text.startsWith(">")) {
				View v = launcher.seek(id(text.substring(1)));
				if (v instanceof TextView) {
					ShadowKeyboard.action((TextView) v);
					launcher.follow(wait);
				}
				System.out.println((v instanceof TextView ? "pressed the action key in: " : "not shown: ") + text);
			} else if (text.startsWith("@")) {
				View v = launcher.seek(id(text.substring(1)));
				if (v != null) {
					launcher.tap(v, wait);
				}
				System.out.println((v != null ? "tapped: " : "not shown: ") + text);
			} else if (!text.isEmpty()) {
				System.out.println((launcher.click(text, wait) ? "tapped: " : "not shown: ") + text);
			}
		}
		Activity shown = launcher.current();
		if (ShadowToast.getLatestToast() != null) {
			String said = ShadowToast.getTextOfLatestToast();
			View view = ShadowToast.getLatestToast().getView();
			if ((said == null || said.isEmpty()) && view != null) {
				said = String.join(" ", Launcher.texts(view)); // its text in a view of its own, which the app added
			}
			System.out.println("== last toast: " + said);
		}
		System.out.println("== screen: " + shown.getClass().getName());
		for (String t : launcher.texts()) {
			System.out.println(t);
		}
		String png = System.getProperty("start.png", "target/start/" + shown.getClass().getSimpleName() + ".png");
		System.out.println("== picture: " + launcher.png(new File(png)).getAbsolutePath());
	}

	private static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.alrovia");
	}
}
