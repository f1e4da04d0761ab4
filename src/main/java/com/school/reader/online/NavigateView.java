/*
 * Shows a full-screen help overlay as a pager of inflated guide pages. Each show method picks a
 * preference key, builds its own page list, gives it to a NavigateAdapter and makes the overlay
 * visible at page 0. Every page's "next" button shares one listener, which advances a page or, at
 * the end, dismisses. dismiss saves false under the current key through SharedUtil and hides the
 * overlay.
 */
package com.school.reader.online;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.school.reader.adapter.NavigateAdapter;
import com.alrovia.R;
import com.alrovia.util.SharedUtil;
import com.alrovia.view.NavigateViewPager;

import java.util.ArrayList;

public class NavigateView {

	private NavigateViewPager read_navigate;
	private View navigateView;
	private Activity mContext;
	private LayoutInflater layoutInflater;
	private ArrayList<View> views;
	/**
	 * The preference flag that dismiss writes. Each show method overwrites it, so dismiss records
	 * the guide shown last, or this default if none was shown.
	 */
	private String key = "isEpubFirstRead";

	public NavigateView(Activity mContext) {
		this.mContext = mContext;
		layoutInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		navigateView = layoutInflater.inflate(R.layout.read_help_navigate, null);
		navigateView.setVisibility(View.GONE);
		read_navigate = (NavigateViewPager) navigateView
				.findViewById(R.id.read_navigate);
		read_navigate.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	public View getLayout() {
		return navigateView;
	}

	/**
	 * A single-page guide stored under its own key.
	 */
	public void showFirstTkRead() {
		key = "isTkFirstRead";
		views = new ArrayList<View>();
		View v5 = layoutInflater.inflate(R.layout.readhelp_page5, null);
		v5.findViewById(R.id.tv_next_help).setOnClickListener(nextClick);
		views.add(v5);

		NavigateAdapter navigateAdapter = new NavigateAdapter(views, mContext);
		read_navigate.setAdapter(navigateAdapter);
		read_navigate.setCurrentItem(0);
		navigateView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A two-page guide: the first tap moves to page 7 and the second dismisses.
	 */
	public void showFirstPaperRead() {
		key = "isPaperFirstRead";
		views = new ArrayList<View>();
		View v6 = layoutInflater.inflate(R.layout.readhelp_page6, null);
		v6.findViewById(R.id.tv_next_help).setOnClickListener(nextClick);
		views.add(v6);
		
		View v7 = layoutInflater.inflate(R.layout.readhelp_page7, null);
		v7.findViewById(R.id.tv_next_help).setOnClickListener(nextClick);
		views.add(v7);

		NavigateAdapter navigateAdapter = new NavigateAdapter(views, mContext);
		read_navigate.setAdapter(navigateAdapter);
		read_navigate.setCurrentItem(0);
		navigateView.setVisibility(View.VISIBLE);
	}

	/**
	 * A single-page guide, so its button dismisses at once.
	 */
	public void showFirstSet() {
		key = "isEpubFirstSet";
		views = new ArrayList<View>();
		View v4 = layoutInflater.inflate(R.layout.readhelp_page4, null);
		v4.findViewById(R.id.tv_next_help).setOnClickListener(nextClick);
		views.add(v4);

		NavigateAdapter navigateAdapter = new NavigateAdapter(views, mContext);
		read_navigate.setAdapter(navigateAdapter);
		read_navigate.setCurrentItem(0);
		navigateView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by every page's button, so the way forward depends only on the pager's current
	 * position.
	 */
	private View.OnClickListener nextClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Compares the index with the pager's child count minus one. With three attached
			// pages, index 2 fails 2 < 2 and dismisses, while index 1 moves to 2 with no slide
			// animation.
			if (read_navigate.getCurrentItem() < read_navigate.getChildCount() - 1) {
				read_navigate.setCurrentItem(
						read_navigate.getCurrentItem() + 1, false); // false：不使用滑动动画
			} else {
				dismiss();
			}
		}
	};

	/**
	 * The three-page main guide, which uses the same key as the field's default.
	 */
	public void showFirstRead() {
		key = "isEpubFirstRead";
		views = new ArrayList<View>();
		View v1 = layoutInflater.inflate(R.layout.readhelp_page1, null);
		v1.findViewById(R.id.tv_next_help).setOnClickListener(nextClick);
		views.add(v1);

		View v2 = layoutInflater.inflate(R.layout.readhelp_page2, null);
		v2.findViewById(R.id.tv_next_help).setOnClickListener(nextClick);
		views.add(v2);

		View v3 = layoutInflater.inflate(R.layout.readhelp_page3, null);
		v3.findViewById(R.id.tv_next_help).setOnClickListener(nextClick);
		views.add(v3);

		NavigateAdapter navigateAdapter = new NavigateAdapter(views, mContext);
		read_navigate.setAdapter(navigateAdapter);
		read_navigate.setCurrentItem(0); // 第一页
		navigateView.setVisibility(View.VISIBLE);
	}

	public boolean isShow() {
		return (navigateView.getVisibility() == View.VISIBLE);
	}

	/**
	 * Persists the flag before hiding, so a guide closed from its last page isn't offered again
	 * under that key.
	 */
	public void dismiss() {
		SharedUtil.saveNavigateStatus(mContext, key, false);
		navigateView.setVisibility(View.GONE);
	}

}
