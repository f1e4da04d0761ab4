package com.school.reader.marker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Text selection for a reader page shown in a WebView. The page's selection script
 * (android.selection) reports through the "TextSelection" JavaScript interface; each report is
 * handed to the {@link SelectionListener} on the UI thread. The two drag handles mark the start and
 * end of the selection and anchor the selection popup.
 */
public class TextSelectionSupport {

	public interface SelectionListener {
		void startSelection();

		void selectionChanged(String text);

		void endSelection();

		void startDrag();

		void endDrag();

		void onDragDone();

		void onHandlesDrawn();

		void onSingleTouch(int start, int end);

		void notifyRangeCoords(int left, int top, int bottom, int right, int fontSize);

		void noteClicked(int id);

		void onImageCallback(String src);

		void onVideoCallback(String src, String left, String top, String right, String bottom);

		void onAudioCallback(String src, String left, String top, String right, String bottom);

		void saveSelection(int start, int end, int startVerseNumber, int endVerseNumber, String text, int fontSize);

		void checkDownLoad(String id, String src);

		void bookmarkThisPage(String content);

		void didFindFirstAndLastWordsOfPage(int startID, int endID);

		void getDocumentSize(int documentWidth, int documentHeight);
	}

	public static final String JS_INTERFACE = "TextSelection";

	private final Activity mActivity;
	private final WebView mWebView;
	private final ImageView mStartHandle;
	private final ImageView mEndHandle;
	private SelectionListener mSelectionListener;
	private boolean mInSelectionMode = false;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private TextSelectionSupport(Activity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
		mStartHandle = new ImageView(activity);
		mEndHandle = new ImageView(activity);
		mStartHandle.setVisibility(View.GONE);
		mEndHandle.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, JS_INTERFACE);
	}

	public static TextSelectionSupport support(Activity activity, WebView webView) {
		return new TextSelectionSupport(activity, webView);
	}

	public void setSelectionListener(SelectionListener listener) {
		mSelectionListener = listener;
	}

	/** Touches on the selection handles go to this listener too. */
	public void setOnTouchListener(View.OnTouchListener listener) {
		mStartHandle.setOnTouchListener(listener);
		mEndHandle.setOnTouchListener(listener);
	}

	public View getStartSelectionHandle() {
		return mStartHandle;
	}

	public View getEndSelectionHandle() {
		return mEndHandle;
	}

	/** A long press starts selection mode at the pressed word. */
	public void onLongClick(WebView view) {
		mInSelectionMode = true;
		attachHandles();
		view.loadUrl("javascript:android.selection.longTouch();");
		if (mSelectionListener != null) {
			mSelectionListener.startSelection();
		}
	}

	public void endSelectionMode() {
		if (!mInSelectionMode) {
			return;
		}
		mInSelectionMode = false;
		mStartHandle.setVisibility(View.GONE);
		mEndHandle.setVisibility(View.GONE);
		mWebView.loadUrl("javascript:android.selection.clearSelection();");
		if (mSelectionListener != null) {
			mSelectionListener.endSelection();
		}
	}

	private void attachHandles() {
		if (mStartHandle.getParent() == null && mWebView.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			parent.addView(mStartHandle, new ViewGroup.LayoutParams(1, 1));
			parent.addView(mEndHandle, new ViewGroup.LayoutParams(1, 1));
		}
	}

	private void onUi(Runnable r) {
		mActivity.runOnUiThread(r);
	}

	// ---- calls from the page script ----

	@JavascriptInterface
	public void jsSelectionChanged(final String text, final int startX, final int startY, final int endX, final int endY) {
		onUi(new Runnable() {
			@Override
			public void run() {
				mStartHandle.setX(startX);
				mStartHandle.setY(startY);
				mEndHandle.setX(endX);
				mEndHandle.setY(endY);
				mStartHandle.setVisibility(View.VISIBLE);
				mEndHandle.setVisibility(View.VISIBLE);
				if (mSelectionListener != null) {
					mSelectionListener.selectionChanged(text);
					mSelectionListener.onHandlesDrawn();
				}
			}
		});
	}

	@JavascriptInterface
	public void jsStartDrag() {
		onUi(new Runnable() {
			@Override
			public void run() {
				if (mSelectionListener != null)
					mSelectionListener.startDrag();
			}
		});
	}

	@JavascriptInterface
	public void jsEndDrag() {
		onUi(new Runnable() {
			@Override
			public void run() {
				if (mSelectionListener != null) {
					mSelectionListener.endDrag();
					mSelectionListener.onDragDone();
				}
			}
		});
	}

	@JavascriptInterface
	public void jsSingleTouch(final int start, final int end) {
		onUi(new Runnable() {
			@Override
			public void run() {
				if (mSelectionListener != null)
					mSelectionListener.onSingleTouch(start, end);
			}
		});
	}

	@JavascriptInterface
	public void jsRangeCoords(final int left, final int top, final int bottom, final int right, final int fontSize) {
		onUi(new Runnable() {
			@Override
			public void run() {
				if (mSelectionListener != null)
					mSelectionListener.notifyRangeCoords(left, top, bottom, right, fontSize);
			}
		});
	}

	@JavascriptInterface
	public void jsNoteClicked(final int id) {
		if (mSelectionListener != null)
			mSelectionListener.noteClicked(id);
	}

	@JavascriptInterface
	public void jsImage(String src) {
		if (mSelectionListener != null)
			mSelectionListener.onImageCallback(src);
	}

	@JavascriptInterface
	public void jsVideo(String src, String left, String top, String right, String bottom) {
		if (mSelectionListener != null)
			mSelectionListener.onVideoCallback(src, left, top, right, bottom);
	}

	@JavascriptInterface
	public void jsAudio(String src, String left, String top, String right, String bottom) {
		if (mSelectionListener != null)
			mSelectionListener.onAudioCallback(src, left, top, right, bottom);
	}

	@JavascriptInterface
	public void jsSaveSelection(int start, int end, int startVerseNumber, int endVerseNumber, String text, int fontSize) {
		if (mSelectionListener != null)
			mSelectionListener.saveSelection(start, end, startVerseNumber, endVerseNumber, text, fontSize);
	}

	@JavascriptInterface
	public void jsCheckDownLoad(String id, String src) {
		if (mSelectionListener != null)
			mSelectionListener.checkDownLoad(id, src);
	}

	@JavascriptInterface
	public void jsBookmarkThisPage(String content) {
		if (mSelectionListener != null)
			mSelectionListener.bookmarkThisPage(content);
	}

	@JavascriptInterface
	public void jsFirstAndLastWordsOfPage(int startID, int endID) {
		if (mSelectionListener != null)
			mSelectionListener.didFindFirstAndLastWordsOfPage(startID, endID);
	}

	@JavascriptInterface
	public void jsDocumentSize(int documentWidth, int documentHeight) {
		if (mSelectionListener != null)
			mSelectionListener.getDocumentSize(documentWidth, documentHeight);
	}
}
