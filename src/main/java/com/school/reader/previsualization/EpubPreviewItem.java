/*
 * Renders one chapter of an EPUB preview inside a WebView, or the cover when the index is
 * negative, and drives it through a page-side "RD" script object. Loading runs in stages.
 * onPageFinished sets isReady and calls the init script, setbodyHtml pushes the chapter body, and
 * the page calls setChapEndNew through the "do_question" bridge, which sets isChapReady and
 * scrolls to the saved percent. exec waits for isReady and execReady waits for isChapReady, each
 * by reposting itself every 100 ms. Touch and gesture handlers report flings, edge drags and
 * layout moves to a ReadViewListener, while stopScroll blocks the WebView's own scrolling whenever
 * the view sits at a non-zero margin.
 */
package com.school.reader.previsualization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.school.reader.online.EpubReaderOnlineSubChapter;
import com.alrovia.util.DensityUtil;
import com.alrovia.util.Logger;
import com.alrovia.util.ToolsUtil;

public class EpubPreviewItem extends WebView {
	private ReadViewListener viewListener;
	/**
	 * Chapter index passed to every listener callback; a negative value makes onPageFinished load
	 * the cover instead of a chapter.
	 */
	private int index;
	/**
	 * Fraction of the total content height to scroll to once setChapEndNew reports the chapter is
	 * laid out.
	 */
	private float percent;
	/**
	 * True whenever the last layout call placed the view away from (0,0); while set,
	 * onOverScrolled and onScroll suppress the WebView's own scrolling.
	 */
	public boolean stopScroll;// 禁止滚动
	public boolean flipClick;
	public int topMargin, leftMargin;

	public EpubPreviewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViewSetting(context);
	}

	public EpubPreviewItem(Context context) {
		this(context, null);
		initViewSetting(context);
	}

	public EpubPreviewItem(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
		initViewSetting(context);
	}

	/**
	 * Stores index and percent before the page loads, so that onPageFinished and setChapEndNew can
	 * use them.
	 */
	public EpubPreviewItem(Activity context, int index, float percent) {
		this(context, null);
		this.index = index;
		this.percent = percent;
		tapAvail = true;
		initViewSetting(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViewSetting(Context context) {
		// Skips WebView setup in the layout editor preview.
		if (isInEditMode())
			return;
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
		this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		this.setWebChromeClient(new WebChromeClient());
		this.setWebViewClient(new ReaderViewClient());
		// Registered under the same name as JavaBridgeController.INTERFACE_NAME; page scripts call
		// the @JavascriptInterface methods through it.
		ToolsUtil.addJavascriptInterface(this, new JavaBridgeController(this), "do_question");
		mGestureDetector = new GestureDetector(getContext(), mGestureListener);
		this.setOnTouchListener(mTouchListener);
	}

	/**
	 * 判定是否滚到页面底部
	 */
	public boolean isScrollBottom() {
		// Compares the visible extent plus the scroll offset with the content range, e.g. extent
		// 800 + offset 1200 >= range 2000 counts as bottom.
		return computeVerticalScrollExtent() + computeVerticalScrollOffset() >= computeVerticalScrollRange();
	}

	private boolean tapAvail;

	/**
	 * 清除章节配置
	 */
	public void resetView(int index, float percent) {
		// Clearing both flags makes exec and execReady hold queued scripts until onPageFinished
		// and setChapEndNew set them again.
		isReady = false;
		isChapReady = false;
		this.index = index;
		this.percent = percent;
		tapAvail = true;
	}

	/**
	 * 设置View的位置
	 */
	public void initLayout(int marignTop, int marginLeft, int width, int height) {
		topMargin = marignTop;
		leftMargin = marginLeft;
		// Builds fresh RelativeLayout params, so the parent must be a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.topMargin = marignTop;
		params.leftMargin = marginLeft;
		this.setLayoutParams(params);
		// At margin (0,0) the view may scroll and any other offset sets stopScroll; unlike
		// setLayout, no chapter change is reported here.
		if (marignTop == 0 && marginLeft == 0) {
			if (stopScroll)
				stopScroll = false;
		} else if (!stopScroll)
			stopScroll = true;
	}

	/**
	 * 设置View的位置，位置归零时通知当前章节变化
	 */
	public void setLayout(int marignTop, int marginLeft, int width, int height) {
		topMargin = marignTop;
		leftMargin = marginLeft;
		// Casts the current params, so the view must already carry RelativeLayout params, as
		// initLayout provides.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		params.topMargin = marignTop;
		params.leftMargin = marginLeft;
		this.setLayoutParams(params);
		if (marignTop == 0 && marginLeft == 0) {
			// currentChapChange fires only on the transition from stopped to free, so repeated
			// calls at (0,0) report the chapter once.
			if (stopScroll) {
				stopScroll = false;
				if (viewListener != null)
					viewListener.currentChapChange(index);
			}
		} else if (!stopScroll)
			stopScroll = true;
	}

	/**
	 * 初始进入章节，定位
	 */
	public void gotoPercent(final float percent) {
		// A negative percent means no positioning.
		if (percent < 0)
			return;
		Runnable delayrunnable;
		delayrunnable = new Runnable() {
			@Override
			public void run() {
				// The target is percent times the content height, e.g. 0.25 of a 4000 px range
				// scrolls to 1000; it runs 100 ms after the call.
				float py = percent * getTotalH();
				overScrolled(0, (int) py, false, false);
			}
		};
		this.postDelayed(delayrunnable, 100);
	}

	/**
	 * Forces a scroll even while stopScroll is set, by clearing the flag around onOverScrolled and
	 * restoring it afterwards.
	 */
	public void overScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		if (stopScroll) {
			stopScroll = false;
			onOverScrolled(scrollX, scrollY, clampedX, clampedY);
			stopScroll = true;
		} else {
			onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		}
	}

	/**
	 * 在stopScroll模式下，禁止webview滚动，但与此同时onOverScrolled也会禁用
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// Applies the scroll and notifies the listener only when scrolling is allowed.
		if (!stopScroll) {
			super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
			if (viewListener != null)
				viewListener.onOverScrolled(index, scrollX, scrollY, clampedX, clampedY);
		}
	}

	public int getChapIndex() {
		return index;
	}

	public float getTotalH() {
		return computeVerticalScrollRange();
	}

	public void setbodyHtml(final String bodyHtml) {
		post(new Runnable() {
			@Override
			public void run() {
				// The body is sent only until the page reports chapter end, and exec further waits
				// for isReady.
				if (!isChapReady)
					exec("javascript:RD.setChapNew('" + bodyHtml + "');");
			}
		});
	}

	private boolean isChapReady = false;
	private boolean isReady = false;

	public boolean isLoadEnd() {
		return isChapReady;
	}

	/**
	 * Retries every 100 ms until onPageFinished sets isReady, with no limit on attempts.
	 */
	protected void exec(final String trigger) {
		if (isReady)
			ToolsUtil.loadJavaScript(this, trigger);
		else {
			Runnable delayrunnable;
			delayrunnable = new Runnable() {
				@Override
				public void run() {
					exec(trigger);
				}
			};
			this.postDelayed(delayrunnable, 100);
		}
	}

	/**
	 * Polls like exec but waits for isChapReady, so scripts run only once the chapter content is
	 * in place.
	 */
	protected void execReady(final String trigger) {
		if (isChapReady)
			ToolsUtil.loadJavaScript(this, trigger);
		else {
			Runnable delayrunnable;
			delayrunnable = new Runnable() {

				@Override
				public void run() {
					execReady(trigger);
				}
			};
			this.postDelayed(delayrunnable, 100);
		}
	}

	/**
	 * 页面加载完成后初始化封面或章节
	 */
	public class ReaderViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isReady = true;
			int[] pixels = ToolsUtil.getScreenPixels(getContext());
			// A negative index loads the cover; otherwise the chapter is initialized with the
			// screen width and height in pixels.
			if(index<0)
				exec("javascript:RD.initCover('" + pixels[0] + "','" + pixels[1] + "');");
			else
				exec("javascript:RD.initChap('" + pixels[0] + "','" + pixels[1] + "','" + 0 + "');");
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.e("跳转检测", url);
			// Returning true stops every navigation inside the page from loading; the URL is only
			// logged.
			return true;
		}
	}

	public class JavaBridgeController {
		public static final String INTERFACE_NAME = "do_question";
		private EpubPreviewItem web;

		public JavaBridgeController(EpubPreviewItem web) {
			this.web = web;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void logHeight(String index, String h) {
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void logger(String tag, String msg) {
			Logger.e(tag, msg);
		}

		@JavascriptInterface
		public void setChapEndNew() {
			// Bridge methods run off the UI thread; gotoPercent hands the scroll back through
			// postDelayed.
			isChapReady = true;
			if (viewListener != null)
				viewListener.onChapEnd(index);
			gotoPercent(percent);
		}

		@JavascriptInterface
		public void displayImage(String src) {
			if (viewListener != null)
				viewListener.displayImage(index, src);
		}

		@JavascriptInterface
		public void checkVideoPoster(String cover) {
		}

		@JavascriptInterface
		public void imageClick(final String src) {
			if (viewListener != null)
				viewListener.imageClick(src);
		}

		@JavascriptInterface
		public void audioClick(final String src, final String audio_id, final String audio_type,
				final String script_file, final String script_title) {
			if (viewListener != null)
				viewListener.audioClick(index, src, audio_id, audio_type, script_file, script_title);
		}

		@JavascriptInterface
		public void videoClick(final String video_src, final String video_id, final String video_type,
				final String script_file, final String script_title) {
			if (viewListener != null)
				viewListener.videoClick(index, video_src, video_id, video_type, script_file, script_title);
		}

		@JavascriptInterface
		public void hrefClick(String href) {
		}
	}

	public void setReadViewListener(ReadViewListener listener) {
		viewListener = listener;
		// Setting a listener also sets the page background color.
		setBackgroundColor(EpubReaderOnlineSubChapter.bgColor_f2f2f2);
	}

	public interface ReadViewListener {
		public void startFling(int index, float vx, float vy);

		public void stopFling(int index);

		public void scrollOut(int index, float x, float y);

		public void currentChapChange(int index);

		public void onChapEnd(int index);

		public void onOverScrolled(int index, int scrollX, int scrollY, boolean clampedX, boolean clampedY);

		public void displayImage(int index, String src);

		public void imageClick(String url);

		public void audioClick(int index, String src, String audio_id, String audio_type, String script_file,
				String script_title);

		public void videoClick(int index, String video_src, String video_id, String video_type, String script_file,
				String script_title);
	}

	private GestureDetector mGestureDetector;

	public void replaceImageUrl(String oldUrl, String newUrl) {
		// Waits for isChapReady so the replacement targets images of the loaded chapter.
		execReady("javascript:RD.replaceImageUrl('" + oldUrl + "','" + newUrl + "');");
	}

	public void showWebVideo() {
		exec("javascript:RD.showWebVideo();");
	}

	public void showWebAudio() {
		exec("javascript:RD.showWebAudio();");
	}

	private android.view.GestureDetector.SimpleOnGestureListener mGestureListener = new android.view.GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Ignores velocityX and the sign of velocityY. Direction comes from the raw finger
				// travel and magnitude is 10 plus the square root of the speed, e.g. an upward
				// 2500 px/s swipe gives -60. Exceptions from the report are printed and the fling
				// is still consumed.
				float vy = e2.getRawY() - e1.getRawY() > 0 ? (float) (10 + Math.sqrt(Math.abs(velocityY)))
						: (float) (-10 - Math.sqrt(Math.abs(velocityY)));
				viewListener.startFling(index, 0, vy);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			super.onLongPress(event);
			int x = DensityUtil.px2dip(getContext(), event.getX());
			int y = DensityUtil.px2dip(getContext(), event.getY());
			// Long-press coordinates are converted from pixels to dip before being passed to the
			// page.
			execReady("javascript:RD.onLongClickNew('" + x + "','" + y + "');");
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// While stopScroll is set, scroll gestures are consumed without moving the content.
			if (!stopScroll)
				return super.onScroll(e1, e2, distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return super.onSingleTapUp(event);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}
	};

	private OnTouchListener mTouchListener = new OnTouchListener() {
		private float lastX, lastY;
		private long timedown;

		public boolean onTouch(View v, MotionEvent event) {
			int eventaction = event.getAction();
			switch (eventaction) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates do not shift when the view's margins change during a
				// drag.
				lastX = event.getRawX();
				lastY = event.getRawY();
				if (viewListener != null)
					viewListener.stopFling(index);
				break;
			case MotionEvent.ACTION_MOVE:
				float _movex = event.getRawX() - lastX;
				float _movey = event.getRawY() - lastY;
				// Small moves accumulate: the anchor resets only once either axis passes 10 px,
				// and the delta reported is measured from that anchor.
				if (Math.abs(_movex) > 10 || Math.abs(_movey) > 10) {
					lastX = event.getRawX();
					lastY = event.getRawY();
					// A stopped view hands every drag to the listener. An active one does so only
					// when pulled down at the top or up at the bottom, e.g. _movey 15 with scrollY
					// 0.
					if (stopScroll && viewListener != null)
						viewListener.scrollOut(index, _movex, _movey);
					else if (viewListener != null
							&& ((_movey > 0 && getScrollY() <= 0) || (_movey < 0 && isScrollBottom()))) {
						viewListener.scrollOut(index, _movex, _movey);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Every action ends up in the gesture detector; down and move reach it after their
				// break.
				return mGestureDetector.onTouchEvent(event);
			}
			return mGestureDetector.onTouchEvent(event);
		}
	};
}
