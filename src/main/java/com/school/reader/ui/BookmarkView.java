package com.school.reader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bookmark ribbon in the corner of a reader page. A tap toggles it and tells the listener
 * (byUser = true); the reader sets it without a tap when it finds a bookmark on the page shown.
 */
public class BookmarkView extends View {

	public interface BookmarkViewListener {
		void onBookMarkStatusChanged(boolean status, boolean byUser);
	}

	private boolean mMarked = false;
	private BookmarkViewListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookmarkView(Context context) {
		super(context);
		mPaint.setColor(0xffcc0000);
	}

	public void setListener(BookmarkViewListener listener) {
		mListener = listener;
	}

	public boolean isMarked() {
		return mMarked;
	}

	public void changeBookMarkStatus(boolean status, boolean byUser) {
		mMarked = status;
		invalidate();
		if (mListener != null) {
			mListener.onBookMarkStatusChanged(status, byUser);
		}
	}

	/** A tap on the ribbon adds or removes the bookmark of the page. */
	public void onSingleTapConfirmed(MotionEvent e) {
		changeBookMarkStatus(!mMarked, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mMarked) {
			return;
		}
		int w = getWidth(), h = getHeight();
		Path ribbon = new Path();
		ribbon.moveTo(0, 0);
		ribbon.lineTo(w, 0);
		ribbon.lineTo(w, h);
		ribbon.lineTo(w / 2f, h * 0.75f);
		ribbon.lineTo(0, h);
		ribbon.close();
		canvas.drawPath(ribbon, mPaint);
	}
}
