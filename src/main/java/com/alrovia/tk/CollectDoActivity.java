/*
 * Shows the collected questions of the chapter picked in CollectActivity, with a live-class
 * picture laid over the screen while LivingUtils reports a live status. onCreate sets the layout
 * and views, reads the CollectBean, builds one card list per question type, gives the pager one
 * empty slot per card and shows the first question. It then builds the overlay and its image
 * options and registers a callback that adds or removes the overlay. The fields it fills without
 * declaring (tiku_id, chapterID, cloneList, allUnits, viewPager, livingUtils and others) come from
 * BaseCollectActivity.
 */
package com.alrovia.tk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.tk.bean.CardBean;
import com.alrovia.tk.bean.CollectBean;
import com.alrovia.tk.other.DoTiKuViewpagerAdapter;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;

import java.util.ArrayList;

@SuppressLint("SetJavaScriptEnabled")
public class CollectDoActivity extends BaseCollectActivity {
	private final String tag = "CollectDoActivity";

	/**
	 * Root layout that the live overlay is added to and removed from.
	 */
	private RelativeLayout mMainlayout = null;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	public ImageView livingImage;
	public ImageView closeImage;
	public RelativeLayout livingLayout;
	/**
	 * switchModeLiving adds the overlay only while this is true and clears it once the overlay is
	 * added.
	 */
	public boolean livingFirstFlag = true;

	/** 互动课堂 ： 直播图片显示 **/
	public boolean mLivingPicVisible;
	private DisplayImageOptions options2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		
		mMainlayout = (RelativeLayout) findViewById(R.id.main_relativelayout);
		
		Intent intent = getIntent();
		initView();
		// The bean must be in the Intent; it supplies the bank and chapter ids used by the queries
		// below.
		collBean = (CollectBean) intent.getSerializableExtra("data_error_question");
		tiku_id = collBean.getQuestionID();
		chapterID = collBean.getChapterID();
		typeNames = getTypeNameTowList(collBean);
		// Purchase state comes from the shared Constants flag, not from the bean.
		isBuy = Constants.onLineIsBuy.equals("1");
		ArrayList<CardBean> list;
		// Cards go both into the flat cloneList, which sets the pager order, and grouped by type
		// into allUnits.
		for (int i = 0; i < typeNames.size(); i++) {
			list = getCardBeanList(collBean, typeNames.get(i));
			cloneList.addAll(list);
			allUnits.add(list);
		}
		// The pager is only set up when there is at least one card; types with 3 and 2 cards give
		// 5 null view slots, then question 0 is shown.
		if (cloneList.size() >= 1) {
			for (int i = 0; i < cloneList.size(); i++) {
				cardViewList.add(null);
			}
			viewPagerAdapter = new DoTiKuViewpagerAdapter(cardViewList);
			viewPager.setAdapter(viewPagerAdapter);
			chapterName = cloneList.get(0).getChapterName();
			setQuestion(0);
		}

		//互动直播初始化
		initLivingPicture();
		// Images are cached on disc but not in memory, and the same icon shows while loading, for
		// an empty address and on failure.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.living_capture_icon)
		.showImageForEmptyUri(R.drawable.living_capture_icon)
		.showImageOnFail(R.drawable.living_capture_icon).cacheInMemory(false)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		if(livingUtils == null){
			livingUtils = new LivingUtils(this, tiku_id, "3");
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {
				@Override
				public void statusChanged(LivingResult lr) {
					// A null result returns to normal mode; status 2 adds the overlay and loads
					// headUrl into it; any other status leaves the current mode.
					if(lr == null){
						switchModeNormal();
					}else{
						if (lr.Status == 2) {
							switchModeLiving();
							mImageLoader.displayImage(lr.headUrl, livingImage, options2);
						}
					}
				}

				@Override
				public void statusClose() {
					switchModeNormal();
				}
			};
			livingUtils.setiLivingNotify(iln);
		}
	}
	
	/** 直播图片初始化 **/
	private void initLivingPicture(){
		//直播激活图片
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so it can be added to and removed from mMainlayout later.
		livingLayout = (RelativeLayout) inflater.inflate(R.layout.living_picture, null);
		livingImage = (ImageView)livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible = false;
		livingImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the live class only when callLiving accepts this bank id with "3".
				if(livingUtils != null){
					if(livingUtils.callLiving(tiku_id, "3")){
						livingUtils.OpenLiving();
					}
				}
			}
		});
		closeImage = (ImageView)livingLayout.findViewById(R.id.close_image);
		closeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchModeNormal();
			}
		});
	}

	/**
	 *  直播模式
	 */
	private void switchModeLiving(){
		try {
			if(livingFirstFlag){
			  // Any exception from addView is swallowed, leaving the flags unchanged.
			  mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
					  RelativeLayout.LayoutParams.MATCH_PARENT));
			  mLivingPicVisible = true;
			  livingFirstFlag = false;
			}
		  } catch (Exception e) {
		  }
	}
	
	/**
	 * 常态模式
	 */
	private void switchModeNormal(){
		try{
		if(livingLayout!= null && mMainlayout!=null){
			mMainlayout.removeView(livingLayout);
			mLivingPicVisible = false;
		}
		}catch(Exception e){
			
		}
	}
}
