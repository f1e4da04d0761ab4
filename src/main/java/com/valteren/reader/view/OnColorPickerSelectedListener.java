/*
 * Listener with two colour callbacks, each receiving the colour as an Integer.
 */
package com.valteren.reader.view;

public interface OnColorPickerSelectedListener {
	void colorSelecting(Integer color);
	void colorSelected(Integer color);
}
