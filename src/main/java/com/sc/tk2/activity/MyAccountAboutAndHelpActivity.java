package com.sc.tk2.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk2.fragment.MoreAboutFragment;
import com.sc.tk2.fragment.MoreHelpFragment;

/**
 * The account's "about us" (extra where "1") or "help" (where "2") page.
 */
public class MyAccountAboutAndHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tk_activity_fragment_host);
		if (savedInstanceState == null) {
			Fragment fragment = "2".equals(getIntent().getStringExtra("where")) ? new MoreHelpFragment()
					: new MoreAboutFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.tk_fragment_host, fragment).commit();
		}
	}
}
