/*
 * Base for callbacks tied to one chapter: the constructor records the chapter index, and
 * subclasses implement the load, UI, onJsInspectFinished and image hooks.
 */
package com.school.reader.interfacer;

public abstract class ChapterLoadingListener {

	public int chapterIndex = 0;

	public ChapterLoadingListener(int index) {

		chapterIndex = index;
	}

	public abstract void onLoadStarted();

	public abstract void onLoadFinished(int pageCounts);

	public abstract void updateUI();

	public abstract void onJsInspectFinished();

	public abstract void onImageCallback(String url);

}
