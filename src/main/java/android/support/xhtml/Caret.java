/*
 * Holds a caret's screen box and its position in text (index, offset and chapter offset). contains
 * hit-tests against a widened box, and equals compares only index and offset. The setCaret
 * overloads fill it provisionally, fully, or by copying another caret.
 */
package android.support.xhtml;

import android.graphics.Rect;

public class Caret {
	Caret() {}

	public int x;
	public int y;
	public int width;
	public int height;
	public String ch;
	public int index;
	public int offset;
	public int totalLength;
	public boolean isSet = false;
	public int offsetInChapter;
	Rect bounds;
	
	public boolean contains(int x, int y) {
		// Strict bounds on a widened box: for x 100 and width 10 a point needs 70 < x < 130, and
		// must lie within one height above or below y.
		boolean result = (this.x - this.width*3 < x && this.x + this.width*3 > x) && (this.y - this.height < y && this.y + this.height > y);
		return result;
	}
	
	/**
	 * An overload taking a Caret, not an override of equals(Object); coordinates are ignored, and
	 * a null argument throws NullPointerException.
	 */
	public boolean equals(Caret caret) {
		return (this.index == caret.index && this.offset == caret.offset);
	}

	/**
	 * Marks the caret as not set and uses a fixed 40 by 40 box; text fields and bounds keep their
	 * old values.
	 */
	public void setCaret(int x, int y) {
		this.x = x;
		this.y = y;
		this.width = 40;
		this.height = 40;
		this.isSet = false;
	}

    public void setCaret(int x, int y, int width, int height, String ch, int index, int offset, int totalLength, int offsetInChapter) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.ch = ch;
		this.index = index;
		this.offset = offset;
		this.totalLength = totalLength;
		// Starts half a height above y, e.g. x 10, y 100, width 8 and height 20 give Rect(10, 90,
		// 18, 120).
		this.bounds = new Rect(x, y - height/2, x + width, y + height);
		this.isSet = true;
		this.offsetInChapter = offsetInChapter;
	}

	public void setCaret(Caret caret) {
		if (caret != null) {
			this.x = caret.x;
			this.y = caret.y;
			this.width = caret.width;
			this.height = caret.height;
			this.ch = caret.ch;
			this.index = caret.index;
			this.offset = caret.offset;
			this.totalLength = caret.totalLength;
			this.offsetInChapter = caret.offsetInChapter;
			this.bounds = new Rect(caret.bounds);
			this.isSet = caret.isSet;
		}
	}
}
