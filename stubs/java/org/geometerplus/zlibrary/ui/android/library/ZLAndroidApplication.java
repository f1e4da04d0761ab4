/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the Android
 * application class the reader's application derives from.
 */
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

public class ZLAndroidApplication extends Application {
}
