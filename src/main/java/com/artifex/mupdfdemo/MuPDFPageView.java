package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One page of the PDF reader: the page's picture drawn by the core to fit the reader, with the
 * page's media and note overlay on top of it.
 */
public class MuPDFPageView extends FrameLayout {
	private final MuPDFCore mCore;
	private final Point mParentSize;
	private final ImageView mEntire;
	private int mPageNumber = -1;
	private ViewGroup mOverlay;
	private AsyncTask<Void, Void, Bitmap> mDrawTask;

	public MuPDFPageView(Context context, MuPDFCore core, Point parentSize) {
		super(context);
		mCore = core;
		mParentSize = parentSize;
		mEntire = new ImageView(context);
		mEntire.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mEntire, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public int getPage() {
		return mPageNumber;
	}

	/** The picture shown, or null while the page is still being drawn. */
	public Bitmap getBitmap() {
		return mEntire.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				? ((android.graphics.drawable.BitmapDrawable) mEntire.getDrawable()).getBitmap() : null;
	}

	/** Shows an empty page while the size of page {@code page} is not known yet. */
	public void blank(int page) {
		cancelDraw();
		mPageNumber = page;
		mEntire.setImageBitmap(null);
		setOverlay(null);
	}

	/** Shows page {@code page} of size {@code size} (in points) with its overlay. */
	public void setPage(final int page, PointF size, ViewGroup overlay) {
		cancelDraw();
		mPageNumber = page;
		setOverlay(overlay);
		int width = mParentSize.x > 0 ? mParentSize.x : (int) size.x;
		int height = mParentSize.y > 0 ? mParentSize.y : (int) size.y;
		float scale = Math.min(width / size.x, height / size.y);
		final int w = Math.max(1, (int) (size.x * scale));
		final int h = Math.max(1, (int) (size.y * scale));
		mDrawTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... v) {
				return mCore.drawPage(page, w, h, 0, 0, w, h, mCore.new Cookie());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (mPageNumber == page) {
					mEntire.setImageBitmap(bitmap);
				}
			}
		};
		mDrawTask.execute();
	}

	private void setOverlay(ViewGroup overlay) {
		if (mOverlay == overlay) {
			return;
		}
		if (mOverlay != null) {
			removeView(mOverlay);
		}
		mOverlay = overlay;
		if (overlay != null) {
			if (overlay.getParent() instanceof ViewGroup) {
				((ViewGroup) overlay.getParent()).removeView(overlay);
			}
			addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	private void cancelDraw() {
		if (mDrawTask != null) {
			mDrawTask.cancel(true);
			mDrawTask = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		cancelDraw();
		super.onDetachedFromWindow();
	}
}
