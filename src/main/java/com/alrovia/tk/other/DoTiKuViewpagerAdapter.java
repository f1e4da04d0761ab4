package com.alrovia.tk.other;

import android.view.View;

import java.util.List;

/**
 * 做题页面每道题一页的ViewPager适配器, 与题库的com.sc.tk2.adapter.DoTiKuViewpagerAdapter是同一个适配器
 */
public class DoTiKuViewpagerAdapter extends com.sc.tk2.adapter.DoTiKuViewpagerAdapter {

	public DoTiKuViewpagerAdapter(List<View> views) {
		super(views);
	}
}
