package com.school.reader.pagecurl;

import android.graphics.Bitmap;

/**
 * The picture of one page for the page-turn view: the front side, the back side (seen while the
 * page is turned over) and a colour laid over each side.
 */
public class FlipAnimationPage {
	public static final int SIDE_FRONT = 1;
	public static final int SIDE_BACK = 2;
	public static final int SIDE_BOTH = 3;

	private Bitmap mFront;
	private Bitmap mBack;
	private int mColorFront = 0;
	private int mColorBack = 0;

	public void setTexture(Bitmap texture, int side) {
		if ((side & SIDE_FRONT) != 0) {
			mFront = texture;
		}
		if ((side & SIDE_BACK) != 0) {
			mBack = texture;
		}
	}

	public void setColor(int color, int side) {
		if ((side & SIDE_FRONT) != 0) {
			mColorFront = color;
		}
		if ((side & SIDE_BACK) != 0) {
			mColorBack = color;
		}
	}

	Bitmap getTexture(int side) {
		return side == SIDE_BACK ? mBack : mFront;
	}

	int getColor(int side) {
		return side == SIDE_BACK ? mColorBack : mColorFront;
	}
}
