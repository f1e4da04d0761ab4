/*
 * Feeds a ViewPager from a fixed list of pre-built views. It reports length pages even when the
 * list is shorter, and reuses views by position modulo the list size. destroyItem leaves pages in
 * place, so instantiateItem detaches a view that still has a parent before adding it again.
 */
package com.alrovia.tk.other;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alrovia.util.Logger;

import java.util.List;

/**
 * 电子题库的viewPage的Adapter
 * 
 */
public class NewDoTiKuViewpagerAdapter extends PagerAdapter {

	private List<View> viewList;
	private int size;

	/**
	 * 构造函数
	 * 
	 * @param viewList
	 * @param length
	 */
	public NewDoTiKuViewpagerAdapter(List<View> viewList, int length) {
		super();
		this.viewList = viewList;
		this.size = length;
	}

	@Override
	public int getCount() {
		return this.size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		try {
			// With 3 views and length 10, page 4 uses view 4 % 3 = 1. An empty list makes the
			// modulo throw ArithmeticException, which the catch turns into a null return.
			ViewParent vp = viewList.get(position % viewList.size()).getParent();
			if(vp != null){
				container.removeView(viewList.get(position % viewList.size()));
				Logger.d("viewpager" , "替换第" + (position + 1) + "道题,位置" + position % viewList.size());
			}else{
				Logger.d("viewpager", "新增第"+(position+1)+"道题,位置"+position%viewList.size());
			}
			container.addView(viewList.get(position % viewList.size()));
			return viewList.get(position % viewList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
