/*
 * Shows a downloaded paper's cards in answer mode on top of BaseOffDoActivity, with an optional
 * overlay picture driven by LivingUtils. onCreate sets the mode flags and opens a DownloadDBHelper
 * for questionID. It calls initView and, only if the helper opened, loads the cards on a worker
 * thread that ends by sending message 1 to the inherited handler. A LivingUtils listener adds the
 * overlay when status 2 arrives and removes it on a null status or a close.
 */
package com.alrovia.tk;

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
import com.alrovia.tk.bean.OffLineCardBean;
import com.alrovia.tk.other.DownloadDBHelper;
import com.alrovia.util.LivingResult;
import com.alrovia.util.LivingUtils;

import java.io.IOException;
import java.util.ArrayList;

public class OffResultActivity extends BaseOffDoActivity {
	private RelativeLayout mMainlayout = null;
	public RelativeLayout livingLayout;
	public ImageView livingImage, closeImage;
	public boolean mLivingPicVisible;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options2;
	public boolean livingFirstFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiku_do);
		mMainlayout = (RelativeLayout) this.findViewById(R.id.main_relativelayout);
		// Assigned before initView() and requestDBData(), so both run with these values.
		isReplace = true;
		isJiaojuan = true;
		// 标记是否为答案
		ismAnswer = true;
		chapterType = "4";
		try {
			// If the constructor throws, dHelper stays null and no card data is
			// requested.
			dHelper = new DownloadDBHelper(OffResultActivity.this, questionID);
		} catch (Exception e) {
			dHelper = null;
			e.printStackTrace();
		}
		initView();
		if (dHelper != null) {
			requestDBData();
		}
		initLivingPicture();
		// The capture icon is shown while loading, for an empty URL and on failure; images are
		// cached on disk, not in memory.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.living_capture_icon)
		.showImageForEmptyUri(R.drawable.living_capture_icon)
		.showImageOnFail(R.drawable.living_capture_icon).cacheInMemory(false)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new SimpleBitmapDisplayer()).build();
		// Built only if the inherited livingUtils is still null.
		if (livingUtils == null) {
			livingUtils = new LivingUtils(this, questionID,"3");
			LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {
				@Override
				public void statusChanged(LivingResult lr) {
					if (lr == null) {
						switchModeNormal();
					} else if (lr.Status==2) {
						switchModeLiving();
						mImageLoader.displayImage(lr.headUrl, livingImage,options2);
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
		LayoutInflater factory=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		livingLayout = (RelativeLayout) factory.inflate(R.layout.living_picture, null);
		livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible=false;
		livingImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (livingUtils != null) {
					if (livingUtils.callLiving(questionID,"3")) {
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
	private void switchModeLiving() {
		try {
			// Nothing in this class sets livingFirstFlag back to true, so the overlay is added at
			// most once per instance; after switchModeNormal removes it, later status 2 updates
			// only reload the image.
			if (livingFirstFlag) {
				mMainlayout.addView(livingLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mLivingPicVisible=true;
				livingFirstFlag=false;

			}
		} catch (Exception e) {
		}
	}
	private void switchModeNormal() {
		try {
			if (livingLayout!=null && mMainlayout!=null) {
				mMainlayout.removeView(livingLayout);
				mLivingPicVisible=false;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * 线程方式获取本地数据库的数据
	 */
	private void requestDBData() {
		createDialog();
		Thread th = new Thread() {
			public void run() {
				// queryAllCard returns a list of card groups; flattening keeps their order, and
				// cards are numbered from 1 across groups. With groups of 3 and 2 cards, the
				// second group starts at "4" and total is 5.
				cBeanList = dHelper.queryAllCard(paperID, typeNameTowList);
				cloneList = new ArrayList<OffLineCardBean>();
				for (int i = 0; i < cBeanList.size(); i++) {
					cloneList.addAll(cBeanList.get(i));
				}
				for (int i = 0; i < cloneList.size(); i++) {
					OffLineCardBean cBean = cloneList.get(i);
					cBean.setQuestionNum(String.valueOf(i + 1));
				}
				total = cloneList.size();
				parseChapterBean();
				Message msg = Message.obtain();
				msg.what = 1;
				handler.sendMessage(msg);
			};
		};
		th.start();
	}
}
