/*
 * A ViewPager adapter that pages through a caller-supplied list of fragments. getItem and getCount
 * read the list given to the three-argument constructor; the single-argument constructor leaves
 * that list unset.
 */
package com.sc.tk2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class AllTiKuViewPagerFragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * Page order follows list order: page i is lists.get(i), and getCount is the list size.
	 */
	private ArrayList<Fragment> lists;
	private Context context;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;

	public AllTiKuViewPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.mFragmentManager = fm;
	}

	public AllTiKuViewPagerFragmentAdapter(FragmentManager fm, Context context,
			ArrayList<Fragment> lists) {
		super(fm);
		this.context = context;
		this.lists = lists;
		this.mFragmentManager = fm;
	}

	@Override
	public Fragment getItem(int position) {
		return lists.get(position);
	}

	@Override
	public int getCount() {
		return lists.size();
	}
}
