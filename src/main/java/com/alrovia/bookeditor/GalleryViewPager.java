package com.alrovia.bookeditor;

import android.content.Context;
import android.util.AttributeSet;

import com.alrovia.view.BounceBackViewPager;

/**
 * A pager shown as a gallery: the current page takes the given share of the pager's width and
 * the neighbouring pages show at its sides.
 */
public class GalleryViewPager extends BounceBackViewPager {

	/** Share of the width that one page takes; 1 shows no neighbours. */
	private float scale = 1f;

	public GalleryViewPager(Context context) {
		super(context);
		setClipToPadding(false);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipToPadding(false);
	}

	public void setScale(float scale) {
		if (scale <= 0 || scale > 1) {
			return;
		}
		this.scale = scale;
		applyScale(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyScale(w);
	}

	private void applyScale(int width) {
		if (width <= 0) {
			return;
		}
		int side = (int) ((1 - scale) * width / 2);
		setPadding(side, getPaddingTop(), side, getPaddingBottom());
	}
}
