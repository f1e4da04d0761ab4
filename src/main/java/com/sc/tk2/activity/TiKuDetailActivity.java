/*
 * Hosts a question bank detail fragment and passes it the bank bean and the isFree flag from the
 * launching intent, with isFree defaulting to false.
 */
package com.sc.tk2.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.sc.tk.R;
import com.sc.tk.activity.BaseActivity;
import com.sc.tk2.application.TiKuApplication;
import com.sc.tk2.bean.TikuBean;
import com.sc.tk2.fragment.TiKuDetailFragment;

public class TiKuDetailActivity extends BaseActivity {

	private TikuBean bean ;
	private TiKuDetailFragment fragment = new TiKuDetailFragment() ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuku_detail);
		// Registers this activity in the application's shared activity list.
		TiKuApplication.getInstance().getActivityList().add(this);
		
		bean = (TikuBean) getIntent().getSerializableExtra("bean");

		Bundle b = new Bundle();
		b.putSerializable("bean", bean);
		b.putBoolean("isFree",getIntent().getBooleanExtra("isFree", false)) ;
		// Adds the fragment only on first creation, because after a recreation the fragment
		// manager restores the existing one.
		if (savedInstanceState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			fragment.setArguments(b);
			t.add(R.id.main, fragment);
			t.commitAllowingStateLoss();
		}
	}
}
