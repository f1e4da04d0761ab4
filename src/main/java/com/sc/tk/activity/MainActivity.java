/*
 * Main screen: a TabActivity with three tabs, each hosting its own activity through an Intent.
 * Every tab indicator is a separately inflated nav_tab view with its own label. After the tabs are
 * added, the first one is selected and the TabHost is stored in the static Constants.TABHOST.
 */
package com.sc.tk.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;
import com.sc.tk.download.activity.DownLoadActivity;
import com.sc.tk.more.activity.MoreActivity;
import com.sc.tk.tiku.activity.TiKuActivity;

/**
 * 程序的主页面 整合TIKU，下载,更多三个板块
 */
public class MainActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks the screen to portrait; the title feature must be requested before setContentView.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		initView();
	}

	private void initView() {

		Resources res = getResources(); // Resource object to get strings
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Each tab needs its own inflated view because one view cannot have two parents.
		View tikuTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		TextView tikuTv = (TextView) tikuTab.findViewById(R.id.tab_tv);
		tikuTv.setText(res.getString(R.string.tiku));

		View downTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		TextView downloadTv = (TextView) downTab.findViewById(R.id.tab_tv);
		downloadTv.setText(res.getString(R.string.download));

		View moreTab = LayoutInflater.from(this).inflate(R.layout.nav_tab, null);
		TextView moreTv = (TextView) moreTab.findViewById(R.id.tab_tv);
		moreTv.setText(res.getString(R.string.more));

		// TIKU
		intent = new Intent().setClass(this, TiKuActivity.class);
		// The tags "tiku", "download" and "more" identify the tabs; the order of addTab gives them
		// indexes 0, 1 and 2.
		spec = tabHost.newTabSpec("tiku").setIndicator(tikuTab).setContent(intent);
		tabHost.addTab(spec);

		// 下载
		intent = new Intent().setClass(this, DownLoadActivity.class);
		spec = tabHost.newTabSpec("download").setIndicator(downTab).setContent(intent);
		tabHost.addTab(spec);

		// 更多
		intent = new Intent().setClass(this, MoreActivity.class);
		spec = tabHost.newTabSpec("more").setIndicator(moreTab).setContent(intent);
		tabHost.addTab(spec);

		// Index 0 is the tiku tab, the first one added.
		tabHost.setCurrentTab(0);

		// Replaced each time this activity is created.
		Constants.TABHOST = tabHost;
	}
}
