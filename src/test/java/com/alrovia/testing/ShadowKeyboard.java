package com.alrovia.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Display;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The phone's soft keyboard: it comes up over the window of the field the app shows it for
 * (showSoftInput; toggleSoftInput over the window that has the focus) and goes when the app hides
 * it or another screen takes the focus. While it shows, that window's visible frame
 * (getWindowVisibleDisplayFrame) ends above it, two fifths of the screen up (a dialog moves up above it), and the window lays
 * out anew, so that its layouts hear of it. Its action key ({@link #action}) does what the field's
 * editor settings ask of the key. Registered in robolectric.properties.
 */
@Implements(InputMethodManager.class)
public class ShadowKeyboard extends ShadowInputMethodManager {

	/** The window root the keyboard shows over, or null. */
	private static View over;

	@Implementation
	@Override
	protected boolean showSoftInput(View view, int flags, ResultReceiver result) {
		show(view.getRootView());
		return super.showSoftInput(view, flags, result);
	}

	@Implementation
	@Override
	protected boolean hideSoftInputFromWindow(IBinder window, int flags, ResultReceiver result) {
		show(null);
		return super.hideSoftInputFromWindow(window, flags, result);
	}

	@Implementation
	@Override
	protected void toggleSoftInput(int showFlags, int hideFlags) {
		super.toggleSoftInput(showFlags, hideFlags);
		show(isSoftInputVisible() ? Launcher.focusedWindow() : null);
	}

	/** The keyboard goes down when a window other than the one it shows over takes the focus. */
	static void focused(View window) {
		if (over != null && over != window) {
			((InputMethodManager) window.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(over.getWindowToken(), 0);
		}
	}

	private static void show(View window) {
		View was = over;
		over = window;
		for (View v : new View[] {was, window}) {
			if (v != null) {
				v.requestLayout();
			}
		}
	}

	@Resetter
	public static void reset() {
		over = null;
		ShadowInputMethodManager.reset();
	}

	/**
	 * The part of the window the keyboard covers, or 0. The keyboard takes two fifths of the screen;
	 * a window smaller than the rest (a dialog) moves up above it, as on a phone.
	 */
	static int height(View window) {
		if (window == null || window != over) {
			return 0;
		}
		int screen = window.getResources().getDisplayMetrics().heightPixels;
		return Math.max(0, window.getHeight() - (screen - screen * 2 / 5));
	}

	/**
	 * A finger on the keyboard's action key (Enter, 搜索, 完成) in the field: the field has the focus,
	 * and the key sends the editor action the field's settings name, or the Enter key itself when
	 * they ask for no action (a field of more than one line).
	 */
	public static void action(TextView field) {
		if (!field.hasFocus()) {
			field.requestFocus();
		}
		EditorInfo info = new EditorInfo();
		InputConnection input = field.onCreateInputConnection(info);
		if (input == null) {
			return;
		}
		if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			long t = SystemClock.uptimeMillis();
			int flags = KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE;
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				input.sendKeyEvent(new KeyEvent(t, t, action, KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags));
			}
		} else {
			input.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
		}
	}

	/**
	 * The screen as the windows' visible frame sees it (Robolectric's views take their visible frame
	 * from the display's size): it ends above the keyboard while the keyboard shows.
	 */
	@Implements(Display.class)
	public static class Screen extends ShadowDisplay {

		@RealObject
		private Display display;

		@Implementation
		protected void getRectSize(Rect out) {
			reflector(Frame.class, display).getRectSize(out);
			if (over != null) {
				out.bottom -= height(over);
			}
		}
	}

	@ForType(Display.class)
	interface Frame {
		@Direct
		void getRectSize(Rect out);
	}
}
