package com.alrovia.testing;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's text toast: for an app that targets an SDK before 30 (this one targets 28), Android
 * gives a text toast its view (the system's LinearLayout with the text), which the app's code
 * reads back with getView(); Robolectric's toast has none. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		if (text == null) {
			text = ""; // as Android takes it (an app may add its own text view to the toast's)
		}
		Toast toast = ShadowToast.makeText(context, text, duration);
		if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
			toast.setView(ToastPresenter.getTextToastView(context, text));
		}
		return toast;
	}
}
