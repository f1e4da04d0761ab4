package com.sc.tk.download.loader;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the offline banks of the download provider; each change is posted to the handler,
 * which reads the list again on its own thread.
 */
public class TikuObserver extends ContentObserver {

	private final Handler handler;

	public TikuObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		handler.sendEmptyMessage(0);
	}
}
