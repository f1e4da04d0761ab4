package com.school.reader.online;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.alrovia.PayActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.tk.util.Constants;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.OpenActivityUtils;
import com.alrovia.util.ParserJson;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;
import java.util.ArrayList;

public class EpubReaderOnlineSubChapter extends RelativeLayout {

	private Activity mContext;
	private View pageInfoView;
	private BookBean bookBean;
	private String bookId;

	private String ztQtBookId;
	private LoadingDialog loading;

	private boolean isBuy;

	private int borderType = 1;

	private TextView BuyButton;
	private SeekBar book_navigateslider_help;

	private float readPercent;
	private EpubReaderEnd endView;
	private ReadProgressEntity readEntity;

	private Dialog alert;

	private BookMarkAdapter bAdapter;
	private CatalogAdapter mAdapter;
	private SearchAdapter sAdapter;
	private ListView content_frg_list;
	private ListView epub_bookmark_list;
	private ListView epub_search_result;
	private LinearLayout ll_cb_curl;
	private LinearLayout ll_cb_scroll;
	private LinearLayout ll_cb_slide;
	private SparseArray<EpubReaderItem> readViews;
	private float[] screen;
	private int[] screenInt;
	private ArrayList<ChapOnlineEntity> chapList = new ArrayList<>();
	private int colorSelect = Color.parseColor("#ffffff");
	private int unSelectColor = Color.parseColor("#333333");
	private int SelectColorNight = Color.parseColor("#3e6e9c");
	private ArrayList<BookMarkEntity> bookmarkList = new ArrayList<>();
	private ReadSettingEntity readSetting = new ReadSettingEntity();
	private ArrayList<SelectionEntity> selectionList = new ArrayList<>();

	/**
	 * The visibility change is posted to run on the view's thread. The button stays hidden for a
	 * bought book or when ztQtBookId is set.
	 */
	public void setBuy(boolean finish) {
		isBuy = finish;
		EpubReaderOnlineSubChapter.this.post(new Runnable() {

			@Override
			public void run() {
				if (isBuy || !TextUtils.isEmpty(ztQtBookId))
					BuyButton.setVisibility(View.INVISIBLE);
				else
					BuyButton.setVisibility(View.VISIBLE);
				if (mAdapter != null) {
					mAdapter.setBuy(isBuy);
				}
			}
		});

	}

	private MusicView bgMusic;
	private TtsReader tts;

	public void playMusic(String urlId) {
		bgMusic.playMusic(urlId);
	}

	/**
	 * Prices come from local JSON keyed by book id, and a missing value counts as 0. When this
	 * book is the current qt book, the qt bean's id is used for both prices instead.
	 */
	private void showBuy(String buyPoint) {
		if (TextUtils.isEmpty(ztQtBookId)) {
			double price = 0;
			String price_str = SharedUtil.getLocalJson(mContext, bookId + "netPrice");
			if (!TextUtils.isEmpty(price_str)) {
				price =  Double.parseDouble(price_str);
			}
			String vipPrice_str = SharedUtil.getLocalJson(mContext, bookId + "vipPrice");
			double vipPrice = 0;
			if (!TextUtils.isEmpty(vipPrice_str)) {
				vipPrice =  Double.parseDouble(vipPrice_str);
			}

			if (Constants.qtBean != null && bookId.equals(Constants.qtId)) {
				String Id = Constants.qtBean.getId();
				price_str = SharedUtil.getLocalJson(mContext, Id + "netPrice");
				price = TextUtils.isEmpty(price_str) ? 0 : Double.parseDouble(price_str);
				vipPrice_str = SharedUtil.getLocalJson(mContext, Id + "vipPrice");
				vipPrice = TextUtils.isEmpty(vipPrice_str) ? 0 : Double.parseDouble(vipPrice_str);
			}

				alert = DialogUtil.showAlertBuyProduct(mContext, price, vipPrice, new OnClickListener() {

				@Override
				public void onClick(View v) {
						alert.dismiss();
					}
				}, new OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							buyBook();
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							alert.dismiss();
							OpenActivityUtils.VIPpay(mContext, "month", 97);
						}
					});
			}
		 else {
			// With ztQtBookId set, the dialog offers that book's detail page, which closes this
			// reader first.
			alert = DialogUtil.showAlertBuyZt(mContext, ztQtBookId, new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					outActivity();
					OpenActivityUtils.openEbookDetail(mContext, ztQtBookId);
				}
			}, new OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
					OpenActivityUtils.VIPpay(mContext, "month", 97);
				}
			});
		}

		// Speech is stopped whenever the purchase dialog is shown.
		tts.stopSpeaking();
	}

	/**
	 * Request code 97 is the same one the VIP option passes. The qt bean is sent with isBuyQt only
	 * when this book's id equals Constants.qtId.
	 */
	private void buyBook() {
		try {
			Intent toPay = new Intent(mContext, PayActivity.class);
			if (Constants.qtBean != null && bookBean.getId().equals(Constants.qtId)) {
				toPay.putExtra("bean", Constants.qtBean);
				toPay.putExtra("isBuyQt", true);
			} else {
				toPay.putExtra("bean", bookBean);
			}
			mContext.startActivityForResult(toPay, 97);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setChapList(ArrayList<ChapOnlineEntity> chapEntity, boolean isBuy, int openIndex) {
		// Picks a border style from 1 to 6 at random on each call.
		borderType = (int) (Math.random() * 6) + 1;
		this.chapList = chapEntity;
		if (chapList != null && chapList.size() > 0)
			loading.dismiss();
		this.isBuy = isBuy;
		if (!isBuy) {
			// The callback passes itself back in, so every completion runs the same ads check
			// again.
			ToolsUtil.checkReadAds(mContext, pageInfoView.findViewById(R.id.adsView), 1, bookId, new Runnable() {

				@Override
				public void run() {
					ToolsUtil.checkReadAds(mContext, pageInfoView.findViewById(R.id.adsView), 1, bookId, this, "AppEbookReader");
				}
			}, "AppEbookReader");
		}
		// Consecutive entries with the same url share one chapIndex, so a chapter split across
		// several catalog rows maps to one page view. For example, urls a, a, b give chapIndex 0,
		// 0, 1.
		String url = "";
		int fix = 0;
		for (int i = 0; i < this.chapList.size(); i++) {
			if (url.equals(chapList.get(i).url)) {
				fix++;
			}
			chapList.get(i).chapIndex = i - fix;
			url = chapList.get(i).url;
		}
		if (BuyButton != null) {
			if (isBuy || !TextUtils.isEmpty(ztQtBookId))
				BuyButton.setVisibility(View.INVISIBLE);
			else
				BuyButton.setVisibility(View.VISIBLE);
			ToolsUtil.hideBuyButton(mContext, BuyButton);
		}
		if (mAdapter == null) {
			mAdapter = new CatalogAdapter(mContext, chapList, readSetting.isNight);
			mAdapter.setBuy(isBuy);
		}
		if (bAdapter == null) {
			bookmarkList = SharedUtil.getBookMark(mContext, bookId);
			bAdapter = new BookMarkAdapter(mContext, bookmarkList, readSetting.isNight, (int) screen[0], mBookMarkListener);
		}
		if (sAdapter == null) {
			sAdapter = new SearchAdapter(mContext, new ArrayList<>(), readSetting.isNight, "");
		}
		selectionList = SharedUtil.getBookNote(mContext, bookId);

		content_frg_list.setAdapter(mAdapter);
		content_frg_list.setOnItemClickListener(mItemClick);
		epub_bookmark_list.setAdapter(bAdapter);
		epub_search_result.setAdapter(sAdapter);
		epub_search_result.setOnItemClickListener(sItemClick);

		// The slider has ten steps per chapter. If the last chapIndex is 4, the max is 50.
		int maxIndex = chapList.get(chapList.size() - 1).chapIndex + 1;
		book_navigateslider_help.setMax(maxIndex * 10);

		readEntity = SharedUtil.getReadProgressEntity(mContext, bookId);
		if (readEntity == null) {
			// Falls back to the older progress string, either "page/total" or a plain fraction.
			// "3/10" gives (3 - 1) / 10 = 0.2. Values that are not positive and any parse error
			// leave readPercent at 0.
			String old_readProgress = SharedUtil.getReadProgress(mContext, bookId);
			if (!TextUtils.isEmpty(old_readProgress)) {
				readPercent = 0;
				int index = old_readProgress.indexOf("/");
				try {
					if (index >= 0) {
						String[] arr = old_readProgress.split("/");
						float tempPage = Float.parseFloat(arr[0])-1;
						float tempPercent = tempPage/ Float.parseFloat(arr[1]);
						if (tempPercent > 0)
							readPercent = tempPercent;
					} else {
						float dou = Float.parseFloat(old_readProgress);
						if (dou > 0)
							readPercent = dou;
					}
				} catch (Exception e) {
				}
			}
		}
		// A requested chapter is opened only if it lies before the fee boundary. Any failure while
		// restoring deletes the saved progress, shows a toast and leaves the activity.
		if (openIndex >= 0 && getIndexByChap(openIndex) < mAdapter.getFeeChapIndex()) {
			try {
				gotoChapPercent(openIndex, 0);
				loading.show("恢复阅读记录...");
				readViews.get(openIndex).scrolltoPercent(readEntity.percent);
				SharedUtil.setReadRecord(mContext, bookId, "" + openIndex, bookBean.getName());
				if (!TextUtils.isEmpty(Constants.qtId) && Constants.qtBean != null && Constants.qtId.equals(bookId)) {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, ParserJson.getQtStr(Constants.qtBean));
				} else {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, "");
				}
			} catch (Exception e) {
				SharedUtil.deleteReadProgressEntity(mContext, bookId);
				DialogUtil.showToast(mContext, "阅读记录已失效，请重新打开");
				outActivity();
			}
		} else if (readEntity != null && getIndexByChap(readEntity.chapIndex) < mAdapter.getFeeChapIndex()) {
			try {
				gotoChapPercent(readEntity.chapIndex, readEntity.percent);
				loading.show("恢复上次阅读记录...");
				readViews.get(readEntity.chapIndex).scrolltoPercent(readEntity.percent);
				// 为封面
				if (readEntity.chapIndex < 0)
					EpubReaderOnlineSubChapter.this.post(preLoadChapAction);
				SharedUtil.setReadRecord(mContext, bookId, "" + readEntity.chapIndex, bookBean.getName());
				if (!TextUtils.isEmpty(Constants.qtId) && Constants.qtBean != null && Constants.qtId.equals(bookId)) {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, ParserJson.getQtStr(Constants.qtBean));
				} else {
					SharedUtil.setLocalJson(mContext, "qtInfo-1-" + bookId, "");
				}
			} catch (Exception e) {
				e.printStackTrace();
				SharedUtil.deleteReadProgressEntity(mContext, bookId);
				DialogUtil.showToast(mContext, "阅读记录已失效，请重新打开");
				outActivity();
			}
		} else {
			// With no usable record, reading starts at the first chapter that is not an intro
			// page.
			try {
				gotoChapPercent(getFirstChapIndex(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			EpubReaderOnlineSubChapter.this.post(preLoadChapAction);
		}

	}

	/**
	 * Returns the first chapter whose title contains neither intro phrase. If every title matches,
	 * or a title is null, it returns 0.
	 */
	private int getFirstChapIndex() {
		try {
			for (int i = 0; i < chapList.size(); i++) {
				if (!chapList.get(i).title.contains("内容简介") && !chapList.get(i).title.contains("教师简介")) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Here isBuy is a page budget, not a purchase flag. Loaded chapters subtract their body pages
	 * and missing ones subtract 1. Once it is below zero, every further loaded chapter is
	 * recycled. For example, with a budget of 5 and following chapters of 3 and 4 pages, the
	 * budget reaches -2, so the third chapter on is freed.
	 */
	private void recycleAfterChap(EpubReaderItem view, int isBuy) {
		try {
			int index = view.getChapIndex();
			int lastIndex = chapList.get(chapList.size() - 1).chapIndex;
			for (int j = index + 1; j <= lastIndex; j++) {
				EpubReaderItem view_c = readViews.get(j);
				if ((isBuy < 0 && view_c != null && view_c.isLoadEnd())) {
					// The end view sits after the last chapter, so it is torn down together with
					// it.
					if (view_c.getChapIndex() == lastIndex) {
						try {
							removeView(endView);
							Logger.e("", "回收endView");
							endView.loadUrl("");
							endView.stopLoading();
							endView.setWebChromeClient(null);
							endView.setWebViewClient(null);
							endView.removeAllViews();
							endView.destroy();
							endView = null;
						} catch (Exception e) {
						}

					}
					recycleChap(view_c);
				} else {
					if (view_c != null && view_c.isLoadEnd())
						isBuy -= getBodyPage(view_c);
					else
						isBuy--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks down to index -1 so the cover view is also counted and can be recycled.
	 */
	private void recycleBeforeChap(EpubReaderItem view, int isBuy) {
		try {
			int index = view.getChapIndex();
			for (int i = index - 1; i >= -1; i--) {
				EpubReaderItem view_c = readViews.get(i);
				if (isBuy < 0 && view_c != null && view_c.isLoadEnd()) {
					recycleChap(view_c);
				} else {
					if (view_c != null && view_c.isLoadEnd())
						isBuy -= getBodyPage(view_c);
					else
						isBuy--;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The slot is cleared before teardown so lookups stop returning this view even if a later step
	 * throws. The view is removed from its parent before destroy(), and errors are swallowed.
	 */
	private void recycleChap(EpubReaderItem item) {
		try {
			readViews.put(item.getChapIndex(), null);
			removeView(item);
			Logger.e("", "回收章节" + item.getChapIndex());
			item.loadUrl("");
			item.stopLoading();
			item.setWebChromeClient(null);
			item.setWebViewClient(null);
			
			item.removeAllViews();
			item.destroy();
		} catch (Exception e) {

		}
	}

	/**
	 * isChapCha is the number of body pages still wanted before firstView. The cover at -1 has
	 * nothing before it, so negative indices do nothing.
	 */
	private void preLoadLastChap(EpubReaderItem firstView, int isChapCha) {
		try {
			int preIndex = firstView.getChapIndex();
			if (preIndex >= 0) {
				EpubReaderItem view_c = readViews.get(preIndex - 1);
				ChapOnlineEntity lastEntity = getChapByIndex(preIndex - 1);
				if (view_c == null) {
					int offsetX = 0;
					int offsetY = 0;
					// The new view starts off screen: one screen width to the left for transition
					// 0, otherwise one screen height plus 36dp above.
					if (readSetting.pageTransition == 0)
						offsetX = -screenInt[1];
					else
						offsetY = -screenInt[0] - DensityUtil.dip2px(mContext, 36);
					// Index -1 is the cover, which has its own loader.
					if (preIndex - 1 == -1)
						loadCover(null, offsetX, offsetY);
					else
						loadChap(lastEntity, null, offsetX, offsetY, 1);

				} else if (view_c.isLoadEnd() && getBodyPage(view_c) < isChapCha) {
					preLoadLastChap(view_c, isChapCha - getBodyPage(view_c));
				} else if (lastEntity != null && !lastEntity.loading && !view_c.isLoadEnd()) {
					downloadChap(view_c, lastEntity);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Recolors the texts and swaps the icons of one toolbar group for night or day. Ids not listed
	 * keep their current image.
	 */
	private void setBottomView(ViewGroup viewGroup, boolean isNight) {

		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof TextView) {
				if (isNight)
					((TextView) view).setTextColor(SelectColorNight);
				else
					((TextView) view).setTextColor(unSelectColor);
			}
			if (view instanceof ImageView) {
				switch (viewGroup.getId()) {
				case R.id.ll_catalog:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_catalog_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_catalog);
					break;
				case R.id.ll_setting:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_setting_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_setting);
					break;
				case R.id.ll_note:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_note_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_note);
					break;
				case R.id.ll_more:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_tools_more_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_tools_more);
					break;
				case R.id.TtsButton:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_more_tts_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_more_tts);
					break;
				case R.id.HistoryButton:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_more_his_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_more_his);
					break;
				case R.id.LivingButton:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.epub_more_living_night);
					else
						((ImageView) view).setImageResource(R.drawable.epub_more_living);
					break;
				}
			}
		}
	}

	/**
	 * A null isCheck counts as unchecked. Any other value must be a Boolean.
	 */
	private void setFlipView(ViewGroup viewGroup, Object isCheck, boolean isNight) {
		boolean isCheckN = false;
		if (isCheck != null) {
			isCheckN = (Boolean) isCheck;
		}
		switch (viewGroup.getId()) {
		case R.id.ll_cb_slide:
			if (isNight) {
				if (isCheckN)
					ll_cb_slide.setBackgroundResource(R.drawable.bg_blue_center);
				else
					ll_cb_slide.setBackgroundResource(R.drawable.bg_blue_center_stroke);
			} else {
				if (isCheckN)
					ll_cb_slide.setBackgroundResource(R.drawable.bg_red_center);
				else
					ll_cb_slide.setBackgroundResource(R.drawable.bg_grey_center_stroke);
			}
			break;
		case R.id.ll_cb_scroll:
			if (isNight) {
				if (isCheckN)
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_blue_right_corner);
				else
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_blue_right_stroke);
			} else {
				if (isCheckN)
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_red_right_corner);
				else
					ll_cb_scroll.setBackgroundResource(R.drawable.bg_grey_right_stroke);
			}
			break;
		case R.id.ll_cb_curl:
			if (isNight) {
				if (isCheckN)
					ll_cb_curl.setBackgroundResource(R.drawable.bg_blue_left_corner);
				else
					ll_cb_curl.setBackgroundResource(R.drawable.bg_blue_left_stroke);
			} else {
				if (isCheckN)
					ll_cb_curl.setBackgroundResource(R.drawable.bg_red_left_corner);
				else
					ll_cb_curl.setBackgroundResource(R.drawable.bg_grey_left_stroke);
			}
			break;
		}
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View view = viewGroup.getChildAt(i);
			if (view instanceof TextView) {
				if (isCheckN) {
					((TextView) view).setTextColor(colorSelect);
				} else {
					if (isNight)
						((TextView) view).setTextColor(SelectColorNight);
					else
						((TextView) view).setTextColor(unSelectColor);
				}
			}
			if (view instanceof ImageView) {
				switch (viewGroup.getId()) {
				case R.id.ll_cb_slide:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.iv_cb_slide_night);
					else
						((ImageView) view).setImageResource(R.drawable.iv_cb_slide);
					break;
				case R.id.ll_cb_scroll:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.iv_cb_scroll_night);
					else
						((ImageView) view).setImageResource(R.drawable.iv_cb_scroll);
					break;
				case R.id.ll_cb_curl:
					if (isNight)
						((ImageView) view).setImageResource(R.drawable.iv_cb_curl_night);
					else
						((ImageView) view).setImageResource(R.drawable.iv_cb_curl);
					break;
				}
			}
		}
	}

}
