package com.school.reader.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * This WebChromeClient also listens to MediaPlayer events for video. After a page loads, it waits
 * for WebReaderView to finish before running its script.
 */
@SuppressWarnings("deprecation")
public class VideoEnabledWebChromeClient extends WebChromeClient implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private FrameLayout videoViewContainer;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;
	private boolean isVideoFullscreen; // Indicates if the video is being played
										// in fullscreen mode with this
										// WebChromeClient

	private WebReaderView webReaderView;
	private Context context;
	private boolean pagesPending; // true while a polling chain is running

	/**
	 * Never use this constructor alone. This constructor allows this class to
	 * be defined as an inline inner class in which the user can override
	 * methods
	 */
	public VideoEnabledWebChromeClient() {

	}

	/**
	 * Builds a video enabled WebChromeClient.
	 * 
	 * @param activityNonVideoView
	 *            A View in the activity's layout that contains every other view
	 *            that should be hidden when the video goes fullscreen.
	 * @param activityVideoView
	 *            A ViewGroup in the activity's layout that will display the
	 *            video. Typically you would like this to fill the whole layout.
	 */
	public VideoEnabledWebChromeClient(
			Context context,
			WebReaderView webReaderView,
			View activityNonVideoView,
			ViewGroup activityVideoView) {
		this.context = context;
		this.webReaderView = webReaderView;

		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = null;
		this.isVideoFullscreen = false;
	}

	/**
	 * Builds a video enabled WebChromeClient.
	 * 
	 * @param activityNonVideoView
	 *            A View in the activity's layout that contains every other view
	 *            that should be hidden when the video goes fullscreen.
	 * @param activityVideoView
	 *            A ViewGroup in the activity's layout that will display the
	 *            video. Typically you would like this to fill the whole layout.
	 * @param loadingView
	 *            A View to be shown while the video is loading
	 */
	public VideoEnabledWebChromeClient(
			Context context,
			WebReaderView webReaderView,
			View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView) {
		this.context = context;
		this.webReaderView = webReaderView;

		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.isVideoFullscreen = false;
	}

	/**
	 * Indicates if the video is being displayed using this
	 * VideoEnabledWebChromeClient.
	 * 
	 * @return true = video currently displayed in fullscreen.
	 */
	public boolean isVideoFullscreen() {
		return isVideoFullscreen;
	}

	/**
	 * Sets the callback for fullscreen changes.
	 * 
	 * @param callback
	 *            A ToggledFullscreenCallback callback.
	 */
	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	/**
	 * A callback interface for fullscreen changes. Guidelines for video
	 * fullscreen: set the non video view to GONE and the video view VISIBLE
	 * when fullscreen = true; set the non video view to VISIBLE and the video
	 * view GONE when fullscreen = false.
	 */
	public interface ToggledFullscreenCallback {
		/**
		 * @param fullscreen
		 *            true when the video is shown fullscreen
		 */
		public void toggledFullscreen(boolean fullscreen);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (view instanceof FrameLayout) {
			// The page's video goes fullscreen: the reader is hidden and the video's view shown
			// in its place.
			isVideoFullscreen = true;
			videoViewContainer = (FrameLayout) view;
			videoViewCallback = callback;
			activityNonVideoView.setVisibility(View.INVISIBLE);
			activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			activityVideoView.setVisibility(View.VISIBLE);
			if (videoViewContainer.getFocusedChild() instanceof VideoView) {
				VideoView videoView = (VideoView) videoViewContainer.getFocusedChild();
				videoView.setOnPreparedListener(this);
				videoView.setOnCompletionListener(this);
				videoView.setOnErrorListener(this);
			}
			if (toggledFullscreenCallback != null) {
				toggledFullscreenCallback.toggledFullscreen(true);
			}
		}
	}

	@Override
	public void onHideCustomView() {
		if (isVideoFullscreen) {
			// Cleared first, so a call back from the WebView while it leaves fullscreen does nothing.
			isVideoFullscreen = false;
			activityVideoView.setVisibility(View.INVISIBLE);
			activityVideoView.removeView(videoViewContainer);
			activityNonVideoView.setVisibility(View.VISIBLE);
			if (videoViewCallback != null) {
				videoViewCallback.onCustomViewHidden();
			}
			videoViewContainer = null;
			videoViewCallback = null;
			if (toggledFullscreenCallback != null) {
				toggledFullscreenCallback.toggledFullscreen(false);
			}
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// The loading view is made visible each time WebView asks for it; onPrepared hides it
		// again.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		} else {
			return super.getVideoLoadingProgressView();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Finishing a video leaves fullscreen through the same path as a back press.
		onHideCustomView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false marks the error as unhandled, so MediaPlayer then calls onCompletion and
		// fullscreen is left.
		return false;
	}

	/**
	 * Leaves fullscreen video if it is shown.
	 * 
	 * @return true if the back press was handled here.
	 */
	public boolean onBackPressed() {
		if (isVideoFullscreen) {
			onHideCustomView();
			return true;
		} else {
			return false;
		}
	}

	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		
		// A report of 100 starts a busy status and a polling chain unless one is already running.
		if (newProgress == 100 && !pagesPending) {
			pagesPending = true;
			
			webReaderView.playBusyStatus("Waiting please ......",
					"onProgressChanged ::: ",
					"MyWebChromeClient :: onProgressChanged ");
			
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					calculatePages(0);
				}
			}, 200);
		}
	}

	// Polls until the page has finished loading (at most 40 retries), then runs the JS
	private void calculatePages(final int cycleCount) {
		// With a 200 ms start delay and 40 retries of 300 ms, callJs runs after at most about 200
		// + 40 × 300 = 12,200 ms even if loading never finishes.
		if (!webReaderView.loadingFinished) {
			if (cycleCount < 40) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						calculatePages(cycleCount + 1);
					}
				}, 300);
			} else {
				pagesPending = false;
				webReaderView.loadingFinished = false;
				webReaderView.callJs();
			}
		} else {
			// The flag is cleared before callJs, so the next page has to set it again before its
			// script runs without the full wait.
			pagesPending = false;
			webReaderView.loadingFinished = false;
			webReaderView.callJs();
		}
	}

}
