package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.format.Formatter;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.PaginationAccurate;
import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.ParallelTask;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.scheduler.SingleContentTask;
import com.school.reader.settings.RenderSettings;
import com.school.reader.timer.TimerScheduler;
import com.school.reader.timer.TimerSchedulerTask;
import com.school.reader.vo.ChapterVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint({"NewApi", "ClickableViewAccessibility",
		"Recycle", "HandlerLeak", "SetJavaScriptEnabled" ,"InflateParams"})
public class WebReader extends RelativeLayout implements ReaderController,
		FlipAnimationView.PageProvider, PopupWindow.OnDismissListener { 
	
	private ContentGetingTask mContentGetingTask;
	private ContentingTask mContentingTask;
	private PaginatingTask mPaginatingTask;
	private RenderSettings mReaderSettings;
	private RenderingTask mRenderingTask;

	// Listener used to notify user of reader state.
	private ReaderListener readerListener;
	private GestureDetector mGestureDetector;

	private PriorityBlockingQueue<PendingTask> mRenderingQueue = new PriorityBlockingQueue<PendingTask>();
	private PriorityBlockingQueue<PendingTask> mPaginatingQueue = new PriorityBlockingQueue<PendingTask>();
	private PriorityBlockingQueue<PendingTask> mPagiContentingQueue = new PriorityBlockingQueue<PendingTask>();
	private PriorityBlockingQueue<SingleContentTask> mSingleContentQueue = new PriorityBlockingQueue<SingleContentTask>();

	private Rect[] mNextPageArea = new Rect[] { new Rect(), new Rect() };
	private Rect[] mPreviousPageArea = new Rect[] { new Rect(), new Rect() };
	private Rect mCallToolbarArea = new Rect();
	// Index i of mWebViews, mTextSelectionSupports and mWebViewIndices refers to the same slot.
	private WebReaderView[] mWebViews = new WebReaderView[3];
	private TextSelectionSupport[] mTextSelectionSupports = new TextSelectionSupport[3];
	private int[] mWebViewIndices = new int[3];


	public String book_url = "";

	// Book data
	public int mCurChapter = 0;
	public int mCurPage = 0;
	// The page count starts at 1, and destroy() resets it to 1.
	private int mMaxPage = 1;
	private boolean mPageNavigating = false;
	private boolean mBookReady = false;
	
	public BookWrap mBookWrap = new BookWrap();
	
	private SparseArray<PaginationAccurate> mPagePaginationAccurate = new SparseArray<PaginationAccurate>();
	private SparseArray<PaginationCursory> mPagePaginationCursory = new SparseArray<PaginationCursory>();
	private SparseArray<PaginationContent> mPagePaginationContent = new SparseArray<PaginationContent>();
	private boolean mUsingInternalGestureDetector = true;
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches from the web views and selection supports all feed this one detector.
			return mGestureDetector.onTouchEvent(event);
		}
	};
	private EpubReaderActivity activity;
	private WebReaderView mWebViewPaginating;
	private WebReaderView mWebViewContnetPaging;
	
	protected float density;
	
	// Teardown runs background tasks and queues first, then the web views, so nothing queued can
	// reach a view after it has been destroyed.
	public void destroy() {
		DebugTagUtil.debug_timer("call WebReader :: destroy .");
		try {
			stopBackgroundTask();
			
			clearPaginatingTask();
			mPaginatingQueue = null;

			clearPagiContentingTask();
			mPagiContentingQueue = null;

			clearRendingTask();
			mRenderingQueue = null;
			
			clearSingleContentTask();
			mSingleContentQueue = null;

			mPagePaginationAccurate.clear();
			mPagePaginationCursory.clear();
			mPagePaginationContent.clear();

			if (mWebViewPaginating != null) {
				mWebViewPaginating.stopLoading();
				mWebViewPaginating.clearAnimation();
				mWebViewPaginating.clearCache(true);
				mWebViewPaginating.clearWebview();
				mWebViewPaginating.freeMemory();
				mWebViewPaginating.removeAllViews();
				mWebViewPaginating.clearHistory();
				((ViewGroup) mWebViewPaginating.getParent())
						.removeView(mWebViewPaginating);
				mWebViewPaginating.destroy();
				mWebViewPaginating = null;
			}
			
			if (mWebViewContnetPaging != null) {
				mWebViewContnetPaging.stopLoading();
				mWebViewContnetPaging.clearAnimation();
				mWebViewContnetPaging.clearCache(true);
				mWebViewContnetPaging.clearWebview();
				mWebViewContnetPaging.freeMemory();
				mWebViewContnetPaging.removeAllViews();
				mWebViewContnetPaging.clearHistory();
				((ViewGroup) mWebViewContnetPaging.getParent())
						.removeView(mWebViewContnetPaging);
				mWebViewContnetPaging.destroy();
				mWebViewContnetPaging = null;
			}

			// Each rendering view is detached from its parent before destroy(), and its slot is
			// nulled afterwards.
			for (int i = 0; i < 3; ++i) {
				mWebViews[i].stopLoading();
				mWebViews[i].clearAnimation();
				mWebViews[i].clearCache(true);
				mWebViews[i].clearWebview();
				mWebViews[i].freeMemory();
				mWebViews[i].removeAllViews();
				mWebViews[i].clearHistory();
				((ViewGroup) mWebViews[i].getParent()).removeView(mWebViews[i]);
				mWebViews[i].destroy();
				mWebViews[i] = null;
			}
			mWebViews = null;
		} catch (Exception e) {
			e.printStackTrace();
			// If teardown throws and a listener is set, this returns early and the book state
			// below is not reset.
			if (this.readerListener != null) {
				this.readerListener.onBookError("退出阅读.");
				return;
			}
		}
		mBookWrap = null;
		mBookReady = false;
		mCurPage = 0;
		mMaxPage = 1;
		mPageNavigating = false;
		mCurChapter = 0;
		destroyTimer();
		clearCookies();
		mRenderingTask = null;
		mPaginatingTask = null;
		mContentGetingTask = null;
		mContentingTask = null;
	}

	private ActivityManager mActivityManager;
	private TimerSchedulerTask timerSchedulerTask;

	/**
	 * 获取系统可用内存
	 */
	private String getSystemAvaialbeMemorySize() {
		// 获取android当前可用内存大小
		try {
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			// mActivityManager is set only in initTimer(). Before that call, this throws and the
			// string "exception" is returned.
			mActivityManager.getMemoryInfo(memoryInfo);
			long memSize = memoryInfo.availMem;
			return formateFileSize(memSize);
		} catch (Exception e) {
			e.printStackTrace();
			return "exception";
		}
	}

	/**
	 * 调用系统函数，字符串转换 long ->
	 * String KB/MB
	 */
	private String formateFileSize(long size) {
		// Turns a byte count into a readable size string for the activity's locale.
		return Formatter.formatFileSize(activity, size);
	}

	private void initTimer() {
		mActivityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		TimerScheduler.getInstance().addTimerTask(timerSchedulerTask, 0L, 1200L);
	}

	private void destroyTimer() {
		try {
			TimerScheduler.getInstance().stopTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearCookies() {
		try {
			// CookieSyncManager.createInstance must run before getInstance, which otherwise
			// throws.
			CookieSyncManager.createInstance(activity);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		try {
			DebugTagUtil.debug_warning("onLowMemory :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			DebugTagUtil.debug_warning("onLowMemory :: FUCKFUCKFUCKFUCKFUCKFUCKFUCKFUCK");
			DebugTagUtil.debug_warning("onLowMemory :: FUCKFUCKFUCKFUCKFUCKFUCKFUCKFUCK");
			DebugTagUtil.debug_warning("onLowMemory :: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			// Turning the cache off also ends any running page-text chain, since every step of
			// getAllColumsText checks isCacheEnabled().
			setCacheEnabled(false);
			for (int i = 0; i < 3; ++i) {
				mWebViews[i].freeMemory();
			}
			
			List<ChapterVO> mChapterList = getmValidContentDatails();
			if(mChapterList != null){
				for (int i = 0; i < mChapterList.size(); ++i) {
				}
			}
			
			// The Kill task is offered before cancel() so that a consumer waiting on the queue
			// takes it and stops.
			if (this.mContentGetingTask != null
					&& this.mContentGetingTask.getStatus() != ParallelTask.Status.FINISHED) {
				SingleContentTask task = new SingleContentTask(0, 0, 0,
						SingleContentTask.SingleContentTaskType.Kill);
				offerSingleContentTask(task);
				this.mContentGetingTask.cancel();
				this.mContentGetingTask = null;
			}

			if (this.mContentingTask != null
					&& this.mContentingTask.getStatus() != ParallelTask.Status.FINISHED) {
				PendingTask task = new PendingTask(PendingTask.PendingTaskType.Kill);
				this.offerPagiContentingTask(task);
				this.mContentingTask.cancel();
				this.mContentingTask = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void viewSizeChanged() {
		this.initTouchAreas();
		// A size change moves the tap areas and invalidates the page layout, so the book is
		// paginated again.
		this.rePaginating(true);
	}

	// call from viewSizeChanged().
	private void initTouchAreas() {
		try {
			if (mCallToolbarArea == null) {
				mCallToolbarArea = new Rect();
			}
			mCallToolbarArea.setEmpty();

			if (mPreviousPageArea == null) {
				mPreviousPageArea = new Rect[2];
			}
			mPreviousPageArea[0].setEmpty();
			mPreviousPageArea[1].setEmpty();

			if (mNextPageArea == null) {
				mNextPageArea = new Rect[2];
			}
			mNextPageArea[0].setEmpty();
			mNextPageArea[1].setEmpty();

			int screenWidth = this.getContext().getResources()
					.getDisplayMetrics().widthPixels;
			int screenHeight = this.getContext().getResources()
					.getDisplayMetrics().heightPixels;
			// Side tap areas are one fifth of the screen. For example, on 1080x1920, previous
			// covers x 0..216, next covers x 864..1080, and the toolbar area is the centre half,
			// 270..810 by 480..1440.
			int areaWidth = screenWidth / 5;
			int areaHeight = screenHeight / 5;
			// Call toolbar
			this.mCallToolbarArea.left = screenWidth / 2 - screenWidth / 4;
			this.mCallToolbarArea.right = screenWidth / 2 + screenWidth / 4;
			this.mCallToolbarArea.top = screenHeight / 2 - screenHeight / 4;
			this.mCallToolbarArea.bottom = screenHeight / 2 + screenHeight / 4;
			this.mPreviousPageArea[0].left = 0;
			this.mPreviousPageArea[0].top = 0;
			this.mPreviousPageArea[0].right = mPreviousPageArea[0].left
					+ areaWidth;
			this.mPreviousPageArea[0].bottom = screenHeight;
			// The second previous and next rects are kept empty, so they match no touch.
			this.mPreviousPageArea[1].left = 0;
			this.mPreviousPageArea[1].top = 0;
			this.mPreviousPageArea[1].right = 0;
			this.mPreviousPageArea[1].bottom = 0;
			this.mNextPageArea[0].left = screenWidth - areaWidth;
			this.mNextPageArea[0].right = screenWidth;
			this.mNextPageArea[0].top = 0;
			this.mNextPageArea[0].bottom = screenHeight;
			this.mNextPageArea[1].left = 0;
			this.mNextPageArea[1].top = 0;
			this.mNextPageArea[1].right = 0;
			this.mNextPageArea[1].bottom = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			this.mRenderingTask = new RenderingTask();

			this.initTouchAreas();
			this.mReaderSettings = new RenderSettings();
			
			/* mWebViewPaginating */
			this.mWebViewPaginating.setClickable(false);
			this.mWebViewPaginating.setFocusable(false);
			this.mWebViewPaginating.setBackgroundColor(0xFFFFFFFF);
			this.mWebViewPaginating.setmFuncMode(WebReaderView.FunctionMode.PaginatingMode);
			this.mWebViewPaginating.setWebReader(this);
			this.mWebViewPaginating.setChromeClient();
			
			WebSettings pagingSettings = this.mWebViewPaginating.getSettings();
			pagingSettings.setAllowFileAccessFromFileURLs(true);
			pagingSettings.setAllowUniversalAccessFromFileURLs(false);
			pagingSettings.setTextZoom(this.mReaderSettings.mTextZoom);
			pagingSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
			mWebViewPaginating.getSettings().setJavaScriptEnabled(true);
			
			/* mWebViewContnetPaging */
			this.mWebViewContnetPaging.setClickable(false);
			this.mWebViewContnetPaging.setFocusable(false);
			this.mWebViewContnetPaging.setBackgroundColor(0xFFFFFFFF);
			this.mWebViewContnetPaging.setmFuncMode(WebReaderView.FunctionMode.PaginatingMode);
			this.mWebViewContnetPaging.setWebReader(this);
			this.mWebViewContnetPaging.setChromeClient();
			
			pagingSettings = this.mWebViewContnetPaging.getSettings();
			pagingSettings.setAllowFileAccessFromFileURLs(true);
			pagingSettings.setAllowUniversalAccessFromFileURLs(false);
			pagingSettings.setTextZoom(this.mReaderSettings.mTextZoom);
			pagingSettings.setRenderPriority(WebSettings.RenderPriority.LOW);
			pagingSettings.setJavaScriptEnabled(true);
			this.mGestureDetector = new GestureDetector(this.getContext(),
					this.mGestureListener);

			
			/* mWebViews */
			for (int i = 0; i < 3; ++i) {
				WebReaderView webView = this.mWebViews[i];
				webView.setVisibility(View.VISIBLE);
				webView.setFocusable(true);
				webView.setBackgroundColor(0xFFFFFFFF);
				webView.setmFuncMode(WebReaderView.FunctionMode.RenderingMode);
				webView.setWebReader(this);
				webView.setChromeClient();
				WebSettings websettings = webView.getSettings();
				websettings.setAllowFileAccessFromFileURLs(true);
				websettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				websettings.setLoadsImagesAutomatically(true);
				websettings.setTextZoom(this.mReaderSettings.mTextZoom);
				
				websettings.setJavaScriptEnabled(true);
				
				if (this.mUsingInternalGestureDetector) {
					webView.setExternalOnTouchListener(this.mTouchListener);
					this.mTextSelectionSupports[i]
							.setOnTouchListener(this.mTouchListener);
				}
			}

			// Every slot index starts at -1 before any view has been assigned.
			for (int i = 0; i < 3; ++i) {
				mWebViewIndices[i] = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (readerListener != null) {
				readerListener.onBookError("阅读出现问题，可能是系统错误了。");
			}
		}
	}

	// Scrolls the content-paging view to the task's page, reads its text and stores it,
	// then queues the next page or moves on to the next chapter.
	private void getAllColumsText(final SingleContentTask contentingTask) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every hop (UI thread, post, delayed post, JS callback) checks the view and cache
				// flag again, because destroy() or onLowMemory() can run in between.
				if (mWebViewContnetPaging != null && isCacheEnabled()) {
					final int ci = contentingTask.chapterIndex;
					final int idex = contentingTask.pageIndex;
					final int count = contentingTask.pageCount;
					// Pages are laid out as horizontal columns one view-width wide. For example, a
					// width of 1080 px and page 3 scroll to x = 3240.
					final int width = mWebViewContnetPaging.getMeasuredWidth() * idex;
					DebugTagUtil.debug_content("call getTextInColumn params : " + ci + ";" + idex + ";" + count + ";"
							+ width);
					mWebViewContnetPaging.post(new Runnable() {
						@Override
						public void run() {
							if (mWebViewContnetPaging != null && isCacheEnabled()) {
								mWebViewContnetPaging.scrollTo(width, 0);
								// The text is read 200 ms after the scroll rather than right away,
								// giving the scroll time to settle first.
								mWebViewContnetPaging.postDelayed(new Runnable() {
									@Override
									public void run() {
										ValueCallback<String> callback = new ValueCallback<String>() {
											@Override
											public void onReceiveValue(String value) {
												if (mWebViewContnetPaging != null && isCacheEnabled()) {
													PaginationContent pc = new PaginationContent();
													pc.setChapterindex(ci);
													pc.setPageindex(idex);
													pc.setPagecount(count);
													pc.setContent(value);
													if (mBookWrap != null && mBookWrap.mChapterList != null) {
														ChapterVO chapterVO = mBookWrap.mChapterList.get(ci);
														pc.setBookid(MD5Util.md5To16(book_url));
														pc.setHref(chapterVO.getResource().getHref());
														pc.adjust(mReaderSettings);
														PaginationEngine.getInstance(activity.getApplicationContext(),
																MD5Util.md5To16(book_url))
																.insertPaginationContent(pc, mReaderSettings);
														// Each page queues the next one, so a chapter is
														// read one page at a time. After its last page (idex
														// == count - 1), the next chapter is started.
														if (idex < count - 1) {
															SingleContentTask task = new SingleContentTask(ci, idex + 1,
																	count, SingleContentTask.SingleContentTaskType.Get);
															offerSingleContentTask(task);
														} else {
															triggerPagiContenting(ci + 1);
														}
													}
												}
											}
										};
										getTextInColumn(mWebViewContnetPaging, idex, callback);
									}
								}, 200L);
							}
						}
					});
				}
			}
		});
	}

	public void genPosterList() {
		try {
			for (ChapterVO cvo : mBookWrap.mChapterList) {
				byte[] data = cvo.getResource().getData();
				// byte->String
				String xhtml = new String(data);
				List<String> arrs = getPosterArray(xhtml);
				if (arrs != null) {
					for (String s : arrs) {
						// Poster URLs are collected across all chapters without duplicates, in the
						// order they first appear.
						if (!mBookWrap.mVideoPosterList.contains(s)) {
							mBookWrap.mVideoPosterList.add(s);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void genTocList() {
		try {
			for (ChapterVO cvo : mBookWrap.mChapterList) {
				byte[] data = cvo.getResource().getData();
				// byte->String
				String xhtml = new String(data);
				List<String> arrs = getTocArray(xhtml);
				if (arrs != null) {
					for (String s : arrs) {
						// Each anchor name is mapped to the chapter whose markup contains it.
						mBookWrap.mTocList.put(s, cvo);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns an empty list when there are no video tags, and null if parsing throws. Callers
	// check for null.
	private static List<String> getPosterArray(String html) {
		try {
			Pattern p = Pattern.compile("(?i)<video([^>]+)>");
			Matcher m = p.matcher(html);
			List<String> result = new ArrayList<String>();
			while (m.find()) {
				// The tag is split on spaces, and only the first token containing poster= counts.
				// Only single quotes are stripped, so poster='a.jpg' gives a.jpg.
				String[] splits = m.group().split(" ");
				for (String split : splits) {
					if (split.contains("poster=")) {
						int sindex = split.indexOf("poster=");
						String toc = split.substring(sindex).replaceAll(
								"poster=", "").replaceAll("'", "");
						result.add(toc);
						break;
					}
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static List<String> getTocArray(String html) {
		try {
			Pattern p = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
			Matcher m = p.matcher(html);
			List<String> list = new ArrayList<String>();
			while (m.find()) {
				String a = m.group();
				// Only anchors with a name attribute are kept. The text from name= up to the first
				// '>' has its double quotes removed, so <a name="c1">Intro</a> gives c1.
				if (a.contains("name=")) {
					int sindex = a.indexOf("name=");
					int eindex = a.indexOf(">");
					String toc = a.substring(sindex, eindex).replaceAll(
							"name=", "").replaceAll("\"", "");
					list.add(toc);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public void getTextInColumn(WebReaderView wv,int index,ValueCallback<String> callback){
		if (wv != null) {
			// The script works in CSS pixels, so the view size is divided by density. For example,
			// 1080 px at density 3.0 gives 360.
			int width = (int) (this.getMeasuredWidth() / density);
			int height = (int) (this.getMeasuredHeight() / density);
			// The column origin is always 0,0. The page is chosen by scrolling the view, not by
			// these arguments.
			String javascript = "javascript: getTextInColumn(0,0," + width + "," + height + ")";
			wv.evaluateJs(javascript, callback);
		}
	}

	public void getCurrentPageText(ValueCallback<String> callback) {
		WebReaderView wv = getActivieWebView();
		if (wv != null) {
			int width = (int) (this.getMeasuredWidth() / density);
			int height = (int) (this.getMeasuredHeight() / density);
			String javascript = "javascript: getTextInColumn(0,0," + width + "," + height + ")";
			wv.evaluateJs(javascript, callback);
		}
	}
}
