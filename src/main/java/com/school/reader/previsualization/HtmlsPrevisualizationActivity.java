/*
 * Shows a full-screen preview with a cover image over an HtmlReader view, taking the cover path
 * and the list of HTML paths from the launching intent. All touches on the cover go to one gesture
 * detector. A fling or tap toward earlier content only warns, once, that the first page is
 * reached. A fling or tap toward later content hides the cover, but only after the reader reports
 * the current chapter ready. The activity registers itself as the reader's listener and asks the
 * reader to open the HTML files each time it resumes.
 */
package com.school.reader.previsualization;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.school.reader.interfacer.ReaderListener;
import com.school.reader.settings.RenderSettings.PageTransition;
import com.alrovia.R;
import com.alrovia.bookeditor.BitmapUtil;
import com.alrovia.util.DialogUtil;
import com.alrovia.util.ToolsUtil;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class HtmlsPrevisualizationActivity extends Activity implements ReaderListener { 
	private Activity mContext;

	private ImageView iv_cover;
	private HtmlReader htmlreader;
	
	ArrayList<String> mHtmls = new ArrayList<String>();
	
	/*
	 * Gestures
	 */
	private GestureDetector _gestureDetector;
	private boolean mPageLeftHasTouched;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or the platform throws; the
		// fullscreen flag added above hides the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		setContentView(R.layout.activity_htmlsprevisualization);
		
		htmlreader = (HtmlReader)findViewById(R.id.htmlreader);
		
		initgestureDetector(mContext); 

		View topView = findViewById(R.id.top_view);
		((TextView) topView.findViewById(R.id.top_title)).setText("预览");
		
		ToolsUtil.exDo(this, topView, new OnClickListener() {
			@Override
			public void onClick(View v) {
				HtmlsPrevisualizationActivity.this.finish();
			}
		});
		
		TextView top_right = (TextView)topView.findViewById(R.id.top_right);
		top_right.setTextColor(mContext.getResources().getColor(R.color.green_txt));
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		iv_cover = (ImageView)findViewById(R.id.iv_cover);
		iv_cover.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the down event, which the framework requires before it
				// delivers the move and up events the detector needs to recognise flings and
				// confirmed taps.
				_gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		Bitmap loadedImage = BitmapUtil.getImage(getIntent().getStringExtra("coverImage"));
		
		iv_cover.setImageBitmap(loadedImage);
		
		// Replaces the empty list from the field initializer, and is null when the intent carries
		// no "HtmlsList" extra.
		mHtmls = getIntent().getStringArrayListExtra("HtmlsList");
		htmlreader.setReaderListener(this);
	}
	
	private void initgestureDetector(Context context) {
		_gestureDetector = new GestureDetector(context, this.mGestureListener);
	}
	
	/**
	 * Minimum drag in pixels for a fling to count, used for the x axis and for the y axis in the
	 * Scroll case.
	 */
	final int DECISION_FLING_HORIZONTAL = 100;
	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Slide and Curl read the horizontal drag and Scroll reads the vertical one; any other
			// transition ignores flings but still consumes them.
			if (htmlreader.getmReaderSettings().transitionType == PageTransition.Slide
					|| htmlreader.getmReaderSettings().transitionType == PageTransition.Curl) {
				final float x1 = e1.getX();
				final float x2 = e2.getX();
				// The cast applies to the difference before the integer division, which truncates
				// toward zero. A drag of 250 px gives 2 (toward earlier content), -250 gives -2
				// (toward later content), and anything from -99 to 99 gives 0 and does nothing.
				final int decision = (int) (x2 - x1) / DECISION_FLING_HORIZONTAL;
				if (decision > 0) {
					switchFinish();
				} else if (decision < 0) {
					// Uncovering waits until the reader's current chapter is loaded; until then
					// only a loading toast appears and the cover stays.
					if (htmlreader.isChapterReady(htmlreader.getCurrentChapterIndex())) {
						showCover(false);
					} else {
						DialogUtil.showToast(mContext, "稍等，系统正在加载页面...");
					}
				}
			} else if (htmlreader.getmReaderSettings().transitionType == PageTransition.Scroll) {
				final float y1 = e1.getY();
				final float y2 = e2.getY();
				final int decision = (int) (y2 - y1) / DECISION_FLING_HORIZONTAL;
				if (decision > 0) {
					switchFinish();
				} else if (decision < 0) {
					if (htmlreader.isChapterReady(htmlreader.getCurrentChapterIndex())) {
						showCover(false);
					} else {
						DialogUtil.showToast(mContext, "稍等，系统正在加载页面...");
					}
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Previous-page areas are tested first, so a point inside both kinds of area counts as
			// a previous-page tap; a tap outside every area is still consumed.
			Rect[] mNextPageArea = htmlreader.getmNextPageArea();
			Rect[] mPreviousPageArea = htmlreader.getmPreviousPageArea();
			int xPos = (int)e.getX();
			int yPos = (int)e.getY();
	
			for (int i = 0; i < mPreviousPageArea.length; i++)
				if (mPreviousPageArea[i].contains(xPos, yPos)) {
					switchFinish();
					return true;
				}
			
			for (int i = 0; i < mNextPageArea.length; i++)
				if (mNextPageArea[i].contains(xPos, yPos)) {
					if (htmlreader.isChapterReady(htmlreader.getCurrentChapterIndex())) {
						showCover(false);
					} else {
						DialogUtil.showToast(mContext, "稍等，系统正在加载页面...");
					}
					return true;
				}
			
			return true;
		}
	};

	/**
	 * Posts to the UI thread so callers on other threads can change the cover's visibility;
	 * showing the cover again also re-arms the first-page toast.
	 */
	void showCover(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					iv_cover.setVisibility(View.VISIBLE);
					mPageLeftHasTouched = false;
				} else {
					iv_cover.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Shows the first-page toast only once until showCover(true) clears the flag, so repeated
	 * backward gestures do not stack toasts.
	 */
	private void switchFinish() {
		if (!mPageLeftHasTouched) {
			Toast.makeText(mContext, R.string.already_arrived_first_page, Toast.LENGTH_SHORT).show();
			mPageLeftHasTouched = true;
		}
	}
	
	
	@Override
	public void onBookReady() {
	}

	@Override
	public void onBookError(String msg) {
		// The message argument is not displayed; the user sees only a fixed error toast.
		DialogUtil.showToast(this, "悲剧，预览发生了比较严重的错误.");
	}

	@Override
	public void onPaginationStarting() {
		
	}

	@Override
	public void onPaginationProgressChanged(int progress) {
	}

	@Override
	public void onPaginationReady() {
	}
	
	@Override
	public void onPagiContentingReady() {
		
	}
	
	@Override
	public void onPaginationCursoryReady() {
	}
	
	@Override
	public void onChapterLoading(int chapterIndex) {
	}

	@Override
	public void onChapterReady(int chapterIndex) {
	}

	@Override
	public void onCurrentPageChanged(int chapterIndex, int pageIndex, int pageCount) {
	}
	
	@Override
	public void onPageChanged() {
	}

	@Override
	public void onPageNavigationFinish(int chapterIndex, int pageIndex) {

	}

	@Override
	public void onThemeApplied() {

	}

	@Override
	public void onShowToolbar() {

	}


	public ArrayList<String> getmHtmls() {
		return mHtmls;
	}

	public void setmHtmls(ArrayList<String> mHtmls) {
		this.mHtmls = mHtmls;
	}

	@Override
	protected void onResume() {
		// openHtmls runs on every resume, the first one after onCreate included, rather than once.
		if(htmlreader != null){
			htmlreader.openHtmls();
		}
		super.onResume();
	}
}
