/*
 * Shows one paper's collected cards in the shared question layout, loading them on a worker
 * thread, and overlays a "living" picture panel when a status update asks for it. onCreate opens a
 * download database and starts the load only if that succeeds. It then installs a handler and
 * creates a LivingUtils for type "3" whose callbacks add or remove the overlay, which is added at
 * most once because of livingFirstFlag.
 */
package com.alrovia.tk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alrovia.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

public class OffFeedBackDetailActivity extends BaseOffDoActivity {

	private RelativeLayout mMainlayout = null;
	public RelativeLayout livingLayout;
	public ImageView livingImage;
	public ImageView closeImage;
	public boolean livingFirstFlag = true;
	public boolean mLivingPicVisible;
	private DisplayImageOptions options2;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tiku_do);
		mMainlayout = (RelativeLayout) findViewById(R.id.main_relativelayout);

		isReplace = true;
		ismAnswer = false;

		// If the DownloadDBHelper constructor throws, dHelper stays null and the data load below
		// is skipped.
		try {
			dHelper = new DownloadDBHelper(this, questionID);
		} catch (Exception e1) {
			dHelper = null;
			e1.printStackTrace();
		}

		initView();

		if (dHelper != null) {
			requestDBData();
		}

		// What 1 simulates a tap on doAnswerTv; what 2 shows the question at index.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					doAnswerTv.performClick();
				} else if (msg.what == 2) {
					setQuestion(index);
				}
			}
		};

		initLivingPicture();
		// Loading, empty-URI and failure states all show the same capture icon, and images are
		// cached on disk only.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.living_capture_icon)
				.showImageForEmptyUri(R.drawable.living_capture_icon)
				.showImageOnFail(R.drawable.living_capture_icon)
				.cacheInMemory(false).cacheOnDisc(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		if (livingUtils == null) {
			livingUtils = new LivingUtils(this, questionID, "3");
			livingUtils.setiLivingNotify(iln);
		}

	}

	private LivingUtils.ILivingNotify iln = new LivingUtils.ILivingNotify() {

		// A null result returns to normal mode, status 2 shows the overlay and loads the head
		// image, and any other status changes nothing.
		public void statusChanged(LivingResult lr) {
			if (lr == null) {
				switchModeNormal();
			} else if (lr.Status == 2) {
				switchModeLiving();
				mImageLoader.displayImage(lr.headUrl, livingImage, options2);
			}
		}

		@Override
		public void statusClose() {
			switchModeNormal();
		}

	};

	private void initLivingPicture() {

		livingLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.living_picture, null);
		livingImage = (ImageView) livingLayout.findViewById(R.id.living_image);
		mLivingPicVisible = false;
		livingImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(livingUtils != null){
					// The living view opens only when callLiving accepts this question bank with
					// type "3".
					if (livingUtils.callLiving(questionID, "3")) {
						livingUtils.OpenLiving();
					}
				}
			}
		});
		closeImage = (ImageView) livingLayout.findViewById(R.id.close_image);
		closeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switchModeNormal();
			}
		});

	}

	private void switchModeLiving() {
		try {
			// livingFirstFlag is cleared after the first add and not set again in this class, so
			// once removed the overlay is not added back by later status updates.
			if (livingFirstFlag) {
				mMainlayout.addView(livingLayout,
						new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				mLivingPicVisible = true;
				livingFirstFlag = false;
			}
		} catch (Exception e) {
		}
	}

	private void switchModeNormal() {
		try {
			// Exceptions in both mode switches are swallowed, leaving the layout as it was.
			if ((livingLayout != null) && (mMainlayout != null)) {
				mMainlayout.removeView(livingLayout);
				mLivingPicVisible = false;
			}
		} catch (Exception e) {
		}
	}

	private void requestDBData() {
		createDialog();
		Thread thread = new Thread() {
			public void run() {
				try {
					Logger.e("questionID", questionID);
					Logger.e("paperID", paperID);
					typeNameTowList = helper.getCollectCardTypeNameTow2(questionID, paperID);
					cBeanList = helper.getCollectCard2(questionID, paperID, typeNameTowList);
					cloneList = new ArrayList<OffLineCardBean>();

					// cBeanList holds groups of cards, flattened in order into cloneList and
					// numbered from 1 across groups. Example: groups of 2 and 3 cards are numbered
					// 1 to 5.
					if (cBeanList != null && cBeanList.size() > 0) {
						for (int i = 0; i < cBeanList.size(); i++) {
							cloneList.addAll(cBeanList.get(i));
						}
						for (int i = 0; i < cloneList.size(); i++) {
							cloneList.get(i).setQuestionNum(String.valueOf(i + 1));
						}
					} else {
						// With no collected cards, a single card found by the paper's name in the
						// download database is shown instead, tagged with this paper's ID as a
						// one-group list.
						OffLineCardBean cardbean = dHelper.querySingleCardBean(pBean.getPaperName());
						cardbean.setPaperID(paperID);
						cloneList.add(cardbean);
						cBeanList.add(cloneList);
					}
					total = cloneList.size();
					parseChapterBean();
					Message message = Message.obtain();
					message.what = 1;
					// Completion goes to the handler field, not to the mHandler created in
					// onCreate.
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

}
