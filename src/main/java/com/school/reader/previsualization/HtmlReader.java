/*
 * Shows a book of HTML chapters in three rendering WebViews and turns pages by scrolling the
 * visible one by whole view widths (Slide, Curl) or heights (Scroll). A hidden fourth WebView is
 * used only to measure chapter page counts. A background RenderingTask parses the chapter list,
 * then blocks on a priority queue of PendingTasks and loads each chapter into the slot given by
 * its index modulo three. A lower-priority PaginatingTask loads one chapter at a time into the
 * hidden view and records page counts and running page offsets. Page jumps are queued as
 * CommandingTasks and run on the UI thread by pollCommandingTask8Exec, either directly or through
 * the HANDLER_FLUSH message once the target chapter has loaded. The ChapterInfo list (buffered
 * flag, page count, pages before) is shared by both tasks, the UI callbacks and a repeating timer
 * that snaps scroll positions back onto page boundaries.
 */
package com.school.reader.previsualization;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.school.reader.interfacer.ChapterLoadingListener;
import com.school.reader.interfacer.ITask;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.pagecurl.FlipAnimationPage;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.CommandingTask;
import com.school.reader.scheduler.CommandingTask.CommandingTaskType;
import com.school.reader.scheduler.ParallelTask;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.settings.GlobalSettings;
import com.school.reader.settings.RenderSettings;
import com.school.reader.settings.RenderSettings.PageTransition;
import com.school.reader.timer.TimerScheduler;
import com.school.reader.timer.TimerSchedulerTask;
import com.school.utils.BitmapUtils;
import com.school.utils.DebugTagUtil;
import com.alrovia.R;

import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节 html -> 渲染或者分页
 */

@SuppressLint({ "NewApi", "HandlerLeak", "SetJavaScriptEnabled"})
public class HtmlReader extends RelativeLayout {

	// The constructor's context, cast to this type; used for runOnUiThread, the chapter list,
	// system services and the cover screen.
	private HtmlsPrevisualizationActivity activity;
	
	private RenderingTask mRenderingTask;
	private PaginatingTask mPaginatingTask;
	private HtmlsParser mHtmlsParser;
	private RenderSettings mHtmlRenderSettings;
	// Hidden WebView in paginating mode. It is added first in the constructor, so the rendering
	// views are drawn above it; its load callbacks only record page counts.
	private HtmlReaderView mWebViewPaginating;
	private String basePath;
	
	public static final int HTML_SIZE = 1024*20;
	public static final int HTML_CACHE_SIZE = 1024*30;
	// Number of rendering WebViews. Chapters map onto them by index modulo this value, so a
	// chapter and its two neighbours can each hold their own view.
	private static final int mHtmlReaderViewSlots = 3;
	protected float density;		// 密度
	
	private ReaderListener readerListener;
	
	private String inputEncoding = "UTF-8";
	
	// Consumed by RenderingTask through a blocking take(); entries come out in whatever order
	// PendingTask's comparison gives, not in insertion order.
	private PriorityBlockingQueue<PendingTask> mRenderingQueue = new PriorityBlockingQueue<PendingTask>();
	// Consumed by PaginatingTask; unlike the rendering queue, offers here are not de-duplicated.
	private PriorityBlockingQueue<PendingTask> mPaginatingQueue = new PriorityBlockingQueue<PendingTask>();
	// Pending page jumps, drained on the UI thread by pollCommandingTask8Exec.
	private PriorityBlockingQueue<CommandingTask> mCommandingQueue = new PriorityBlockingQueue<CommandingTask>();
	// True while chapter page counts are still being measured; cleared when pagination completes
	// or the PaginatingTask ends.
	private boolean mPaginating = true;
	// Guards startPaginationAcc so the pagination chain starts only once until rePaginating resets
	// it.
	private boolean mPaginationStart = false;
	private boolean mPaginatingCurse = false;
	// Keeps the last-page toast from repeating; each pageNavigation call resets it.
	private boolean mPageNavigationUnReachableAlerted = false;
	// Each array holds two rectangles, but initTouchAreas leaves the second one empty, so only the
	// first one reacts to taps.
	private Rect[] mNextPageArea = new Rect[] { new Rect(), new Rect() };
	private Rect[] mPreviousPageArea = new Rect[] { new Rect(), new Rect() };
	private HtmlReaderView mWebView;
	// Rendering views by slot; mWebView points at the one currently shown.
	private HtmlReaderView[] mWebViews = new HtmlReaderView[mHtmlReaderViewSlots];
	// Chapter index held by each slot, or -1 when the slot is empty, so that no chapter index can
	// match it.
	private int[] mWebViewIndices = new int[mHtmlReaderViewSlots];
	private String encoding = "utf-8";
	public int mCurChapter = 0;
	// Zero-based page within mCurChapter; a negative page passed to navigation is turned into the
	// chapter's last page.
	public int mCurPage = 0;
	private int mMaxPage = 1;
	// Set when a navigation starts and cleared by commandPollFinished, 150 units after the queued
	// jumps run; while it is set, further pageNavigation calls are ignored.
	private boolean mPageNavigating = false;
	
	private FlipAnimationView mFlipAnimationView = null;
	RenderSettings.PageTransition transitionType = PageTransition.Scroll;
	// Given to every rendering view as its external touch listener, so touches on the pages reach
	// mGestureDetector.
	private OnTouchListener mTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event){
			return mGestureDetector.onTouchEvent(event);
		}
	};
	
	public PageTransition getTransitionType() {
		return transitionType;
	}

	// The value is copied into the render settings only if they already exist. onFinishInflate
	// replaces the settings object, so a value set before inflation stays only in this field.
	public void setTransitionType(PageTransition transitionType) {
		this.transitionType = transitionType;
		if (mHtmlRenderSettings != null) {
			mHtmlRenderSettings.transitionType = transitionType;
		}
	}

	/**
	 * 滑动翻页
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The direction comes from finger displacement, not velocity. The int cast applies before
		// the division by 100, so a 250 px rightward drag gives 2 (previous page), a -150 px drag
		// gives -1 (next page) and a 90 px drag gives 0 (no turn).
		if (mHtmlRenderSettings.transitionType == PageTransition.Slide
				|| mHtmlRenderSettings.transitionType == PageTransition.Curl) {
			float x1 = e1.getX();
			float x2 = e2.getX();
			int movementX = (int) (x2 - x1) / 100;
			if (movementX > 0) {
				previousPage();
			} else if (movementX < 0) {
				nextPage();
			}
		} else if (mHtmlRenderSettings.transitionType == PageTransition.Scroll) {
			// Scroll mode reads the vertical displacement the same way: a downward drag turns back
			// and an upward drag turns forward.
			float y1 = e1.getY();
			float y2 = e2.getY();
			int movementY = (int) (y2 - y1) / 100;
			if (movementY > 0) {
				previousPage();
			} else if (movementY < 0) {
				nextPage();
			}
		}
		// The fling is consumed even when it was too short to turn a page.
		return true;
	}

	final int DECISION_FLING_HORIZONTAL  = 100;
	
	//手势
	private GestureDetector mGestureDetector;					//手势检测
		
	// Gesture callbacks for the rendering views. In Curl mode, taps, scrolls and flings only make
	// the flip view visible and are consumed, so the flip view drives page turns there.
	private SimpleOnGestureListener mGestureListener = new SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			boolean ret = false;
			if (mHtmlRenderSettings.transitionType == PageTransition.Curl) {
				if (mFlipAnimationView != null
						&& mFlipAnimationView.getVisibility() == View.INVISIBLE) {
					mFlipAnimationView.setVisibility(View.VISIBLE);
				}
				// don't pass event to flip animation view
				ret = true;
			} else {
				ret = super.onSingleTapUp(e);
			}
			return ret;
		}
		 
		 // Taps turn pages only when GlobalSettings.HIGHLIGHT_S is off; otherwise the tap is
		 // reported as unhandled.
		 @Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return (!GlobalSettings.HIGHLIGHT_S && handleSingleTap(e) ? true : false);
		 }

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		// Outside Curl mode, returns false so the WebView keeps its own scrolling.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			boolean ret = false;
			if (mHtmlRenderSettings.transitionType == PageTransition.Curl) {
				// keep curl animation view visible
				if (mFlipAnimationView != null
						&& mFlipAnimationView.getVisibility() == View.INVISIBLE) {
					mFlipAnimationView.setVisibility(View.VISIBLE);
				}
				// don't pass event to flip animater view
				ret = true;
			}
			return ret;
		}

		// The active view may still be null before the first resetWebView; the catch absorbs the
		// resulting exception.
		@Override
		public void onLongPress(MotionEvent e) {
			try {
				HtmlReaderView hrv = getActivieWebView();
				hrv.onLongPress(e);
			} catch (Exception ec) {
				ec.printStackTrace();
			}
		}

		// Outside Curl mode, and only while highlighting is off, hands the fling to the outer
		// displacement-based onFling.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			if (mHtmlRenderSettings.transitionType == PageTransition.Curl) {
				if (mFlipAnimationView != null
						&& mFlipAnimationView.getVisibility() == View.INVISIBLE) {
					mFlipAnimationView.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (!GlobalSettings.HIGHLIGHT_S) {
					HtmlReader.this.onFling(e1, e2, velocityX, velocityY);
				}
			}
			return true;
		}
	};
	
	// Set in initTimer; getSystemAvaialbeMemorySize depends on it.
	private ActivityManager mActivityManager = null;
	/**构造函数
	 * @param context
	 * @param attrs
	 */
	public HtmlReader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public HtmlReader(Context context) {
		this(context, null);
		
	}

	// Requires the constructor to have filled mWebViews, because every slot is configured here.
	// The hidden view gets low render priority and no click or focus. The rendering views get high
	// priority, image loading and the shared touch listener. All four get the JavaScript bridge
	// and the text zoom from the fresh RenderSettings.
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		try {
			mRenderingTask = new RenderingTask();
			initTouchAreas();
			mHtmlRenderSettings = new RenderSettings();
			mWebViewPaginating.setClickable(false);
			mWebViewPaginating.setFocusable(false);
			mWebViewPaginating.setBackgroundColor(Color.WHITE);
			mWebViewPaginating.setmFuncMode(HtmlReaderView.FunctionMode.PaginatingMode);
			mWebViewPaginating.setHtmlReader(this);
			mWebViewPaginating.addJavascriptInterface(new JavaBridgeController(this, mWebViewPaginating),
					JavaBridgeController.INTERFACE_NAME);
			WebSettings websettings = mWebViewPaginating.getSettings();
			websettings.setAllowFileAccessFromFileURLs(false);
			websettings
					.setAllowUniversalAccessFromFileURLs(false);
			websettings.setTextZoom(mHtmlRenderSettings.mTextZoom);
			websettings.setRenderPriority(WebSettings.RenderPriority.LOW);
			
			// JavaScript must be on for the scripts injected by extra__ and for callbacks through
			// JavaBridgeController.
			mWebViewPaginating.getSettings().setJavaScriptEnabled(true);
			
			//设置手势
			mGestureDetector = new GestureDetector(getContext(), mGestureListener);
			int i=0;
			for (i=0;i<mWebViews.length; i++) {
				HtmlReaderView webview = mWebViews[i];
				webview.setVisibility(View.VISIBLE);
				webview.setFocusable(true);
				webview.setBackgroundColor(Color.WHITE);
				webview.setmFuncMode(HtmlReaderView.FunctionMode.RenderingMode);
				webview.setHtmlReader(this);
				websettings = webview.getSettings();
				websettings.setAllowFileAccessFromFileURLs(false);
				websettings.setAllowUniversalAccessFromFileURLs(false);
				websettings
						.setRenderPriority(WebSettings.RenderPriority.HIGH);
				websettings.setLoadsImagesAutomatically(true);
				websettings.setTextZoom(mHtmlRenderSettings.mTextZoom);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.setExternalOnTouchListener(mTouchListener);
				webview.addJavascriptInterface(new JavaBridgeController(this, webview),
						JavaBridgeController.INTERFACE_NAME);
			}
			// setup pre-rendering
			for (i = 0; i < mHtmlReaderViewSlots; ++i) {
				mWebViewIndices[i] = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (readerListener != null) {
				readerListener.onBookError("阅读出现问题，可能是系统错误了。");
			}
		}
	};
	
	/**
	 * 当前章节显示在活动webview上时执行排队的跳页命令
	 */
	private void flushWebView(int chapterIndex) {
		// Runs the queued jumps only when the chapter's slot view is the one on screen. Going
		// through mCurrentUIHandler makes them run on the handler's thread even when the load
		// callback fires elsewhere.
		try {
			int slot = getSlot(chapterIndex);
			if (mWebView == mWebViews[slot]) {
				mCurrentUIHandler.obtainMessage(HANDLER_FLUSH).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (readerListener != null) {
				readerListener.onBookError("^Y^");
			}
		}
	}
	
	/**
	 * 以当前设置重新加载当前章节
	 */
	private void applyRuntimeSetting(boolean background) {
		// Reloads the current chapter into its slot as a foreground load, so its load-finished
		// callback flushes the queued jump back to mCurPage. This is how a changed setting such as
		// text zoom is applied without losing the position.
		try {
			int chapterIndex = mCurChapter;
			int slot = getSlot(chapterIndex);
			mWebViewIndices[slot] = chapterIndex;
			loadChapter(chapterIndex, mWebViews[slot], false);
			offerCommandingTask(CommandingTaskType.JumpPage, mCurPage);
			resetWebView(chapterIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @funName : handleSingleTap
	 * @descreption 点击事件
	 * @param e
	 * @return
	 */
	public boolean handleSingleTap(MotionEvent e) {

		// In Curl mode, returns true without turning a page. Otherwise the active view gets the
		// tap first. Only if it declines does a tap in the left or right fifth turn the page: on a
		// 1080 px wide screen, x=100 goes back, x=1000 goes forward and x=500 does nothing. The
		// result is true only when a page turn was started; it is false when the view handled the
		// tap or no view is active.
		boolean ret = true;
		if (mHtmlRenderSettings.transitionType == PageTransition.Curl) {
			// don't pass event to flip animator view
			if (mFlipAnimationView != null && mFlipAnimationView.getVisibility() == View.INVISIBLE) {
				mFlipAnimationView.setVisibility(View.VISIBLE);
			}
		} else {
			try {
				HtmlReaderView hrv = getActivieWebView();
				if (hrv == null) {
					return false;
				}
				if (!hrv.handleSingleTap(e)) { //执行单击
					int x = (int)e.getX();
					int y = (int)e.getY();
					// check if in previous page area
					for (int j = 0; j < mPreviousPageArea.length; ++j) {
						if (mPreviousPageArea[j].contains(x, y)) {
							DebugTagUtil.debug_touch("call previousPageImpl");
							previousPage();
							return ret;
						}
					}
					// check if in the next page area
					for (int j = 0; j < mNextPageArea.length; ++j) {
						if (mNextPageArea[j].contains(x, y)) {
							nextPage();
							return ret;
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			ret = false;
		}
		return ret;
	}

	public List<ChapterInfo> getChapterInfos(){
		return mHtmlsParser.getmChapterInfoList();
	}
	
	
	public ReaderListener getReaderListener() {
		return readerListener;
	}

	public void setReaderListener(ReaderListener readerListener) {
		this.readerListener = readerListener;
	}

	public RenderSettings getmReaderSettings(){
		return mHtmlRenderSettings;
	}
	
	// The context must be an HtmlsPrevisualizationActivity, or the cast throws. The WebViews are
	// built with the application context. The paginating view is added first, so the rendering
	// views cover it. Only slot 0 starts invisible; resetWebView settles which slot is visible.
	// The timer starts here, before any chapter exists.
	public HtmlReader(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		
		activity = (HtmlsPrevisualizationActivity)context; 
		density = getContext().getResources().getDisplayMetrics().density;
		 	
		RelativeLayout.LayoutParams layoutParamimg = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		HtmlReaderView wvp = new HtmlReaderView(
				context.getApplicationContext());
		mWebViewPaginating = wvp; 
		mWebViewPaginating.setmActivity(activity);
		mWebViewPaginating.clearCache(true);
		mWebViewPaginating.clearWebview();
		addView(wvp, layoutParamimg);
		
		HtmlReaderView wv0 = new HtmlReaderView(context.getApplicationContext());
		mWebViews[0] = wv0;
		mWebViews[0].setmActivity(activity);
		mWebViews[0].clearCache(true);
		mWebViews[0].clearWebview();
		addView(wv0, layoutParamimg);
		//默认隐藏
		wv0.setVisibility(View.INVISIBLE);
		
		HtmlReaderView wv1 = new HtmlReaderView(context.getApplicationContext());
		mWebViews[1] = wv1;
		mWebViews[1].setmActivity(activity);
		mWebViews[1].clearCache(true);
		mWebViews[1].clearWebview();
		addView(wv1, layoutParamimg);
		
		HtmlReaderView wv2 = new HtmlReaderView(context.getApplicationContext());
		mWebViews[2] = wv2;
		mWebViews[2].setmActivity(activity);
		mWebViews[2].clearCache(true);
		mWebViews[2].clearWebview();
		addView(wv2, layoutParamimg);
		
		initTimer();
		
	}
	
	// The background tasks are stopped before the views are torn down, so that no queued load
	// reaches a destroyed WebView. Each view is detached from its parent before destroy(). The
	// queues are set to null; initBean recreates them before the reader is reused.
	public void destroy(){
		try {
			stopBackgroundTask();
			clearPaginatingTask();
			mPaginatingQueue = null;
			clearRendingTask();
			mRenderingQueue = null;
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
			for (int i = 0; i < mHtmlReaderViewSlots; ++i) {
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
			if (readerListener != null) {
				readerListener.onBookError("退出阅读.");
				// When a listener is set, a failure stops the timer and then returns before the
				// state and cookie reset.
				destroyTimer();
				return;
			}
		}
		// reset status
		mCurPage = 0;
		mMaxPage = 1;
		mPageNavigating = false;
		mCurChapter = 0;
		// reset timer
		destroyTimer();
		clearCookies();
		mRenderingTask = null;
		mPaginatingTask = null;
	}
	

	// Returns the device's available memory as text formatted by Formatter, or the literal
	// "exception" if the lookup fails.
	private String getSystemAvaialbeMemorySize() {
		// 获取android当前可用内存大小
		String ret = "exception";
		try {
			MemoryInfo mi = new MemoryInfo();
			mActivityManager.getMemoryInfo(mi);
			long availableMegs = mi.availMem;

			// 字符类型转换
			ret = formateFileSize(availableMegs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private String formateFileSize(long size) {
		String ret = Formatter.formatFileSize(activity, size);
		return ret;
	}
	
	// Static, so the count is shared by every instance. It increments on each timer tick and drops
	// to zero whenever the current chapter is not buffered.
	static int timerCount = 0;
	// The task posts its work to the UI thread because it scrolls views. If the active view
	// stopped between pages, it snaps back to mCurPage: with width 1080, page 2 and scrollX 2000,
	// 2000 % 1080 = 920, so it scrolls to 2160. A zero measured size is skipped to avoid a
	// division by zero.
	private TimerSchedulerTask timerSchedulerTask = new TimerSchedulerTask(
			new ITask() {
				@Override
				public void execute() {
					try {
						activity.runOnUiThread(new Runnable() { 
							@Override
							public void run() {
								int scrollOffset = 0;
								int width = 0;
								int height = 0;
								timerCount ++;
								boolean isChapterReady = isChapterReady(mCurChapter);
								if (isChapterReady == false) {
									timerCount = 0;
								}
								// 把没有停在整页上的滚动位置校正到当前页
								HtmlReaderView activeWebView = getActivieWebView();
								if (activeWebView != null) {
									boolean isSlide = mHtmlRenderSettings.transitionType == PageTransition.Slide;
									boolean isCurl = mHtmlRenderSettings.transitionType == PageTransition.Curl;
									boolean isScroll = mHtmlRenderSettings.transitionType == PageTransition.Scroll;
									if (isSlide || isCurl) {
										scrollOffset = activeWebView.getScrollX();
										width = activeWebView.getMeasuredWidth();
										if (width != 0) {
											if (scrollOffset % width != 0) {
												activeWebView.scrollTo(mCurPage * width, 0);
											}
										}
									} else if (isScroll) {
										scrollOffset = activeWebView.getScrollY();
										height = activeWebView.getMeasuredHeight();
										if (height != 0) {
											if (scrollOffset % height != 0) {
												activeWebView.scrollTo(0, mCurPage * height);
											}
										}
									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						if (readerListener != null) {
							readerListener.onBookError("阅读出现问题，不负责任的退出了！");
						}
					}
				}
			},-1);
	
	// Registers the snapping task with the singleton TimerScheduler, passing the arguments 0 and
	// 1200.
	private void initTimer(){
      /**
       * @funName : initTimer
       * @descreption 定时
       */
		mActivityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		TimerScheduler.getInstance().addTimerTask(timerSchedulerTask, 0, 1200);
	}
	
	private void destroyTimer() {
		try {
			TimerScheduler.getInstance().stopTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//openHtmls
	public void openHtmls(){
		// Text zoom is applied to all views before the RenderingTask starts parsing. The task
		// receives a single null Bundle, which it forwards to the PaginatingTask.
		initializeReader();
		if (mRenderingTask != null) {
			Bundle savedInstanceState = null;
			mRenderingTask.execute(new Bundle[] { savedInstanceState });
		}
	}
	// Removes session cookies through CookieManager after making sure CookieSyncManager exists;
	// failures are printed and ignored.
	public void clearCookies() {
		try {
			CookieSyncManager.createInstance(activity);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	// Builds the tap zones from the full screen size in pixels. For a 1080×1920 screen, the margin
	// is 216, previous is (0,0,216,1920) and next is (864,0,1080,1920). The second rectangle of
	// each pair stays empty.
	private void initTouchAreas() {
		try {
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
			int scrW = this.getContext().getResources().getDisplayMetrics().widthPixels; // 屏幕宽度（像素）
			int scrH = this.getContext().getResources().getDisplayMetrics().heightPixels; // 屏幕高度（像素）
			int margin_w = scrW / 5;
			int margin_h = scrH / 5;
			mPreviousPageArea[0].left = 0;
			mPreviousPageArea[0].top = 0;
			mPreviousPageArea[0].right = mPreviousPageArea[0].left + margin_w;
			mPreviousPageArea[0].bottom = scrH;

			mPreviousPageArea[1].left = 0;
			mPreviousPageArea[1].top = 0;
			mPreviousPageArea[1].right = 0;
			mPreviousPageArea[1].bottom = 0;
			mNextPageArea[0].left = scrW - margin_w;
			mNextPageArea[0].right = scrW;
			mNextPageArea[0].top = 0;
			mNextPageArea[0].bottom = scrH;
			mNextPageArea[1].left = 0;
			mNextPageArea[1].top = 0;
			mNextPageArea[1].right = 0;
			mNextPageArea[1].bottom = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Daemon that first parses the chapter list, then serves rendering requests until it receives
	// a Kill task or is cancelled.
	private class RenderingTask extends
			ParallelTask<Bundle, Integer, Boolean> {
		private boolean runAsDaemon = true;

		/**
		 * Runs at display priority. All the work sits inside the parser-null check, so a second
		 * execute after parsing returns true at once.
		 */
		@Override
		protected Boolean doInBackground(Bundle... params) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			Boolean retVal = true;
			
			if (mHtmlsParser == null) {
				try {
					// 开始解析
					List<String> list = activity.getmHtmls();
					parser(list);
				} catch (Exception e) {
					e.printStackTrace();
					if (readerListener != null) {
						readerListener.onBookError("书籍出现什么问题？导致阅读器悲剧的退出了!");
					}
					retVal = false;
					return retVal;
				}
				// 重置章节缓冲标志位以前的的标志值
				mHtmlsParser.resetChapterListInfo();
				// The first load of the current chapter and onBookReady happen only when a
				// listener is set; an empty chapter list ends the task with false.
				if (readerListener != null) {
					if (mHtmlsParser.getmChapterInfoList().size() > 0) {
						//阅读初始化开始了
						loadChapter(mCurChapter, mCurPage);
						readerListener.onBookReady();					
					}else {
						readerListener.onBookError("选择加载的章节顽皮的消失了。");
						retVal = false;
						return retVal;
					}
				}
				// The pagination daemon is started from this background thread and only after
				// parsing succeeds, because it reads the chapter list.
				mPaginatingTask = new PaginatingTask();
				mPaginatingTask.execute(params);
				// pollRenderingTask blocks in take(); an interrupt yields null and the loop simply
				// waits again. For example, chapter 7 goes to slot 7 % 3 = 1, which evicts
				// whatever chapter held slot 1.
				while (runAsDaemon) {
					try {
						// 排队任务
						PendingTask pendingTask = pollRenderingTask();
						if (pendingTask != null) {
							if (pendingTask.type == PendingTask.PendingTaskType.Kill) {
								runAsDaemon = false;
								break;
							}
							int chapterIndex = pendingTask.chapterIndex;
							// 章节按取模分配到webview槽位
							int slot = getSlot(chapterIndex);
							// The slot map is updated before loading, so
							// resetChapterStateWithChapterIndex keeps this chapter buffered when
							// its load finishes.
							mWebViewIndices[slot] = chapterIndex;
							ChapterInfo chapterInfo = mHtmlsParser.getmChapterInfoList().get(chapterIndex);
							// A chapter already buffered is reloaded only for ApplyRuntimeSetting.
							// A Cache load passes true as backgroundRunning, so its completion
							// never flushes the page-jump queue.
							if (chapterInfo.isBuffered()) {
								// chapter already in cache
								if (pendingTask.type == PendingTask.PendingTaskType.ApplyRuntimeSetting) {
									applyRuntimeSetting(false);
								}
							} else {
								if (pendingTask.type == PendingTask.PendingTaskType.ApplyRuntimeSetting) {
									applyRuntimeSetting(false);
								} else {
									// seed the page source to load.
									loadChapter(chapterIndex, mWebViews[slot], pendingTask.type == PendingTask.PendingTaskType.Cache);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (readerListener != null) {
							readerListener.onBookError("出现错误，果断地退出了。");
						}
						retVal = false;
						break;
					}
				}
			}

			return retVal;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		/**
		 * Clears the flag and the queue, then cancels with interruption so a thread blocked in
		 * take() wakes up and sees the loop condition turn false.
		 */
		public void cancel() {
			runAsDaemon = false;
			clearRendingTask();
			cancel(true);
		}
	}

	// Measures chapters one at a time in the hidden view. Each finished chapter queues the next
	// through triggerPagination, so tasks arrive as a chain rather than all at once.
	private class PaginatingTask extends
			ParallelTask<Bundle, Integer, Boolean> {
		private boolean runAsDaemon = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Priority is THREAD_PRIORITY_DEFAULT + THREAD_PRIORITY_LOWEST = 0 + 19 = 19. Exceptions,
		 * including those caused by cancellation, are swallowed and the loop continues, so only
		 * Kill or the cleared flag ends it.
		 */
		@Override
		protected Boolean doInBackground(Bundle... params) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT + android.os.Process.THREAD_PRIORITY_LOWEST);
			Boolean retVal = true;
			if (mHtmlsParser != null) {
				if (mHtmlsParser.getmChapterInfoList() != null) {
					while (runAsDaemon) {
						try {
							// 排队任务
							PendingTask pendingTask = pollPaginatingTask();
							
							if (pendingTask != null) {
								DebugTagUtil.debug_pagination("有一个新的分页任务pendingTask.chapterIndex :"
										+ pendingTask.chapterIndex + "(" + pendingTask.chapterHref + ")");
								if (pendingTask.type == PendingTask.PendingTaskType.Kill) {
									runAsDaemon = false;
									break;
								} else {
									// 开始分页webview
									paginatingChapter(pendingTask.chapterIndex, mWebViewPaginating, true);
								}
							}
						} catch (Exception e) {
							// error or task cancelled
							continue;
						}
					}
					DebugTagUtil.debug_warning("分页循环被中断. 警告.");
				}
			}
			return retVal;
		}

		/**
		 * The end of the daemon also ends the paginating state, whether pagination finished or
		 * not.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			mPaginating = false;
			super.onPostExecute(result);
		}

		public void cancel() {
			runAsDaemon = false;
			clearPaginatingTask();
			cancel(true);
		}
	}
	
	/**
	 * 清空处理线程
	 */
	private void clearRendingTask(){
		// Drops every pending rendering request, including any Kill task already queued.
		try {
			mRenderingQueue.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**生成渲染任务
	 * @funName : offerRenderingTask
	 */
	private boolean offerRenderingTask(PendingTask task) {
		// Rejects a task when any queued task already targets the same chapter, whatever its type.
		// For example, a queued Cache task for chapter 4 makes a later NextChapter request for
		// chapter 4 return false and be dropped.
		DebugTagUtil.debug_reader("期待生成了一条reander任务：" + task.chapterIndex);
		for (PendingTask pt : mRenderingQueue) {
			if (pt.chapterIndex == task.chapterIndex) {
				DebugTagUtil.debug_reader("reander任务：" + task.chapterIndex
						+ " 已经在列表中...");
				DebugTagUtil.debug_timer("task.chapterIndex :: " + task.chapterIndex
						+ " 已经在列表中...");
				return false;
			}
		}
		mRenderingQueue.offer(task);
		return true;
	}
	
	/**抽取渲染任务
	 * @funName : pollRenderingTask
	 * @return
	 */
	private PendingTask pollRenderingTask() {
		// Blocks until a task arrives; returns null when the waiting thread is interrupted.
		PendingTask task = null;
		try {
			task = mRenderingQueue.take();
		} catch (InterruptedException e) {
		}
		return task;
	}
	
	/**
	 * 清空分页线程
	 */
	private void clearPaginatingTask(){
		try {
			mPaginatingQueue.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 生成分页任务
	 * @param task
	 */
	private void offerPaginatingTask(PendingTask task){
		// Adds the task without checking for duplicates; errors are printed and ignored.
		try {
			mPaginatingQueue.offer(task);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**从后台分页队列中取出分页
	 * @funName : pollPaginatingTask
	 * @return
	 */
	private PendingTask pollPaginatingTask() {
		// Blocks like pollRenderingTask and likewise returns null on interrupt.
		PendingTask task = null;
		try {
			task = mPaginatingQueue.take();
		} catch (InterruptedException e) {
		}
		return task;
	}
	
	
	/**从index开始为第一个未缓冲的章节生成分页任务，全部已缓冲时返回true
	 * @funName : triggerPagination
	 * @param index
	 * @return
	 */
	public boolean triggerPagination(int index){
		// Skips buffered chapters from index onward and queues pagination for the first unbuffered
		// one. With five chapters of which 0–2 are buffered, index 0 queues chapter 3 and returns
		// false. A negative index, an index at or past the end, or no unbuffered chapter left
		// returns true. An exception returns false.
		boolean ret = false;
		
		if (index >= 0) {
			try {
				if (index >= mHtmlsParser.getmChapterInfoList().size()) {
					return true;
				}
				// 跳过已经读取的
				for (; index < mHtmlsParser.getmChapterInfoList()
						.size(); index++) {
					ChapterInfo chapterVO = mHtmlsParser.getmChapterInfoList()
							.get(index);
					if (chapterVO.isBuffered() == false) {
						break;
					}
				}
				// 找到分页卷轴了
				if (index < mHtmlsParser.getmChapterInfoList().size()) {
					PendingTask paginatingTask = new PendingTask(
							PendingTask.PendingTaskType.Paginating);
					paginatingTask.chapterIndex = index;
					ChapterInfo hrd = mHtmlsParser.getmChapterInfoList().get(
							index);
					paginatingTask.chapterHref = hrd.getHref();
					offerPaginatingTask(paginatingTask);
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ret = true;
		}
		return ret;
	}
	
	/**分页
	 * @funName : paginatingChapter
	 * @param chapterIndex
	 * @param wv
	 */
	private synchronized void paginatingChapter(final int chapterIndex, final HtmlReaderView wv,
			final boolean backgroundRunning) {
		
		// The page counts recorded here feed the running page offsets. When the last chapter, or
		// every chapter after this one, is measured, the total is the last chapter's page count
		// plus the pages before it. For example, 40 + 5 = 45. The current position is the current
		// chapter's pages before plus mCurPage + 1; with 12 pages before and page 3, that gives
		// 16.
		if (mHtmlsParser.getmChapterInfoList() == null || wv == null) return;
		if (chapterIndex < 0 || chapterIndex >= mHtmlsParser.getmChapterInfoList().size())
			return;
		// read & transform to xhtml content
		ChapterInfo chapter = mHtmlsParser.getmChapterInfoList().get(
				chapterIndex);
		String data = new String(chapter.getData());
		
		data = extra_(data, chapterIndex);

		// reset
		wv.setChapterLoadingListener(new ChapterLoadingListener(chapterIndex) {
			@Override
			public void updateUI() {
			}

			@Override
			public void onJsInspectFinished() {
			}

			@Override
			public void onLoadStarted() {
				DebugTagUtil.debug_pagination("分页任务:" + this.chapterIndex
						+ "  网页内容开始加载......");
			}

			@Override
			public void onLoadFinished(int totalPage) {
				try {
					if (mHtmlsParser != null) {
						// Only background runs (the PaginatingTask) update counts and continue the
						// chain; the result is published through paginationReady on the UI thread.
						if (backgroundRunning) {
							paginationLoadFinished(chapterIndex, totalPage);
							// trigger pagination for next chapter by event
							if (chapterIndex == mHtmlsParser
									.getmChapterInfoList().size() - 1) {
								// 全部分完成了
								mPaginating = false;
								// update chapter information
								ChapterInfo curChapter = mHtmlsParser
										.getmChapterInfoList().get(mCurChapter);
								ChapterInfo lastChapter = mHtmlsParser
										.getmChapterInfoList().get(
												mHtmlsParser
														.getmChapterInfoList()
														.size() - 1);
								final int totalPageCount = lastChapter
										.getPageCount()
										+ lastChapter.getPrePageCount();
								// 更新当前章节的页状态
								if (mCurPage > curChapter.getPageCount() - 1) {
									mCurPage = curChapter.getPageCount() - 1;
								}
								final int currentIndex = curChapter
										.getPrePageCount() + mCurPage + 1;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										paginationReady(totalPageCount,
												currentIndex);
									}
								});
							} else {
								// Queuing the next unmeasured chapter is what keeps the chain
								// going; true means nothing is left to measure.
								if (triggerPagination(chapterIndex + 1)) {
									// 之后的章节都已经分页就绪.
									// update chapter information
									ChapterInfo curChapter = mHtmlsParser
											.getmChapterInfoList().get(
													mCurChapter);
									ChapterInfo lastChapter = mHtmlsParser
											.getmChapterInfoList().get(
													mHtmlsParser
															.getmChapterInfoList()
															.size() - 1);
									final int totalPageCount = lastChapter
											.getPageCount()
											+ lastChapter.getPrePageCount();
									// 更新当前章节的页状态
									if (mCurPage > curChapter.getPageCount() - 1) {
										mCurPage = curChapter.getPageCount() - 1;
									}
									mPaginating = false;
									final int currentIndex = curChapter
											.getPrePageCount() + mCurPage + 1;
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 启动阅读
											paginationReady(totalPageCount,
													currentIndex);
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onImageCallback(String imageName) {
			}
		});

		// The WebView calls run on the UI thread, while this method runs on the paginating thread.
		final String xhtml = data;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String baseUrl = null;
					wv.setXhtmlContent(xhtml);
					// 清理缓存
					wv.clearCache(true);
					wv.freeMemory();
					wv.loadDataWithBaseURL(baseUrl, xhtml, "text/html",
							encoding, null);
				} catch (Exception e) {
					if (readerListener != null) {
						readerListener.onBookError("残忍的退出了，您的系统版本或者内存可能需要升级。");
					}
				}
			}
		});
	}
	
	/**
	 * 启动阅读器，设定缓存字体大小
	 * @return
	 */
	public boolean initializeReader() {
		// Pushes the current text zoom to all four views; returns false and reports to the
		// listener if any view is missing.
		boolean ret = true;
		try {
			mWebViewPaginating.getSettings().setTextZoom(
					mHtmlRenderSettings.mTextZoom);
			
			int i = 0;
			for (i=0;i<mWebViews.length; i++) {
				HtmlReaderView webview = mWebViews[i];
				webview.getSettings().setTextZoom(
						mHtmlRenderSettings.mTextZoom);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			if (readerListener != null) {
				readerListener.onBookError("退出！初始化阅读系统时出现失败。");
			}
		}
		return ret;
	}

	
	// Chooses among three cases: the current chapter is buffered (move within it), another
	// buffered chapter (switch the visible slot, then move), or a chapter that is not buffered
	// (queue a render and a jump, and show its slot now). A pageIndex of -1 selects the
	// PreviousChapter type and later resolves to the chapter's last page. An out-of-range index
	// throws at the first get and the catch swallows it, so nothing is queued.
	public void loadChapter(final int chapterIndex, final int pageIndex){
		/**加载章节并跳到指定页
		 * @param chapterIndex
		 * @param pageIndex
		 */
		try {
			ChapterInfo chapterinfo_ = (ChapterInfo) mHtmlsParser.getmChapterInfoList().get(chapterIndex);
			
			if (chapterIndex >= 0 && chapterIndex < mHtmlsParser.getmChapterInfoList().size() ) {
				PendingTask task = null;
				if (mCurChapter == chapterIndex && isChapterReady(mCurChapter)) {
					// direct page navigation in the same page
					pageNavigation(pageIndex, -1);
				} else if (isChapterReady(chapterIndex)) {
					// 章节已经在缓存中
					mCurChapter = chapterIndex;
					pageNavigation(chapterIndex, pageIndex, -1);
				} else {
					// 跳跃了
					mCurChapter = chapterIndex;
					task = new PendingTask(pageIndex == -1 ? PendingTask.PendingTaskType.PreviousChapter : PendingTask.PendingTaskType.NextChapter);
					task.chapterIndex = chapterIndex;
					task.pageIndex = pageIndex;
					offerRenderingTask(task);
					offerCommandingTask(CommandingTaskType.JumpPage, pageIndex);
					resetWebView(mCurChapter);
				}
				// 预缓冲页面，加快用户操作
				//上下章的渲染任务
				PendingTask nextCacheTask = null;
				PendingTask aheadCacheTask = null;
				// Neighbours are pre-rendered so the next turn across a chapter boundary finds
				// them buffered. For chapter 4, Cache tasks for 5 and then 3 are offered; a
				// neighbour already queued is skipped by offerRenderingTask.
				if(chapterIndex > 0){
					aheadCacheTask = new PendingTask(
							PendingTask.PendingTaskType.Cache);
					aheadCacheTask.chapterIndex = chapterIndex - 1;
				}
				if(chapterIndex < mHtmlsParser.getmChapterInfoList().size() - 1){
					nextCacheTask = new PendingTask(
							PendingTask.PendingTaskType.Cache);
					nextCacheTask.chapterIndex = chapterIndex + 1;
				}
				if(nextCacheTask != null){
					offerRenderingTask(nextCacheTask);
				}
				if(aheadCacheTask != null){
					offerRenderingTask(aheadCacheTask);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// Returns the first chapter whose href contains url as a substring, or null; this is a looser
	// match than the case-insensitive equality used by getChapterIndex.
	public ChapterInfo getChapterVOWithUrl(String url) {
		try {
			int size = mHtmlsParser.getmChapterInfoList().size();
			for (int i = 0; i < size; ++i) {
				ChapterInfo ci = mHtmlsParser.getmChapterInfoList().get(i);
				String href = ci.getHref();
				if (href.contains(url)) {
					return ci;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// Forces a fresh load of the chapter and both neighbours by clearing their buffered flags
	// first, so the rendering loop reloads them even if a slot held them. The jump goes to page 0.
	public void loadChapter(ChapterInfo ci) {
		/**根据章节对象加载章节
		 * @param ci
		 */
		int index = getChapterIndex(ci);
		mCurChapter = index;
		if (isChapterReady(index)) {
			mHtmlsParser.getmChapterInfoList().get(index).setBuffered(false);
		}
		PendingTask task = new PendingTask(PendingTask.PendingTaskType.NextChapter);
		task.chapterIndex = index;
		task.pageIndex = 0;
		offerRenderingTask(task);
		offerCommandingTask(CommandingTaskType.JumpPage, 0);
		resetWebView(index);
		// 预缓冲页面，加快用户操作
		PendingTask nextCacheTask = null;
		PendingTask aheadCacheTask = null;
		int chapterIndex = index;
		if(chapterIndex > 0){
			ChapterInfo ci_ = (ChapterInfo)mHtmlsParser.getmChapterInfoList().get(chapterIndex - 1);
			ci_.setBuffered(false);
			aheadCacheTask = new PendingTask(
					PendingTask.PendingTaskType.Cache);
			aheadCacheTask.chapterIndex = chapterIndex - 1;
		}
		if(chapterIndex < mHtmlsParser.getmChapterInfoList().size() - 1){
			ChapterInfo ci_ = (ChapterInfo)mHtmlsParser.getmChapterInfoList().get(chapterIndex + 1);
			ci_.setBuffered(false);
			nextCacheTask = new PendingTask(
					PendingTask.PendingTaskType.Cache);
			nextCacheTask.chapterIndex = chapterIndex + 1;
		}
		if(nextCacheTask != null){
			offerRenderingTask(nextCacheTask);
		}
		if(aheadCacheTask != null){
			offerRenderingTask(aheadCacheTask);
		}

	}
	
	/**	
	 * @funName : loadChapter
	 * @param chapterIndex
	 * @param wv
	 */
	public void loadChapter(final int chapterIndex,
			final HtmlReaderView wv,
			final boolean backgroundRunning) {
		// Returns quietly when there is no parser, view or valid index. The listener decides
		// whether a finished load moves the page. Only a foreground load of the chapter that is
		// still current flushes the jump queue, so a neighbour finishing later cannot scroll the
		// reader.
		if (mHtmlsParser == null) return;
		if (mHtmlsParser.getmChapterInfoList() == null || wv == null)
			return;
		// read & transform to xhtml content
		if (chapterIndex < 0
				|| chapterIndex >= mHtmlsParser.getmChapterInfoList().size()) {
			return;
		}
		
		ChapterInfo chapterInfo = null;
		try {
			chapterInfo = mHtmlsParser.getmChapterInfoList().get(chapterIndex);
		} catch (Exception e) {
			e.printStackTrace();
			if (readerListener != null) {
				readerListener.onBookError("没有能找到合适的章节。");
			}
			return;
		}
		
		String data = null; 
		if (mHtmlsParser.getmChapterInfoList() != null) {
			data = new String(chapterInfo.getData());
		}
		
		if (data == null) return;
		data = extra_(data, chapterIndex);
		
		// 重置当前网页
		wv.setChapterLoadingListener(new ChapterLoadingListener(chapterIndex) {
			@Override
			public void updateUI() {
				if (mFlipAnimationView != null && mHtmlRenderSettings.transitionType == PageTransition.Curl) {
					mFlipAnimationView.updateUI();
				}
			}

			@Override
			public void onJsInspectFinished() {
			}

			@Override
			public void onLoadStarted() {
				readerListener.onChapterLoading(this.chapterIndex);
			}

			@Override
			public void onLoadFinished(int totalPage) {
				if (mHtmlsParser != null ) {
					renderingLoadFinished(wv, this.chapterIndex, totalPage);
					// this.chapterIndex is compared with mCurChapter at finish time, so a chapter
					// the user has already left does not run the queued jumps.
					if (!backgroundRunning && this.chapterIndex == mCurChapter) {
						flushWebView(this.chapterIndex);
					}

					readerListener.onChapterReady(this.chapterIndex);
				}
			}

			@Override
			public void onImageCallback(String imageName) {	
				DebugTagUtil.debug_chapterinfo("haha");
			}
		});
		final String xhtml = data;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String baseUrl = null;
					wv.setXhtmlContent(xhtml);
					// 清理缓存
					wv.clearCache(true);
					wv.freeMemory();
					wv.loadDataWithBaseURL(baseUrl, xhtml, "text/html",
							encoding, null);
				} catch (Exception e) {
					e.printStackTrace();
					if (readerListener != null) {
						readerListener.onBookError("残忍的退出了，您的系统版本或者内存可能需要升级。");
					}
				}
			}
		});
	}
	
	/**获得章节index
	 * @funName : getChapterIndex
	 * @param ci
	 * @return
	 */
	public int getChapterIndex(ChapterInfo ci){
		// Compares hrefs case-insensitively. When nothing matches, the loop runs to the end and
		// returns the list size, which is not a valid index.
		String shref =ci.getHref();
		int index = 0;
		for(ChapterInfo _rd:mHtmlsParser.getmChapterInfoList()){
			String thref =_rd.getHref();
			if(thref.equalsIgnoreCase(shref)){
				break;
			}
			index++;
		}
		return index;
	}

	/**页面的跳跃
	 * @funName : pageNavigation
	 * @param chapterIndex
	 * @param pageIndex
	 * @param previousPageIndex
	 */
	private void pageNavigation(int chapterIndex, int pageIndex, int previousPageIndex) {
		// Ignored while another navigation is in progress or no view is active. The page is
		// clamped: -1 becomes the last page, and 9 in a 5-page chapter becomes 4. The view switch
		// and the flush are both required, because flushWebView runs the queue only when this
		// chapter's slot is the one on screen.
		if (!mPageNavigating && mWebView != null) {
			mPageNavigationUnReachableAlerted = false;
			mPageNavigating = true;
			mMaxPage = getMaxPage(chapterIndex);
			if (mMaxPage >= -1) {
				if (pageIndex < 0) {
					pageIndex = mMaxPage - 1;
				}
				if (pageIndex > mMaxPage - 1) {
					pageIndex = mMaxPage - 1;
				}
				mCurPage = pageIndex;
				offerCommandingTask(CommandingTaskType.JumpPage, pageIndex);
				resetWebView(chapterIndex);
				flushWebView(chapterIndex);
			}
		}
	}

	/**当前章节内的页面跳跃
	 * @funName : pageNavigation
	 * @param pageIndex
	 * @param previousPageIndex
	 */
	private void pageNavigation(int pageIndex, int previousPageIndex) {
		// For moves inside the current chapter, the same clamping applies, but the queued jumps
		// run at once on the caller's thread instead of through the handler.
		if (!mPageNavigating && mWebView != null) {
			mPageNavigationUnReachableAlerted = false;
			mPageNavigating = true;
			mMaxPage = getMaxPage(mCurChapter);
			if (mMaxPage >= -1) {
				if (pageIndex < 0) {
					pageIndex = mMaxPage - 1;
				}
				if (pageIndex > mMaxPage - 1) {
					pageIndex = mMaxPage - 1;
				}
				mCurPage = pageIndex;
				offerCommandingTask(CommandingTaskType.JumpPage, pageIndex);
				pollCommandingTask8Exec();
			}
		}
	}

	/**章节是否已经缓冲
	 * @funName : isChapterReady
	 * @param _CurChapter
	 * @return
	 */
	public boolean isChapterReady(int _CurChapter) {
		// Returns false when the parser is missing or the index is out of range, because the
		// exception is caught.
		boolean ret = false;
		try {
			ChapterInfo ci = mHtmlsParser.getmChapterInfoList().get(_CurChapter);
			ret = ci != null ? ci.isBuffered() : false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**从获得当前章节url
	 * @funName : getCurrentChapterHref
	 * @return
	 */
	public String getCurrentChapterHref() {
		// Returns an empty string when the current chapter cannot be read.
		try {
			ChapterInfo ci = mHtmlsParser.getmChapterInfoList().get(mCurChapter);
			return ci != null ? ci.getHref() : "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**从获得 章节url
	 * @funName : getChapterHref
	 * @return
	 */
	public String getChapterHref(int chapterIndex) {
		// Not range-checked; an invalid index throws to the caller.
		ChapterInfo chaptervo = mHtmlsParser.getmChapterInfoList().get(chapterIndex);
		return chaptervo.getHref();
	}

	/**从获得 章节 页数
	 * @funName : getChapterPageCount
	 * @param chapter_
	 * @return
	 */
	public int getChapterPageCount(int chapter_) {
		return getMaxPage(chapter_);
	}
	
	/**
	 * @funName : getPreviousChaptersPageCount
	 * @param chapter_
	 * @return 总是0
	 */
	public int getPreviousChaptersPageCount(int chapter_) {
		int pageCount = 0;
		return pageCount;
	}
	
	/**计算总页数
	 * @funName : getTotalPageCount
	 * @return
	 */
	public int getTotalPageCount() {
		return mHtmlsParser.totalPageCount;
	}

	/**跳跃下一页
	 * @funName : nextPage
	 * @return
	 */
	public boolean nextPage() { 
		boolean ret = nextPageImpl();
		return ret;
	}
	
	/**内在实现
	 * @funName : nextPageImpl
	 * @return
	 */
	public boolean nextPageImpl() {
		// Returns true and does nothing while the current chapter is not buffered. On the last
		// page of the last chapter it shows a toast once and returns false. On the last page of
		// any other chapter it loads page 0 of the next chapter, setting mMaxPage to 1 until that
		// chapter's count is known.
		boolean ret = true;
		if (isChapterReady(mCurChapter) == false) {
			return ret;
		}
		// 已经到达章节的尾页
		if (mCurPage == mMaxPage - 1) {
			// 显示到达尾页的信息
			if (mCurChapter == mHtmlsParser.getmChapterInfoList().size() - 1) {
				if (mPageNavigationUnReachableAlerted == false) {
					Toast.makeText(getContext(), R.string.already_arrived_last_page,
							Toast.LENGTH_SHORT).show();
					mPageNavigationUnReachableAlerted = true;
				}
				ret = false;
			} else {
				// 跳跃到下一章节.
				mMaxPage = 1;
				int nextChapter = mCurChapter + 1;
				loadChapter(nextChapter, 0);
			}
		} else {
			// 本页内容实现跳转
			pageNavigation(mCurPage + 1, mCurPage);
		}
		return ret;
	}
	
	/**跳跃上一页
	 * @return
	 */
	public boolean previousPage() {
		boolean ret = previousPageImpl();
		return ret;
	}
	
	// At page 0 of chapter 0, the toast and showCover appear on every call, since the alert flag
	// is only set here and never checked. At page 0 of a later chapter, the previous chapter opens
	// with -1, which resolves to its last page.
	public boolean previousPageImpl() {
		boolean ret = true;
		if (isChapterReady(mCurChapter) == false) {
			return ret;
		}
		if (mCurPage == 0) {
			if (mCurChapter == 0) {
				// 显示到达首页的信息
				Toast.makeText(getContext(), R.string.already_arrived_first_page,
				Toast.LENGTH_SHORT).show();
				activity.showCover(true);
				
				mPageNavigationUnReachableAlerted = true;
				ret = false;
			} else {
				// 跳跃到上一章节了.
				mMaxPage = 1;
				int previousChapter = mCurChapter - 1;
				loadChapter(previousChapter, -1);
			}
		} else {
			// 本页内容实现跳转
			pageNavigation(mCurPage - 1, mCurPage);
		}
		return ret;
	}

	/**停止后台任务
	 * @funName : stopBackgroundTask
	 */
	private synchronized void stopBackgroundTask() {
		// For each task that has not finished, a Kill task is offered and the task is then
		// cancelled, which clears its queue and interrupts its blocked thread.
		RenderingTask openTask = mRenderingTask;
		if (openTask != null) {
			if (openTask.getStatus() != ParallelTask.Status.FINISHED) {
				PendingTask killTask = new PendingTask(
						PendingTask.PendingTaskType.Kill);
				offerRenderingTask(killTask);
				openTask.cancel();
			}
		}
		PaginatingTask pagingTask = mPaginatingTask;
		if (pagingTask != null) {
			if (pagingTask.getStatus() != ParallelTask.Status.FINISHED) {
				PendingTask killTask = new PendingTask(
						PendingTask.PendingTaskType.Kill);
				offerPaginatingTask(killTask);
				pagingTask.cancel();
			}
		}
	}

	// Posted to the UI thread because it changes visibility. Only the chapter's slot view stays
	// visible and focused. Every chapter not held by one of the three slots is then marked
	// unbuffered: with slots holding 3, 4 and 5, every other chapter must render again before it
	// is shown.
	private void resetWebView(final int chapterIndex) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					int slot = getSlot(chapterIndex);
					mWebViewIndices[slot] = chapterIndex;
					mWebView = mWebViews[slot];
					mCurrentUIHandler.obtainMessage(HANDLER_SHOW)
							.sendToTarget();
					//显示webview
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();
					for (int i = 0; i < mHtmlReaderViewSlots; ++i) {
						if (mWebView != mWebViews[i]) {
							// hide other webview
							mWebViews[i].setVisibility(View.INVISIBLE);
						}
					}
					// 不在任何webview中的章节标记为未缓冲
					ChapterInfo ci_ = null;
					for (int i = 0; i < mHtmlsParser.getmChapterInfoList().size(); ++i) {
						if (i == mWebViewIndices[0]) continue;
						if (i == mWebViewIndices[1]) continue;
						if (i == mWebViewIndices[2]) continue;
						ci_ = (ChapterInfo) mHtmlsParser.getmChapterInfoList().get(i);
						ci_.setBuffered(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (readerListener != null) {
						readerListener.onBookError("复位也会出错？");
					}
				}
			}
		});
	}
	
	// Maps chapter indices onto the three views: 0→0, 4→1, 5→2. In Java a negative index gives a
	// negative remainder, for example -1 → -1.
	private int getSlot(int chapterIndex) {
		return chapterIndex % mHtmlReaderViewSlots;
	}

	// Recreates the queues, touch areas, render task and settings that destroy nulls, so the same
	// view can open a book again.
	public void initBean(){
		/**修饰bean
		 * @funName : initBean
		 */
		
		if (mRenderingQueue == null) {
			mRenderingQueue = new PriorityBlockingQueue<PendingTask>();
		}
		if (mPaginatingQueue == null) {
			mPaginatingQueue = new PriorityBlockingQueue<PendingTask>();
		}
		if(mCommandingQueue == null){
			mCommandingQueue = new PriorityBlockingQueue<CommandingTask>();
		}
		if (mNextPageArea == null) {
			mNextPageArea = new Rect[2];
		}
		if (mPreviousPageArea == null) {
			mPreviousPageArea = new Rect[2];
		}
		if (mRenderingTask == null) {
			mRenderingTask = new RenderingTask();
		}
		if (mHtmlRenderSettings == null) {
			mHtmlRenderSettings = new RenderSettings();
		}
		
		initTouchAreas();
	}
	
	/**章节内容预处理
	 * @funName : extra_
	 * @param _data
	 * @return
	 */
	private String extra_(String _data,int cc) {
		// Prepares chapter markup before it is loaded into any WebView.
		return extra__(_data, cc);
	}

	/**
	 * 内部js实现
	 * @funName : extra__
	 * @param _data
	 * @return
	 */
	private String extra__(String _data,int cc) {
		// Rewrites src="../x" to src="x", and for chapter 0 shrinks 100%-sized images to 0%. It
		// then inserts a font style, jQuery and global.js before every </head>. Each insertion
		// goes just before </head>, so the final order is style, jQuery, global.js. Markup without
		// </head> gets no injection. If anything throws, the original text is returned unchanged.
		String ret = _data;
		try {		
			
			//首先解决url相对路径的问题
			_data = _data.replace("src=\"../", "src=\"");
			
			
			if(cc == 0){
				//去掉目录页中的封面图片
				DebugTagUtil.debug_openbook("去掉目录中的封面图片");		
				_data = _data.replace("<img width=\"100%\" height=\"100%\"", 
						"<img width=\"0%\" height=\"0%\"");
			}
			
			//注入自定义样式(字体样式)
			_data = _data.replaceAll("</head>", "\n" + "<style type=\"text/css\">@font-face {font-family:MyFont; src : url(\"file:///android_asset/font/phonetic_ue.ttf\")}</style>" + "\n" + "</head>");
			
			_data = _data.replaceAll("</head>", "\n" + "<script type='text/javascript' src='file:///android_asset/js/jquery-1.8.3.min.js'></script>" + "\n" + "</head>");
			_data = _data.replaceAll("</head>",	 "\n" + "<script type='text/javascript' src='file:///android_asset/js/global.js'></script>" + "\n" + "</head>");
			//注入了global.js
			ret = _data;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	// Not range-checked; an invalid index throws to the caller.
	public ChapterInfo getChapterVOFromIndex(int chaptIndex) {
		ChapterInfo ci = mHtmlsParser.getmChapterInfoList().get(chaptIndex);
		return ci;
	}

	// Null until resetWebView first chooses a slot.
	public HtmlReaderView getActivieWebView() {
		return mWebView;
	}
	
	// Message codes for mCurrentUIHandler. HANDLER_OK, sent by commandPollFinished, falls into the
	// default branch and is ignored.
	private static final int HANDLER_FLUSH = 5;
	private static final int HANDLER_HIDE = 4;
	private static final int HANDLER_OK = 6;
	private static final int HANDLER_SHOW = 3;
	// Built without a Looper argument, so it runs on the thread that created this view.
	// HANDLER_SHOW makes the whole reader visible, and HANDLER_FLUSH runs the queued page jumps.
	private final Handler mCurrentUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW:
				// 显示webview
				setVisibility(View.VISIBLE);
				break;
			case HANDLER_HIDE:
				DebugTagUtil.debug_prompt("mCurrentUIHandler :: HANDLER_HIDE .");
				// 隐藏webview
				setVisibility(View.INVISIBLE);
				if (readerListener != null) {
					readerListener.onChapterLoading(msg.arg1);
				}
				break;
			case HANDLER_FLUSH:
				// 执行排队的跳页命令
				pollCommandingTask8Exec();
				break;

			default:
				break;
			}
		}
	};
	// Discards every cached chapter and count, then reloads the current chapter at mCurPage. With
	// paging set, the NextChapter type is used; otherwise ApplyRuntimeSetting. The neighbours are
	// queued as Blank tasks, which the rendering loop loads with backgroundRunning false. Clearing
	// mPaginationStart lets startPaginationAcc begin a new pagination chain.
	private synchronized void rePaginating(boolean paging) {
		mPageNavigating = false;
		clearRendingTask();
		clearPaginatingTask();
		resetChapterListStatus();
		int i=0;
		for (i = 0; i < mHtmlReaderViewSlots; ++i) {
			mWebViewIndices[i] = -1;
			mWebViews[i].stopLoading();
			mWebViews[i].clearWebview();
			mWebViews[i].freeMemory();
		}
		mWebViewPaginating.getSettings().setTextZoom(
				mHtmlRenderSettings.mTextZoom);
		for (i=0;i<mWebViews.length; i++) {
			HtmlReaderView webview = mWebViews[i];
			webview.getSettings().setTextZoom(
					mHtmlRenderSettings.mTextZoom);
		}
		if (mWebViewPaginating != null) {
			mWebViewPaginating.stopLoading();
			mWebViewPaginating.clearWebview();
			mWebViewPaginating.freeMemory();
		}

		// clear paginating status
		mPaginating = true;
		int chapterIndex = mCurChapter;
		PendingTask task = new PendingTask(paging ? PendingTask.PendingTaskType.NextChapter
				: PendingTask.PendingTaskType.ApplyRuntimeSetting);
		task.chapterIndex = mCurChapter;
		task.pageIndex = mCurPage;
		offerRenderingTask(task);
		offerCommandingTask(CommandingTaskType.JumpPage, mCurPage);
		resetWebView(chapterIndex);
		
		mPaginationStart = false;

		// 预缓冲页面，加快用户操作
		PendingTask nextCacheTask = null;
		PendingTask aheadCacheTask = null;
		if(chapterIndex > 0){
			aheadCacheTask = new PendingTask(
					PendingTask.PendingTaskType.Blank);
			aheadCacheTask.chapterIndex = chapterIndex - 1;
		}
		if(chapterIndex < mHtmlsParser.getmChapterInfoList().size() - 1){
			nextCacheTask = new PendingTask(
					PendingTask.PendingTaskType.Blank);
			nextCacheTask.chapterIndex = chapterIndex + 1;
		}
		if(nextCacheTask != null){
			offerRenderingTask(nextCacheTask);
		}
		if(aheadCacheTask != null){
			offerRenderingTask(aheadCacheTask);
		}
	}
	
	// Returns every chapter to unbuffered, one page and zero pages before, which are the defaults
	// the running offsets are rebuilt from.
	private void resetChapterListStatus(){
		try {
			for (int i = 0; i < mHtmlsParser.getmChapterInfoList().size(); ++i) {
				// clear chapter buffer status
				(mHtmlsParser.getmChapterInfoList().get(i)).setBuffered(false);
				(mHtmlsParser.getmChapterInfoList().get(i)).setPageCount(1);
				(mHtmlsParser.getmChapterInfoList().get(i)).setPrePageCount(0);
			}
		} catch (Exception e) {
			if (readerListener != null) {
				readerListener.onBookError("恢复状态时异常。");
			}
			e.printStackTrace();
		}
	}

	/**
	 * 重新加载当前章节及其相邻章节
	 */
	private void reloadChapter() {
		(mHtmlsParser.getmChapterInfoList().get(mCurChapter)).setBuffered(false);
		// Like loadChapter(ChapterInfo), but keeps mCurPage and queues the neighbours as Blank
		// tasks rather than Cache.
		PendingTask task = new PendingTask(PendingTask.PendingTaskType.NextChapter);
		task.chapterIndex = mCurChapter;
		task.pageIndex = mCurPage;
		offerRenderingTask(task);
		offerCommandingTask(CommandingTaskType.JumpPage, mCurPage);
		resetWebView(mCurChapter);
		PendingTask nextCacheTask = null;
		PendingTask aheadCacheTask = null;
		int chapterIndex = mCurChapter;
		if(chapterIndex > 0){
			(mHtmlsParser.getmChapterInfoList().get(chapterIndex - 1)).setBuffered(false);
			aheadCacheTask = new PendingTask(
					PendingTask.PendingTaskType.Blank);
			aheadCacheTask.chapterIndex = chapterIndex - 1;
		}
		if(chapterIndex < mHtmlsParser.getmChapterInfoList().size() - 1){
			(mHtmlsParser.getmChapterInfoList().get(chapterIndex + 1)).setBuffered(false);
			nextCacheTask = new PendingTask(
					PendingTask.PendingTaskType.Blank);
			nextCacheTask.chapterIndex = chapterIndex + 1;
		}
		if(nextCacheTask != null){
			offerRenderingTask(nextCacheTask);
		}
		if(aheadCacheTask != null){
			offerRenderingTask(aheadCacheTask);
		}
	}

	// Queues a JumpPage command for pageIndex; nothing moves until pollCommandingTask8Exec drains
	// the queue.
	public void offerCommandingTask(final CommandingTaskType type, final int pageIndex) {
		if (mCommandingQueue != null) {
			mCommandingQueue.offer(new CommandingTask(CommandingTaskType.JumpPage, pageIndex));
		}
	}
	
	// The command carries JumpRatio, which pollCommandingTask8Exec does not read, so it scrolls to
	// page 0.
	public void offerCommandingTask(final CommandingTaskType type, final float ratio) {
		if (mCommandingQueue != null) {
			mCommandingQueue.offer(new CommandingTask(CommandingTaskType.JumpRatio, ratio));
		}
	}
	
	// Drains every queued command in turn; each one sets mCurPage, so the last command decides the
	// final page. Slide and Scroll jump straight to the first or last page and animate for 100 ms
	// in between. For example, page 3 at width 1080 animates scrollX to 3240. Curl always jumps.
	// commandPollFinished is posted 150 units later even if the queue was empty, which releases
	// mPageNavigating.
	public void pollCommandingTask8Exec() {
		CommandingTask ct = mCommandingQueue.poll();
		while (ct != null) {
			int pi = 0;
			if (ct.type == CommandingTaskType.JumpPage) {
				pi = ct.pageIndex;
			}
			int pageIndex = 0;
			mMaxPage = getMaxPage(mCurChapter);
			// JumpRatio commands leave pi at 0, and a negative JumpPage index selects the
			// chapter's last page.
			if (pi >= 0) {
				pageIndex = pi;
			} else {
				pageIndex = mMaxPage - 1;
			}

			mCurPage = pageIndex;
			ObjectAnimator anim = null;
			HtmlReaderView hrv = getActivieWebView();
			if (mHtmlRenderSettings.transitionType == PageTransition.Slide) {
				if (pageIndex == 0 || pageIndex == mMaxPage - 1) {
					hrv.scrollTo(hrv.getMeasuredWidth() * pageIndex, 0);
				} else {
					anim = ObjectAnimator.ofInt(hrv, "scrollX", hrv.getMeasuredWidth() * pageIndex);
					anim.setDuration(100);
					anim.start();
				}
			} else if (mHtmlRenderSettings.transitionType == PageTransition.Curl) {
				hrv.scrollTo(hrv.getMeasuredWidth() * pageIndex, 0);
			} else if (mHtmlRenderSettings.transitionType == PageTransition.Scroll) {
				if (pageIndex == 0 || pageIndex == mMaxPage - 1) {
					hrv.scrollTo(0, hrv.getMeasuredHeight() * pageIndex);
				} else {
					anim = ObjectAnimator.ofInt(hrv, "scrollY", hrv.getMeasuredHeight() * pageIndex);
					anim.setDuration(100);
					anim.start();
				}
			}
			ct = mCommandingQueue.poll();
		}
		
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				commandPollFinished();
			}
		}, 150);
		
	}
	
	// Unlocks navigation and reports the 1-based book-wide page. The flip view is told the page
	// only at the first or last page of the chapter.
	private void commandPollFinished() {
		mPageNavigating = false;
		try {
			if (readerListener != null) {
				//回调：当前页码改变
				readerListener.onCurrentPageChanged(mCurChapter,
						getIndex(mCurChapter, mCurPage),
						mHtmlsParser.totalPageCount);
			}
			
			if ((mCurPage == 0 || mCurPage == mMaxPage - 1)
					&& mFlipAnimationView != null) {
				mFlipAnimationView.setCurrentIndex(mCurPage);
			}
			
			if (readerListener != null) {
				readerListener.onPageChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mCurrentUIHandler.obtainMessage(HANDLER_OK).sendToTarget();
	}
	
	public int getIndex() {
		int index = getIndex(mCurChapter, mCurPage);
		return index;
	}
	
	// The pages before the chapter are added only when mCurChapter is above zero. With 12 pages
	// before and page 3, the result is 12 + 3 + 1 = 16.
	public int getIndex(int currentChapter, int currentPage) {
		ChapterInfo chapterinfo = mHtmlsParser.getmChapterInfoList().get(currentChapter);
		int prePageCount = 0;
		if (mCurChapter <= 0) {
			prePageCount = 0;
		} else {
			if (chapterinfo != null) {
				prePageCount = chapterinfo.getPrePageCount();
			}
		}
		int index = prePageCount + currentPage + 1;
		return index;
	}
	
	@SuppressWarnings("unused")
	private int getPrePageCounts(int _currentChapter) {
		ChapterInfo chapterinfo = mHtmlsParser.getmChapterInfoList().get(_currentChapter);
		int prePageCount = chapterinfo.getPrePageCount();
		return prePageCount;
	}
	
	// Falls back to 1 page when the chapter cannot be read.
	private int getMaxPage(int chapterId) {
		int maxPage = 1;
		try {
			ChapterInfo cvo = mHtmlsParser.getmChapterInfoList().get(chapterId);
			if (cvo != null) {
				maxPage = cvo.getPageCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maxPage;
	}
	
	// The pages before this chapter are the previous chapter's own offset plus its count. For
	// example, 10 + 6 = 16 for the chapter after one with offset 10 and 6 pages. This requires the
	// previous chapter to be measured first, which the one-at-a-time chain ensures.
	private void paginationLoadFinished(int chapterIndex, int totalPage) {
		if (mHtmlsParser != null) {
			if (mHtmlsParser.getmChapterInfoList() != null) {
				ChapterInfo chapter = mHtmlsParser.getmChapterInfoList()
						.get(chapterIndex);
				chapter.setBuffered(true);
				chapter.setPageCount(totalPage);
				if (chapterIndex == 0) {
					chapter.setPrePageCount(0);
				} else {
					ChapterInfo previousChapter = mHtmlsParser
							.getmChapterInfoList().get(chapterIndex - 1);
					chapter.setPrePageCount(previousChapter.getPrePageCount()
							+ previousChapter.getPageCount());
				}
			}
		}
	}
	
	// Runs once until rePaginating resets the flag. If every chapter is already measured, the
	// totals are published at once and the hidden view's memory is released. Otherwise the queued
	// chapter starts the chain, which paginatingChapter's callback completes.
	private void startPaginationAcc() {
		if (!mPaginationStart) {
			mPaginationStart = true;
			mPaginating = true;
			if (readerListener != null) {
				readerListener.onPaginationStarting();
			}
			try {
				if (triggerPagination(0)) {// 章节预排版
					// 所有章节的分页已经就绪.
					// update chapter information

					int lastChapterIndex = mHtmlsParser.getmChapterInfoList()
							.size() - 1;

					ChapterInfo lastChapter = mHtmlsParser
							.getmChapterInfoList().get(lastChapterIndex);

					final int totalPageCount = lastChapter.getPageCount()
							+ lastChapter.getPrePageCount();
					// 更新当前章节的页状态
					ChapterInfo curChapter = mHtmlsParser.getmChapterInfoList()
							.get(mCurChapter);

					if (mCurPage > curChapter.getPageCount() - 1) {
						mCurPage = curChapter.getPageCount() - 1;
					}
					mPaginating = false;

					final int currentIndex = curChapter.getPrePageCount()
							+ mCurPage + 1;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 启动阅读
							paginationReady(totalPageCount, currentIndex);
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
	
	private synchronized void pagiContentingReady() {
		// 当前排版进度已经就绪可阅读状态了
		if (readerListener != null) {
			readerListener.onPagiContentingReady();
		}
	}
	
	// Stores the book-wide page total and position in the parser before the listener is told that
	// pagination is complete.
	private synchronized void paginationReady(int totalPageCount,int currentIndex) {
		// update global parameters
		//全部分完成了
		mHtmlsParser.setGlobalParams(totalPageCount, currentIndex);
		if (readerListener != null) {
			readerListener.onPaginationReady();
		}
	}
	
	// Marks the chapter buffered before evicting chapters outside the three slots. It survives
	// only because the rendering loop already stored its index in mWebViewIndices. Its offset is
	// computed from the previous chapter's current values.
	private void renderingLoadFinished(WebView webview, int chapterIndex, int totalPage) {
		ChapterInfo chapterInfo;
		if (mHtmlsParser != null) {
			chapterInfo = mHtmlsParser
					.getmChapterInfoList().get(chapterIndex);
			// 设置chapter有buffered
			chapterInfo.setBuffered(true);
			resetChapterStateWithChapterIndex();
			chapterInfo.setPageCount(totalPage);
			if (chapterIndex == 0) {
				chapterInfo.setPrePageCount(0);
			} else {
				ChapterInfo previousChapter = mHtmlsParser
						.getmChapterInfoList().get(
								chapterIndex - 1);
				chapterInfo.setPrePageCount(previousChapter
						.getPrePageCount()
						+ previousChapter.getPageCount());
			}
		}
	}
	
	
	// For each chapter, it checks all three slot entries and clears the buffered flag when none
	// matches.
	private void resetChapterStateWithChapterIndex() {
		// clear chapter buffer status
		int ci = 0;
		boolean afound = false;
		for (int j = 0; j < mHtmlsParser.getmChapterInfoList().size(); ++j) {
			afound = false;
			for (int i = 0; i < mHtmlReaderViewSlots; ++i) {
				ci = mWebViewIndices[i];
				if (ci == j) {
					// found chapter buffered
					afound = true;
					break;
				}
			}
			if (!afound) {
				(mHtmlsParser.getmChapterInfoList().get(j)).setBuffered(false);
			}
		}
	}
	
	// Exposed to page scripts under INTERFACE_NAME. Only methods marked @JavascriptInterface can
	// be called from JavaScript, and such calls arrive on a WebView background thread rather than
	// the UI thread.
	public class JavaBridgeController {
		public static final String INTERFACE_NAME = "DevilDemon";
		public static final String TAG = "JavaBridgeController";
		HtmlReader mHtmlReader;
		HtmlReaderView mHtmlReaderView;

		public JavaBridgeController(HtmlReader _hr, HtmlReaderView _hrv) {
			mHtmlReader = _hr;
			mHtmlReaderView = _hrv;
		}

		// must have @JavascriptInterface annotation, otherwise interface not accessible
		@JavascriptInterface
		public void jsLog(String message) {
			// Forwards script log messages to the reader.
			if (mHtmlReader != null)
				mHtmlReader.jsLog(message);
		}
		
		/**
		 * Expects a JSON string that may carry the prefix "jstoobjc:". For example,
		 * jstoobjc:{"MethodName":"getPageSize","MethodArguments":{"width":"1080","height":"1920"}}
		 * passes 1080 and 1920 to the owning view. Other method names are ignored, and malformed
		 * JSON is printed and dropped.
		 */
		@JavascriptInterface
		public void callNativeMethod(String _jsonData) {
			String jsonData = _jsonData.replace("jstoobjc:", "");
			try {
				JSONObject jObj = new JSONObject(jsonData);
				String methodName = jObj.getString("MethodName");
				JSONObject argsJsonObj = jObj.getJSONObject("MethodArguments");
				if (methodName.equalsIgnoreCase("getPageSize")) {
					int width = Integer.parseInt(argsJsonObj.getString("width"));
					int height = Integer.parseInt(argsJsonObj
							.getString("height"));
					if (mHtmlReader != null) {
						mHtmlReader.getPageSize(mHtmlReaderView, width, height);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Returns the cached page count of the current chapter, as of the last navigation.
	public int getChapterPageCount() {
		return mMaxPage;
	}
	
	// Captures the whole WebView content. Setting left to -index × width shifts the picture by
	// index page widths, so the requested page lands in a bitmap one view wide and high. For
	// example, width 1080 and index 2 give left -2160.
	private Bitmap captureWebView(WebView webview,int chapter,int index){
		/**截取屏幕
		 * @param webView
		 * @return
		 */
		Picture snapShot = webview.capturePicture();

		PictureDrawable pictureDrawable = new PictureDrawable(snapShot);
		int left = index * -1 * webview.getMeasuredWidth();
		int right = (index + 1) * webview.getMeasuredWidth();
		pictureDrawable.setBounds(left, 0, right, webview.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(webview.getMeasuredWidth(),
				webview.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		pictureDrawable.draw(canvas);
		
		return bitmap;
	}
	
	// The capture becomes the front texture. A flipped copy becomes side 2, tinted white with
	// alpha 0x32 (50 of 255) so the back of a curling page looks faded.
	public void updatePage(FlipAnimationPage page, int width, int height, int index) {
		Bitmap front = captureWebView(mWebView, mCurChapter, index);
		if (front != null) {
			page.setTexture(front, 1);
			page.setTexture(BitmapUtils.flipBitmap(
					new BitmapDrawable(front)).getBitmap(),
					2);
			page.setColor(Color.argb(0x32, 0xFF, 0xFF, 0xFF),
					2);
		}
	}
	
	// Posts the turn to the UI thread, so it can be requested from a thread that must not touch
	// the views.
	public void prepareNextPage() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nextPage();
			}
		});
	}
	
	public void preparePreviousPage() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				previousPage();
			}
		});
	}
	
	public Rect[] getmNextPageArea() {
		return mNextPageArea;
	}

	public Rect[] getmPreviousPageArea() {
		return mPreviousPageArea;
	}
	
	public void jsLog(String message) {
	}
	
	// Passes the page size reported by a page's script back to the WebView that sent it.
	public void getPageSize(HtmlReaderView wv, int width, int height) {
		wv.getPageSize(width, height);
	}
	
	public int getCurrentChapterIndex(){
		return mCurChapter;
	}
	
	public HtmlsPrevisualizationActivity getActivity(){
		return activity;
	}
	
	// Parses synchronously on the calling thread, which is the RenderingTask thread; the chapter
	// list exists only after this returns.
	private void parser(List<String> catalaguesUrls) {
		/**分析
		 * @funName : parser
		 */
		mHtmlsParser = new HtmlsParser(catalaguesUrls);
		mHtmlsParser.HtmlsParse();
	}
}
