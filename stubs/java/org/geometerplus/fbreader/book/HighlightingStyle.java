/*
 * Stand-in for the FBReader engine (org.geometerplus.fbreader), which no registry serves: a named pair of
 * highlight colours.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class HighlightingStyle {
	public final int Id;
	private final String myName;
	private final ZLColor myBackgroundColor;
	private final ZLColor myForegroundColor;

	public HighlightingStyle(int id, String name, ZLColor background, ZLColor foreground) {
		Id = id;
		myName = name;
		myBackgroundColor = background;
		myForegroundColor = foreground;
	}

	public String getName() {
		return myName;
	}

	public ZLColor getBackgroundColor() {
		return myBackgroundColor;
	}

	public ZLColor getForegroundColor() {
		return myForegroundColor;
	}
}
