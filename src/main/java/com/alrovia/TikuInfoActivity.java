/*
 * Declares an Activity subclass with no behavior of its own.
 */
package com.alrovia;

import android.app.Activity;

public class TikuInfoActivity extends Activity {
}
