/*
 * Thread base class whose volatile isStop flag is set by stopDownLoad.
 */
package com.sc.tk.download.loader;

public class BaseThread extends Thread {

	public volatile boolean isStop = false;

	public void stopDownLoad() {
		isStop = true;
	}
}
