/*
 * Shows a two-page ViewPager of category buttons and reports each button press to the Handler
 * passed to the constructor as an empty message with a fixed code, so the host decides what to
 * open. Each onCreateView call runs initView, which inflates both pages, routes every button's
 * click to onClick and lists the pages in views, from which the adapter reads by position. When
 * the selected page changes, MyOnPageChangeListener swaps the two indicator images. It also tracks
 * the last page in currIndex to pick a slide direction, resetting it once when Constants.CURR is
 * set.
 */
package com.sc.tk.tiku.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sc.tk.R;
import com.sc.tk.constants.Constants;

import java.util.ArrayList;

public class TiKuClassesFragment extends Fragment implements View.OnClickListener {

	/**
	 * Both page views in page order; the adapter indexes this list by ViewPager position, so list
	 * order is page order.
	 */
	private ArrayList<View> views;
	/**
	 * Page titles in the same order as views; getPageTitle reads it by position, so it needs at
	 * least as many entries as views.
	 */
	private ArrayList<String> titles;
	private ImageView mPageImg;
	private ImageView mPage0;
	private ImageView mPage1;
	/**
	 * Index of the last selected page, starting at 0; onPageSelected compares it with the new page
	 * to pick the slide direction.
	 */
	private int currIndex = 0;
	/**
	 * Receives one empty message per category press; onClick calls it without a null check.
	 */
	Handler mHandler;

	public TiKuClassesFragment(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View mView = inflater.inflate(R.layout.tiku_classes, null);
		initView(mView);
		return mView;
	}

	private void initView(View v) {
		ViewPager mViewPager = (ViewPager) v.findViewById(R.id.classes_viewpager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPageImg = (ImageView) v.findViewById(R.id.classes_page_now);
		mPage0 = (ImageView) v.findViewById(R.id.classes_page0);
		mPage1 = (ImageView) v.findViewById(R.id.classes_page1);

		// Pages are inflated without a parent so that instantiateItem can add them to the
		// ViewPager.
		LayoutInflater mLi = LayoutInflater.from(getActivity());
		View view1 = mLi.inflate(R.layout.tiku_top_level_paga1, null);
		View view2 = mLi.inflate(R.layout.tiku_top_level_paga2, null);

		// Fifteen category buttons on page one; onClick maps each id, page1_btn0 through
		// page1_btn14, to its own code.
		Button btnKYKB = (Button) view1.findViewById(R.id.page1_btn0);
		Button btnWYL = (Button) view1.findViewById(R.id.page1_btn1);
		Button btnJJL = (Button) view1.findViewById(R.id.page1_btn2);
		Button btnJJS = (Button) view1.findViewById(R.id.page1_btn3);
		Button btnZQL = (Button) view1.findViewById(R.id.page1_btn4);
		Button btnJRL = (Button) view1.findViewById(R.id.page1_btn5);
		Button btnBXL = (Button) view1.findViewById(R.id.page1_btn6);
		Button btnGLL = (Button) view1.findViewById(R.id.page1_btn7);
		Button btnWML = (Button) view1.findViewById(R.id.page1_btn8);
		Button btnCKL = (Button) view1.findViewById(R.id.page1_btn9);
		Button btnTJL = (Button) view1.findViewById(R.id.page1_btn10);
		Button btnJSS = (Button) view1.findViewById(R.id.page1_btn11);
		Button btnXLL = (Button) view1.findViewById(R.id.page1_btn12);
		Button btnJYL = (Button) view1.findViewById(R.id.page1_btn13);
		Button btnZWL = (Button) view1.findViewById(R.id.page1_btn14);

		// Arrow areas for moving between pages; their branches in onClick do nothing.
		LinearLayout nextBtn = (LinearLayout) view1.findViewById(R.id.tiku_top_next);
		Button btnXWCB = (Button) view2.findViewById(R.id.page2_btn0);
		Button btnFXL = (Button) view2.findViewById(R.id.page2_btn1);
		Button btnYXL = (Button) view2.findViewById(R.id.page2_btn2);
		Button btnGCL = (Button) view2.findViewById(R.id.page2_btn3);
		Button btnJSJ = (Button) view2.findViewById(R.id.page2_btn4);
		Button btnLGL = (Button) view2.findViewById(R.id.page2_btn5);
		Button btnGJZK = (Button) view2.findViewById(R.id.page2_btn6);
		Button btnGWY = (Button) view2.findViewById(R.id.page2_btn7);
		Button btnMSDY = (Button) view2.findViewById(R.id.page2_btn8);
		Button btnXKJS = (Button) view2.findViewById(R.id.page2_btn9);
		Button btnZXX = (Button) view2.findViewById(R.id.page2_btn10);
		Button btnCKZK = (Button) view2.findViewById(R.id.page2_btn11);
		LinearLayout previousLin = (LinearLayout) view2.findViewById(R.id.tiku_top_previous);
		
		// All buttons and both arrow areas share this fragment as their listener, and onClick
		// tells them apart by view id.
		btnKYKB.setOnClickListener(this);
		btnWYL.setOnClickListener(this);
		btnJJL.setOnClickListener(this);
    	btnJJS.setOnClickListener(this);
		btnZQL.setOnClickListener(this);
		btnJRL.setOnClickListener(this);
		btnBXL.setOnClickListener(this);
		btnGLL.setOnClickListener(this);
		btnWML.setOnClickListener(this);
		btnCKL.setOnClickListener(this);
		btnTJL.setOnClickListener(this);
		btnJSS.setOnClickListener(this);
		btnXLL.setOnClickListener(this);
		btnJYL.setOnClickListener(this);
		btnZWL.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
				
		btnXWCB.setOnClickListener(this);
		btnFXL.setOnClickListener(this);
		btnYXL.setOnClickListener(this);
		btnGCL.setOnClickListener(this);
		btnJSJ.setOnClickListener(this);
		btnLGL.setOnClickListener(this);
		btnGJZK.setOnClickListener(this);
		btnGWY.setOnClickListener(this);
		btnMSDY.setOnClickListener(this);
		btnXKJS.setOnClickListener(this);
		btnZXX.setOnClickListener(this);
		btnCKZK.setOnClickListener(this);
		previousLin.setOnClickListener(this);

		// Adding view1 before view2 makes them positions 0 and 1.
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		titles=new ArrayList<String>();
		titles.add("①");
		titles.add(" ");
		// Adapter over the two cached views, which serve as their own page keys.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself, so a page matches its key only
				// when both are the same object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Only detaches the view; it stays in views and is added again when the page comes
			// back.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}

			// Adds the cached view for this position, so that view must be detached before it can
			// be shown again.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);

	}
	
	@Override
	public void onClick (View v) {
		// Each known id sends its own fixed code, for example page1_btn0 sends 1 and page2_btn11
		// sends 1142; ids not listed send nothing.
		int vid=v.getId();
		if(vid==R.id.page1_btn0){
			mHandler.sendEmptyMessage(1);
		}else if(vid==R.id.page1_btn1){
			mHandler.sendEmptyMessage(345);
		}else if(vid==R.id.page1_btn2){
			mHandler.sendEmptyMessage(417);
		}else if(vid==R.id.page1_btn3){
			mHandler.sendEmptyMessage(428);
		}else if(vid==R.id.page1_btn4){
			mHandler.sendEmptyMessage(431);
		}else if(vid==R.id.page1_btn5){
			mHandler.sendEmptyMessage(443);
		}else if(vid==R.id.page1_btn6){
			mHandler.sendEmptyMessage(471);
		}else if(vid==R.id.page1_btn7){
			mHandler.sendEmptyMessage(481);
		}else if(vid==R.id.page1_btn8){
			mHandler.sendEmptyMessage(518);
		}else if(vid==R.id.page1_btn9){
			mHandler.sendEmptyMessage(537);
		}else if(vid==R.id.page1_btn10){
			mHandler.sendEmptyMessage(199);
		}else if(vid==R.id.page1_btn11){
			mHandler.sendEmptyMessage(614);
		}else if(vid==R.id.page1_btn12){
			mHandler.sendEmptyMessage(622);
		}else if(vid==R.id.page1_btn13){
			mHandler.sendEmptyMessage(646);
		}else if(vid==R.id.page1_btn14){
			mHandler.sendEmptyMessage(662);
		}else if(vid==R.id.page2_btn0){
			mHandler.sendEmptyMessage(699);
		}else if(vid==R.id.page2_btn1){
			mHandler.sendEmptyMessage(720);
		}else if(vid==R.id.page2_btn2){
			mHandler.sendEmptyMessage(749);
		}else if(vid==R.id.page2_btn3){
			mHandler.sendEmptyMessage(804);
		}else if(vid==R.id.page2_btn4){
			mHandler.sendEmptyMessage(850);
		}else if(vid==R.id.page2_btn5){
			mHandler.sendEmptyMessage(890);
		}else if(vid==R.id.page2_btn6){
			mHandler.sendEmptyMessage(901);
		}else if(vid==R.id.page2_btn7){
			mHandler.sendEmptyMessage(1000);
		}else if(vid==R.id.page2_btn8){
			mHandler.sendEmptyMessage(1016);
		}else if(vid==R.id.page2_btn9){
			mHandler.sendEmptyMessage(1133);
		}else if(vid==R.id.page2_btn10){
			mHandler.sendEmptyMessage(1061);
		}else if(vid==R.id.page2_btn11){
			mHandler.sendEmptyMessage(1142);
		}else if(vid==R.id.tiku_top_next){//下一页
		}else if(vid==R.id.tiku_top_previous){//上一页
		}
	}
	
	/**
	 * Keeps the page indicator images in step with the selected page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			Animation animation = null;
			// Constants.CURR works as a one-time flag: when it is set, the previous page counts as
			// 0 and the flag is cleared, so later changes compare with the real previous page.
			if (Constants.CURR) {
				currIndex = 0;
				Constants.CURR=false;
			}
			switch (arg0) {
			case 0:
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page));
				// Going back from page 1 to 0: currIndex 1 equals 0+1, so the translation runs
				// from x 20 to x 0.
				if (currIndex == arg0+1) {
					animation = new TranslateAnimation(20*(arg0+1), 20*arg0, 0, 0);
				}
				break;
			case 1:
				mPage1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
				mPage0.setImageDrawable(getResources().getDrawable(R.drawable.page));
				// Going forward from page 0 to 1: currIndex 0 equals 1-1, so the translation runs
				// from x 0 to x 20.
				if (currIndex == arg0-1) {
					animation = new TranslateAnimation(20*(arg0-1), 20*arg0, 0, 0);
				}
				break;
			}
			// Records the new page before the next selection is compared.
			currIndex = arg0;
			// Fill-after keeps the end position, and the run takes 300 ms.
			animation.setFillAfter(true);
			animation.setDuration(300);
		}

	}

}
