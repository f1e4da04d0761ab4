/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: an RGB colour.
 */
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	public ZLColor(int r, int g, int b) {
		Red = (short) (r & 0xFF);
		Green = (short) (g & 0xFF);
		Blue = (short) (b & 0xFF);
	}

	public ZLColor(int intValue) {
		this((intValue >> 16) & 0xFF, (intValue >> 8) & 0xFF, intValue & 0xFF);
	}

	public int intValue() {
		return (Red << 16) + (Green << 8) + Blue;
	}
}
