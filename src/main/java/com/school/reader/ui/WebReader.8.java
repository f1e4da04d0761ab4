package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.bean.Selection;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationPage;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.settings.RenderSettings;
import com.school.reader.vo.ChapterVO;
import com.school.reader.vo.PageVO;
import com.school.utils.BitmapUtils;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import com.school.utils.ResourceUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams" })
public class WebReader extends RelativeLayout implements ReaderController, FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {
	private WebReaderView mWebView;
	int mOrientation;
	private RenderSettings mReaderSettings;

	private ReaderListener readerListener;
	private boolean mPaginating = true;
	private boolean mPaginationStart = false;
	private boolean mPagiContentingStart = false;
	private boolean mPaginatingCurse = false;
	public String book_url = "";
	public int mCurChapter = 0;// 当前的目录
	public int mCurPage = 0;// 当前页
	private int mMaxPage = 1;
	public BookWrap mBookWrap = new BookWrap();
	/** 所有精准页的具体信息 */
	private SparseArray<PaginationAccurate> mPagePaginationAccurate = new SparseArray<PaginationAccurate>();// 当精准分页的时候
	/** 所有模糊页的具体信息 */
	private SparseArray<PaginationCursory> mPagePaginationCursory = new SparseArray<PaginationCursory>();

	private EpubReaderActivity activity;
	private FlipAnimationView mFlipAnimationView = null;
	private WebReaderView mWebViewPaginating;
	private Selection mCurrentSelection;
	// Accurate pagination wins over the chapter's own count, and 1 is the fallback. A missing
	// chapter ends in the catch and returns 1. The rest of the method only logs.
	private int getMaxPage(int chapterIndex) {
		int mp = 1;
		try {
			PaginationAccurate pagination = mPagePaginationAccurate.get(chapterIndex);
			if (pagination != null) {
				mp = pagination.getPagesCount();
			} else {
				ChapterVO cvo = mBookWrap.mChapterList.get(chapterIndex);
				if (cvo != null) {
					mp = cvo.getPageCount();
				}
				DebugTagUtil.debug_js_xhtml(cvo.toString());
			}
			DebugTagUtil.debug_js_xhtml("getMaxPage :: 章节" + chapterIndex + " 章节页面数 ：" + mp + " 到底是那个地方出了问题？");
			final String bookid = MD5Util.md5To16(book_url);
			int chapterindex = chapterIndex;
			ArrayList<PaginationAccurate> pagis = PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).fetchPaginationInfoAccurate(bookid,
					chapterindex, mReaderSettings);
			for (PaginationAccurate pa : pagis) {
				DebugTagUtil.debug_js_xhtml(pa.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mp;
	}
	private ArrayList<PageVO> mPageVoList;
	private void completionPageVO(PageVO pagevo, WebReaderView wrv) {
		if (pagevo != null) {
			int indexOfPage;
			// -2 标记章节的最后一页
			if (pagevo.getIndexOfPage() == -2) {
				indexOfPage = pagevo.getChapterVO().getPageCount() - 1;
			} else {
				indexOfPage = pagevo.getIndexOfPage();
			}
			int indexOfNextPage = -1;
			if (indexOfPage < pagevo.getChapterVO().getPageCount() - 1) {
				indexOfNextPage = pagevo.getIndexOfPage() + 1;
			}
			// The page width is always taken from mWebView, even when the script runs in another
			// view.
			String script = "javascript: findFirstAndLastWordsOfPage(" + mWebView.getMeasuredWidth() + "," + indexOfPage + "," + indexOfNextPage + ")";
			wrv.evaluateJs(script, null);
		}
	}
	public PageVO getCurrentPageVo() {
		return getPageVo(mCurChapter, mCurPage);
	}
	public void putPageVo(PageVO _data) {
		mPageVoList.add(_data);
	}
	public void clearPageVoList() {
		mPageVoList.clear();
	}
	// Linear search over the list. Returns null when there is no match.
	public PageVO getPageVo(int chapterIndex, int pageIndex) {
		PageVO pv = null;
		Iterator<PageVO> iterator = mPageVoList.iterator();
		while (iterator.hasNext()) {
			pv = iterator.next();
			if (pv.getIndexOfChapter() == chapterIndex && pv.getIndexOfPage() == pageIndex) {
				return pv;
			}
		}
		pv = null;
		return pv;
	}
	public void setPageVoList(ArrayList<PageVO> _data) {
		mPageVoList = _data;
	}
	// Get-or-create keeps a single PageVO for each chapter and page pair.
	public PageVO generatePageVO(ChapterVO chapterVO, int chapterIndex, int pageIndex) {
		PageVO _data = getPageVo(chapterIndex, pageIndex);
		if (_data == null) {
			_data = new PageVO();
			_data.setChapterVO(chapterVO);
			_data.setIndexOfPage(pageIndex);
			_data.setIndexOfChapter(chapterIndex);
			putPageVo(_data);
		}
		return _data;
	}
	// Only one estimate pass runs at a time. The work runs off the UI thread because it reads
	// resources and writes to the database.
	private void startPaginationCurse(final int chapterIndex, final int pageCount) {
		if (!mPaginatingCurse) {
			mPaginatingCurse = true;
			new Thread(new Runnable() {
				public void run() {
					paginationCurse(chapterIndex, pageCount, 0);// 更新分页信息.-普通分页.-快速更新.
				}
			}).start();
		}
	}
	protected void paginationCurse(int chapterIndex, int pageCount, int pageIndex) {
		try {
			// The estimate table is rebuilt only when it does not hold exactly one entry per
			// chapter. The stored rows are deleted first, so the database never mixes old rows
			// with new ones.
			if (mPagePaginationCursory.size() != mBookWrap.mChapterList.size()) {
				DebugTagUtil.debug_pagination("分页状态不正确，Cursory长度为：" + mPagePaginationCursory.size() + " 章节总长度为:" + mBookWrap.mChapterList.size());
				mPagePaginationCursory.clear();
				PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).deletePaginationInfoCursory(MD5Util.md5To16(book_url), mReaderSettings);
				ChapterVO chaptervo = mBookWrap.mChapterList.get(chapterIndex);
				long length = chaptervo.getResource().getSize();
				// Estimated pages per byte, taken from the chapter whose real page count is known.
				// Example: 20 pages over 40000 bytes gives 0.0005, so a 10000 byte chapter is
				// estimated at 5 pages.
				float ratio = (float) pageCount / length;
				/**
				 * 循环计算，得到每个章节的详细信息.
				 */
				final int size = mBookWrap.mChapterList.size();
				// Chapters must be processed in index order, because each entry's running totals
				// come from the entry before it.
				for (int index = 0; index < size; index++) {
					if (mBookWrap == null) {
						break;
					}
					PaginationCursory pc = new PaginationCursory();
					float prechapterLength = 0;// 在本章前面的所有章节的字符长度
					if (index == 0) {
						prechapterLength = 0;
					} else {
						PaginationCursory p = mPagePaginationCursory.get(index - 1);
						if (p != null) {
							prechapterLength = p.getPrechapterLength() + p.getChapterLength();
						}
					}
					pc.setPrechapterLength(prechapterLength);
					int prePageCounts = 0;
					if (index == 0) {
						prePageCounts = 0;
					} else {
						PaginationCursory p = mPagePaginationCursory.get(index - 1);
						if (p != null) {
							prePageCounts = p.getPrechapterPageCounts() + p.getChapterPageCounts();
						}
					}
					pc.setPrechapterPageCounts(prePageCounts);
					ChapterVO cv = mBookWrap.mChapterList.get(index);
					long l = cv.getResource().getSize();
					pc.setChapterLength(l);
					// The cast truncates, so a short chapter can be estimated at 0 pages.
					pc.setChapterPageCounts((int) (l * ratio));
					pc.setBookid(MD5Util.md5To16(book_url));
					pc.setChapterindex(index);
					String chapterid = cv.getTitle();
					if (TextUtils.isEmpty(chapterid)) {
						chapterid = ResourceUtil.getPureName(cv.getResource().getHref());
					}
					pc.setChapterid(chapterid);
					pc.setHref(cv.getResource().getHref());
					pc.adjust(mReaderSettings);
					// 放入内存
					mPagePaginationCursory.put(index, pc);
					// 放入到数据库
					PaginationEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).insertPaginationCursory(pc, mReaderSettings);
				}
			}
			// 根据章节数量来进行分页
			PaginationCursory curPc = mPagePaginationCursory.get(chapterIndex);// 当前章节
			PaginationCursory pc = mPagePaginationCursory.get(mPagePaginationCursory.size() - 1);// 最后一章
			int totalPageCount = pc.getChapterPageCounts() + pc.getPrechapterPageCounts();// 总页数
			// The page count can shrink after a font or layout change, so the current page is
			// clamped to the chapter's last page.
			if (mCurPage > curPc.getChapterPageCounts() - 1) {
				mCurPage = curPc.getChapterPageCounts() - 1;
			}
			int totalCount = totalPageCount;
			// This position is 1-based across the whole book. Example: 30 pages in earlier
			// chapters and mCurPage 4 gives 35.
			int currentIndex = curPc.getPrechapterPageCounts() + mCurPage + 1;
			mBookWrap.setGlobalCursoryParams(totalCount, currentIndex);
			if (readerListener != null) {
				// The guard is cleared before the listener runs, so a later call to
				// startPaginationCurse can start another pass.
				mPaginatingCurse = false;
				readerListener.onPaginationCursoryReady();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// The flag makes this start at most once. pagiContentingReady is posted to the UI thread only
	// when the trigger reports the content is ready.
	private void startPagiContenting() {
		if (!mPagiContentingStart) {
			mPagiContentingStart = true;
			boolean ok = triggerPagiContenting(0);
			if (ok) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						pagiContentingReady();
					}
				});
			} else {
				DebugTagUtil.debug_pagination("需要启动分页任务");
			}
		}
	}
	private void startPaginationAcc() {
		if (!mPaginationStart) {
			mPaginationStart = true;
			mPaginating = true;
			if (readerListener != null) {
				readerListener.onPaginationStarting();
			}
			try {
				boolean ok = triggerPagination(0);// 开始初始化分页任务
				if (ok) {
					// The book total is the last chapter's earlier pages plus its own pages.
					int index = mBookWrap.mChapterList.size() - 1;
					ChapterVO chapterVO = mBookWrap.mChapterList.get(index);
					int totalPageCount = chapterVO.pageCount + chapterVO.previousPageCount;// 总页数
					ChapterVO curChapter = mBookWrap.mChapterList.get(mCurChapter);
					// 如果当前页数大于当前章节所能容纳的总页数 （可能因为当前阅读字体大小改变，导致当前页数大于章节最大页数）
					// 此时跳转回章节最后一页
					if (mCurPage > curChapter.pageCount - 1) {
						mCurPage = curChapter.pageCount - 1;
					}
					mPaginating = false;
					int totalCount = totalPageCount;
					int currentIndex = curChapter.previousPageCount + mCurPage + 1;
					// paginationReady and the WebView calls run on the UI thread. The paginating
					// view's memory is released only after the result has been delivered.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							paginationReady(totalCount, currentIndex);
							DebugTagUtil.debug_paginate("释放分页webview内存.");
							mWebViewPaginating.stopLoading();
							mWebViewPaginating.clearCache(true);
							mWebViewPaginating.clearWebview();
							mWebViewPaginating.freeMemory();
							System.gc();
						}
					});
				} else {
					DebugTagUtil.debug_pagination("需要启动分页任务");
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (readerListener != null) {
					readerListener.onBookError("分页任务怎么了？");
				}
			}
		}
	}
	@Override
	public int getChapterPageCount() {
		return mMaxPage;
	}
	SparseArray<Picture> mips;
	private void resetPicture() {
		try {
			mips.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void resetPicture(int chapter) {
		try {
			mips.remove(chapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void putPicture(int chapter, Picture snapShot) {
		try {
			mips.put(chapter, snapShot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Picture getPicture(int chapter) {
		return mips.get(chapter);
	}
	private Picture getBufferPicture(WebView webView, int chapter) {
		// One picture is cached per chapter and reused until resetPicture drops it.
		Picture snapShot = getPicture(chapter);
		if (snapShot == null) {
			snapShot = webView.capturePicture();
			putPicture(chapter, snapShot);
		}
		return snapShot;
	}
	private Bitmap captureWebViewRN(WebView webView, int chapter, int index) {
		Picture snapShot = webView.capturePicture();
		PictureDrawable mDrawable = new PictureDrawable(snapShot);
		// PictureDrawable shifts the picture by the left bound and clips to the bounds. A negative
		// left therefore brings page "index" of the horizontally laid-out content to x = 0.
		// Example: with width 720 and index 2, left is -1440. Right only has to reach past the
		// bitmap width.
		int left = index * -1 * webView.getMeasuredWidth();
		int right = (index + 1) * webView.getMeasuredWidth();
		mDrawable.setBounds(left, 0, right, webView.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(), webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mDrawable.draw(canvas);
		return bitmap;
	}
	private Bitmap captureWebView(WebView webView, int chapter, int index) {
		Picture snapShot = webView.capturePicture();
		PictureDrawable mDrawable = new PictureDrawable(snapShot);
		int left = index * -1 * webView.getMeasuredWidth();
		int right = (index + 1) * webView.getMeasuredWidth();
		mDrawable.setBounds(//
				left, // left
				0, // top
				right,// right
				webView.getMeasuredHeight() // bottom
				);
		Bitmap bitmap = Bitmap.createBitmap(//
				webView.getMeasuredWidth(),// Width
				webView.getMeasuredHeight(), // Height
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mDrawable.draw(canvas);
		return bitmap;
	}
	@Override
	public void updatePage(FlipAnimationPage page, int width, int height, int index) {
		Bitmap bitmap = captureWebView(mWebView, mCurChapter, index);
		if (bitmap != null) {
			page.setTexture(bitmap, 1);
			// Texture 2 is a mirrored copy of the same page, tinted with white at alpha 50 of 255.
			page.setTexture(BitmapUtils.flipBitmap(new BitmapDrawable(bitmap)).getBitmap(), 2);
			page.setColor(Color.argb(50, 255, 255, 255), 2);
		}
	}
	@Override
	public void updatePageRN(FlipAnimationPage page, int width, int height, int index) {
		Bitmap bitmap = captureWebViewRN(mWebView, mCurChapter, index);
		if (bitmap != null) {
			page.setTexture(bitmap, 1);
			page.setTexture(BitmapUtils.flipBitmap(new BitmapDrawable(bitmap)).getBitmap(), 2);
			page.setColor(Color.argb(50, 255, 255, 255), 2);
		}
	}
	public void updateCurl() {
		RenderSettings.PageTransition transitionType = mReaderSettings.transitionType;
		RenderSettings.PageTransition transition = RenderSettings.PageTransition.Curl;
	}
	private void changeFlipTheme() {
		DebugTagUtil.debug_warning("修改了主题背景.");
		if (mFlipAnimationView != null) {
			// Night mode overrides the theme. Themes other than 11 to 15 leave the background
			// unchanged.
			if (mReaderSettings.isThemeNight) {
				mFlipAnimationView.setBackgroundColor(0xff222222);
			} else {
				if (mReaderSettings.mTheme == 11) {
					mFlipAnimationView.setBackgroundColor(0xffE1D6C4);
				} else if (mReaderSettings.mTheme == 12) {
					mFlipAnimationView.setBackgroundColor(0xffD5BC83);
				} else if (mReaderSettings.mTheme == 13) {
					mFlipAnimationView.setBackgroundColor(0xffCADEEF);
				} else if (mReaderSettings.mTheme == 14) {
					mFlipAnimationView.setBackgroundColor(0xffFFFFFF);
				} else if (mReaderSettings.mTheme == 15) {
					mFlipAnimationView.setBackgroundColor(0xffC6DFC8);
				}
			}
		}
	}
	private void resetFlipAnimationView() {
		if (mFlipAnimationView != null) {
			this.removeView(mFlipAnimationView);
		}
		mFlipAnimationView = null;
	}
	private void initFlipAnimationView() {
		// Calling this again does nothing. resetFlipAnimationView must run first so a new view is
		// built starting at the current page.
		if (mFlipAnimationView == null) {
			mFlipAnimationView = new FlipAnimationView(this.getContext());
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mFlipAnimationView.setLayoutParams(lp);
			mFlipAnimationView.setPageProvider(this);
			mFlipAnimationView.setCurrentIndex(mCurPage);
			mFlipAnimationView.setViewMode(1);
			changeFlipTheme();
			mFlipAnimationView.setAllowLastPageCurl(true);
			this.addView(mFlipAnimationView);
		}
	}
	@Override
	public void prepareNextPage() {
		// nextPage runs on the UI thread whatever thread delivers the flip callback.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				nextPage();
			}
		});
	}
	@Override
	public void preparePreviousPage() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				previousPage();
			}
		});
	}
	public boolean canUseTts() {
		return true;
	}
	/** 屏幕是否旋转 */
	public void setRotationLocked(boolean rvalue) {
		mReaderSettings.locked = rvalue;
		mReaderSettings.storeSettings(activity, MD5Util.md5To16(book_url));
		if (rvalue) {
			lockRotation();
		} else {
			unlockRotation();
		}
	}
	/** 锁定当前屏幕方向 */
	public void lockRotation() {
		Activity activity = (Activity) getContext();
		// The current requested orientation is kept so unlockRotation can restore it.
		mOrientation = activity.getRequestedOrientation();
		switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				// Below API 8 only plain landscape or portrait is requested. From API 8 the
				// display rotation chooses between the normal and reverse variants.
				if (Build.VERSION.SDK_INT < 8) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
					if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					}
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (Build.VERSION.SDK_INT < 8) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
					// In portrait, rotations 90 and 180 are treated as reverse portrait.
					if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				}
				break;
			default:
				break;
		}
	}
	public void unlockRotation() {
		Activity activity = (Activity) getContext();
		// While the stored setting is still locked, the orientation saved by lockRotation is
		// restored. Otherwise the system is free to choose.
		if (mReaderSettings.locked) {
			activity.setRequestedOrientation(mOrientation);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	private String getPeraReplacement(String xhtml) {
		String start = "<p class=\"biblebookname\">";
		String end = "</p>";
		String regexString = Pattern.quote(start) + "(.*?)" + Pattern.quote(end);
		Pattern pattern = Pattern.compile(regexString);
		Matcher matcher = pattern.matcher(xhtml);
		// Each exact matched paragraph is replaced everywhere in the text. Matching is non-greedy
		// and "." does not cross line breaks, so paragraphs split over lines are left as they are.
		while (matcher.find()) {
			String textInBetween = matcher.group(1);
			String toReplace = start + textInBetween + end;
			String replaced = "<p style='font-size:1em; color:#999; font-weight:bold;text-transform:lowercase;'>" + textInBetween + "</p>";
			// The text is trimmed on every replacement.
			xhtml = xhtml.trim().replace(toReplace, replaced);
		}
		return xhtml;
	}
	private String getFilterAgain(String xhtml) {
		String start = "<p class=\"st\">";
		String end = "</p>";
		String regexString = Pattern.quote(start) + "(.*?)" + Pattern.quote(end);
		Pattern pattern = Pattern.compile(regexString);
		Matcher matcher = pattern.matcher(xhtml);
		while (matcher.find()) {
			// The pattern has one group, so groupCount() is 1 and only group 0 is visited. That is
			// the whole match, including the paragraph tags.
			for (int i = 0; i < matcher.groupCount(); i++) {
				String textInBetween = matcher.group(i);
				if (textInBetween.contains("<b>")) {
					String patt = Pattern.quote("<b>") + "(.*?)" + Pattern.quote("</b>");
					matcher = Pattern.compile(patt).matcher(textInBetween);
					while (matcher.find()) {
						for (int j = 0; j < matcher.groupCount(); j++) {
							// Group 0 is the full "<b>...</b>" text. The whole "st" paragraph is
							// replaced by a centred paragraph that wraps it.
							String mainText = matcher.group(j);
							String replaced = "<p style='font-size:1.5em; color:#000; font-weight:bold; text-transform:lowercase; text-align:center'>" + mainText + "</p>";
							xhtml = xhtml.trim().replace(textInBetween, replaced);
						}
					}
				}
			}
		}
		return xhtml;
	}
	
	public Selection getmCurrentSelection() {
		return mCurrentSelection;
	}
}
