/*
 * Activity that only runs the base onCreate and sets no content view.
 */
package com.alrovia;

import android.app.Activity;
import android.os.Bundle;

public class BookOpenActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
