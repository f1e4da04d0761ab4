/*
 * Callback with one method that receives an int light value.
 */
package com.valteren.reader.extra;

public interface ILightListener {
	public void lightChanged(int light);
}
