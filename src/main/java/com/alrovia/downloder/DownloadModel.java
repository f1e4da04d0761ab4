package com.alrovia.downloder;

/**
 * One running download of FileDownloader: the listener that hears about it and whether it is
 * paused.
 */
public class DownloadModel {

	private DownloadListener listener;
	private boolean pause;

	public DownloadModel(DownloadListener listener, boolean pause) {
		this.listener = listener;
		this.pause = pause;
	}

	public DownloadListener getListener() {
		return listener;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public boolean isPause() {
		return pause;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}
}
