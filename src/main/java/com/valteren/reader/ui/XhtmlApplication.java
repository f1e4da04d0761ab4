package com.valteren.reader.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's application object: it keeps the popup panels by id (at most one shown at a time)
 * and runs timer tasks on the main thread.
 */
public abstract class XhtmlApplication {

	/** Runs an action, on the caller's thread when the work is short. */
	public interface SynchronousExecutor {
		void execute(Runnable runnable, Runnable postAction);
	}

	private final Map<String, PopupPanel> myPopups = new HashMap<String, PopupPanel>();
	private PopupPanel myActivePopup;
	private final Handler myTimerHandler = new Handler(Looper.getMainLooper());
	private final Map<Runnable, Runnable> myTimerTasks = new HashMap<Runnable, Runnable>();

	void addPopup(PopupPanel popup) {
		myPopups.put(popup.getId(), popup);
	}

	public final PopupPanel getPopupById(String id) {
		return myPopups.get(id);
	}

	public final PopupPanel getActivePopup() {
		return myActivePopup;
	}

	public final void showPopup(String id) {
		hideActivePopup();
		myActivePopup = myPopups.get(id);
		if (myActivePopup != null) {
			myActivePopup.show_();
		}
	}

	public final void hideActivePopup() {
		if (myActivePopup != null) {
			myActivePopup.hide_();
			myActivePopup = null;
		}
	}

	/** Runs the task every periodMilliseconds (first after one period) until removed. */
	public final synchronized void addTimerTask(final Runnable runnable, final int periodMilliseconds) {
		removeTimerTask(runnable);
		Runnable repeat = new Runnable() {
			public void run() {
				runnable.run();
				synchronized (XhtmlApplication.this) {
					if (myTimerTasks.get(runnable) == this) {
						myTimerHandler.postDelayed(this, periodMilliseconds);
					}
				}
			}
		};
		myTimerTasks.put(runnable, repeat);
		myTimerHandler.postDelayed(repeat, periodMilliseconds);
	}

	public final synchronized void removeTimerTask(Runnable runnable) {
		Runnable repeat = myTimerTasks.remove(runnable);
		if (repeat != null) {
			myTimerHandler.removeCallbacks(repeat);
		}
	}

	/** Stops every timer task (when the reader closes). */
	public final synchronized void removeAllTimerTasks() {
		for (Runnable repeat : myTimerTasks.values()) {
			myTimerHandler.removeCallbacks(repeat);
		}
		myTimerTasks.clear();
	}
}
