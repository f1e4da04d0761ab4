/*
 * Shows the collected cards of one offline paper, using the question bank and paper IDs, helpers,
 * lists and handler inherited from BaseOffErrorActivity. onCreate sets the layout, opens the
 * download helper, starts a background load of the collected cards and prepares a full-screen
 * "living" overlay. A LivingUtils notifier adds that overlay and loads a head image when it
 * reports status 2, and removes the overlay when it reports null or closes. The load flattens the
 * grouped cards into cloneList, numbers them and tells the inherited handler whether anything was
 * found.
 */
package com.alrovia.tk;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.alrovia.R;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;
import com.alrovia.util.Logger;

import java.util.ArrayList;

public class OffCollectActivity extends BaseOffErrorActivity {

	public RelativeLayout livingLayout;
	public ImageView livingImage;
	private RelativeLayout mMainlayout = null;
	/**
	 * True while the overlay is attached to mMainlayout.
	 */
	public boolean mLivingPicVisible;
	public ImageView closeImage;
	/**
	 * Shows the capture icon while loading, for an empty URL and on failure, and caches on disk
	 * but not in memory.
	 */
	private DisplayImageOptions options2;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Set to false after the overlay's first attach. switchModeLiving adds the overlay only while
	 * this is true, so later status-2 notifications only reload the image.
	 */
	public boolean livingFirstFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		try {
			// If construction throws, dHelper is left null and onCreate carries on.
			dHelper = new DownloadDBHelper(OffCollectActivity.this, questionID);
		} catch (Exception e) {
			dHelper = null;
			e.printStackTrace();
		}
		mMainlayout = (RelativeLayout) findViewById(R.id.main_relativelayout);
		initView();
		requestDBData();
		initLivingPicture();
		
		options2 = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.living_capture_icon)
        .showImageForEmptyUri(R.drawable.living_capture_icon)
        .showImageOnFail(R.drawable.living_capture_icon).cacheInMemory(false)
        .cacheOnDisc(true).considerExifParams(true)
        .displayer(new SimpleBitmapDisplayer())
        .build();
		
		
		
		// The notifier is registered only when no LivingUtils already exists. "3" is passed here
		// and again in callLiving.
		if (livingUtils == null) {
			livingUtils = new LivingUtils(OffCollectActivity.this,questionID, "3");
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {
				@Override
				public void statusChanged(LivingResult lr) {

					// A null result returns to the normal view. Status 2 shows the overlay and
					// loads lr.headUrl into livingImage. Any other status changes nothing.
					if (lr == null) {
						switchModeNormal();
					} else if (lr.Status == 2) {
						switchModeLiving();
						mImageLoader.displayImage(lr.headUrl, livingImage,
								options2);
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

	private void initLivingPicture() {

		livingLayout = (RelativeLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.living_picture, null);
		livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible = false;
		livingImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (livingUtils != null) {
					// OpenLiving is called only when callLiving returns true for this question
					// bank.
					if(livingUtils.callLiving(questionID, "3")) {
						livingUtils.OpenLiving();
					}
				}

			}
		});
		closeImage = (ImageView) livingLayout.findViewById(R.id.close_image);
		closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switchModeNormal();
			}
		});
	}
	
	private void switchModeLiving() {
		try {
			// Adds the overlay at full parent size. Any exception from addView is swallowed.
			if(livingFirstFlag) {
				mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				
				mLivingPicVisible = true;
				livingFirstFlag = false;
			}
		} catch (Exception e) {
		}
	}

	private void switchModeNormal() {
		try {
			// Does nothing if the overlay or the main layout has not been set up yet.
			if (livingLayout == null || mMainlayout == null)
				return;
			mMainlayout.removeView(livingLayout);
			mLivingPicVisible = false;
		} catch (Exception e) {

		}
	}

	private void requestDBData() {
		createDialog();
		Thread thread = new Thread() {
			@Override
			public void run() {
				Logger.e("questionID", questionID);
				Logger.e("paperID", paperID);
				// Runs on a worker thread. The type names are fetched first because getCollectCard
				// takes them as an argument.
				typeNameTowList = helper.getCollectCardTypeNameTow(questionID,
						paperID);
				cBeanList = helper.getCollectCard(questionID, paperID,
						typeNameTowList);
				
				// Flattens the per-group lists in order and numbers the cards from 1. For example,
				// groups of 2 and 3 cards become questions 1 to 5, with total 5. Message 1 reports
				// cards found and message 3 reports none.
				if (cBeanList.size() != 0) {
					cloneList = new ArrayList<>();
					for (int i = 0; i < cBeanList.size(); i++) {
						cloneList.addAll(cBeanList.get(i));
					}
					for (int i = 0; i < cloneList.size(); i++) {
						cloneList.get(i).setQuestionNum(String.valueOf(i + 1));
					}
					total = cloneList.size();
					Message message = Message.obtain();
					message.what = 1;
					handler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 3;
					handler.sendMessage(message);
				}

			}
		};
		thread.start();

	}

}
