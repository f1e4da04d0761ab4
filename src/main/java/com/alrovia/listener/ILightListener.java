/*
 * Callback interface through which an int light value change is reported.
 */
package com.alrovia.listener;

/**	
* @ClassName: ILightListener
*/
public interface ILightListener {
	public void lightChanged(int light);
}
