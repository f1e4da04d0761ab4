package com.artifex.mupdfdemo;

import android.content.Context;

/**
 * The PDF reader's page view: a {@link ReaderView} of the book's pages on the reader's background
 * colour, starting at the page the reader was last at.
 */
public class MuPDFReaderView extends ReaderView {

	public MuPDFReaderView(Context context, int backgroundColor, boolean isSlide, int startPage) {
		super(context, isSlide, startPage);
		setBackgroundColor(backgroundColor);
	}
}
