/*
 * Callback interface with two methods, each receiving an Integer colour.
 */
package org.geometerplus.android.view;

public interface OnColorPickerSelectedListener {
	public void colorSelected(Integer color);
	public void colorSelecting(Integer color);
}
