/*
 * Stand-in for the PageFlip library's page (an OpenGL page-curl library that no registry serves),
 * moved by the project into this package. It keeps the page's size and its two pictures (the page
 * shown and the page being turned to); nothing is drawn with OpenGL here.
 */
package com.school.reader.pagecurl;

import android.graphics.Bitmap;

public class Page {
	private final float mWidth;
	private final float mHeight;
	private Bitmap mFirst;
	private Bitmap mSecond;

	Page(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public float width() {
		return mWidth;
	}

	public float height() {
		return mHeight;
	}

	public boolean isFirstTextureSet() {
		return mFirst != null;
	}

	public boolean isSecondTextureSet() {
		return mSecond != null;
	}

	public void setFirstTexture(Bitmap b) {
		mFirst = b == null ? null : b.copy(b.getConfig(), false);
	}

	public void setSecondTexture(Bitmap b) {
		mSecond = b == null ? null : b.copy(b.getConfig(), false);
	}

	public void setFirstTextureWithSecond() {
		mFirst = mSecond;
		mSecond = null;
	}

	public void setSecondTextureWithFirst() {
		mSecond = mFirst;
		mFirst = null;
	}
}
