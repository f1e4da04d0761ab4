/*
 * Runs only the base class's onCreate, setting no layout and reading no intent extras.
 */
package com.sc.tk.tiku.activity;

import android.os.Bundle;

import com.sc.tk.activity.BaseActivity;

public class WatchImgActivity extends BaseActivity {
	
	String picName = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
