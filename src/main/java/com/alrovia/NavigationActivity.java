/*
 * Base for screens that register themselves in ActivityCollector: onCreate adds the activity and
 * its "navigation_name" extra, and onDestroy removes both. The "isHideNavi" extra, false by
 * default, is passed on to activities launched through startActivity, so a hidden navigation state
 * carries to the next screen.
 */
package com.alrovia;

import android.content.Intent;
import android.os.Bundle;

import com.alrovia.permisson.BasePermissionActivity;
import com.alrovia.util.ActivityCollector;
import com.alrovia.view.HorizontalListView;

public abstract class NavigationActivity extends BasePermissionActivity {
	private String navigation_name;
	protected boolean isHideNavi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		navigation_name = getIntent().getStringExtra("navigation_name");
		isHideNavi = getIntent().getBooleanExtra("isHideNavi",false);
		ActivityCollector.nameList.add(navigation_name);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			ActivityCollector.removeActivity(this);
			removeLastName();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void removeLastName() {
		if (ActivityCollector.nameList.contains(navigation_name)) {
			ActivityCollector.nameList.remove(navigation_name);
		}
	}

	protected abstract void setNavigation(HorizontalListView listview);
	
	@Override
	public void startActivity(Intent intent) {
		// The flag is only added when true; a false value leaves the outgoing intent unchanged.
		if(isHideNavi) {
			intent.putExtra("isHideNavi", true);
		}
		super.startActivity(intent);
	}
	
}
