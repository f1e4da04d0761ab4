/*
 * Hosts a single OffLineSixthFragment and forwards the Intent's "bundle" extra to it as its
 * arguments.
 */
package com.sc.tk.download.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk.download.fragment.OffLineSixthFragment;

public class OffLineSixthActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinesixth);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		
		// On recreation the fragment manager restores the fragment added earlier, so adding
		// another here would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		OffLineSixthFragment fragment = new OffLineSixthFragment();
		fragment.setArguments(bundle);
		ft.add(R.id.layout_content, fragment);
		ft.commitAllowingStateLoss();
	}
	
}
