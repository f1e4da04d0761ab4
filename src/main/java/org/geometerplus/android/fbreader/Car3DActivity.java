/*
 * Activity subclass with no members, so all behaviour is inherited from Activity.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;

public class Car3DActivity extends Activity {
	
}
