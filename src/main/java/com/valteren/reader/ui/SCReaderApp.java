/*
 * Binds the application object to one XhtmlViewActivity and forwards each highlight action to the
 * matching activity method, logging the highlight first. Delete has two entry points that converge
 * on booknoteModiiDelete. The constructor registers CommitTask with the inherited timer.
 * SaverThread drains a synchronized queue of Runnables in insertion order, sleeping 500 ms between
 * passes.
 */
package com.valteren.reader.ui;

import android.support.xhtml.Highlight;

import com.alrovia.util.Logger;
import com.valteren.reader.XhtmlViewActivity;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 阅读对象
 * 
 *
 */
public final class SCReaderApp extends XhtmlApplication {
	
	private XhtmlViewActivity activity;
	
	public SCReaderApp(XhtmlViewActivity baseActivity) {
		activity = baseActivity;
		addTimerTask(CommitTask, 30000);
	}

	public XhtmlViewActivity getActivity() {
		return this.activity;
	}

	public void booknoteModiiSearch(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteModiiSearch : " + highlight);
		getActivity().booknoteModiiSearch(highlight);
	}
	
	public void booknoteModiiModify(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteModiiModify : " + highlight);
		getActivity().booknoteModiiModify(highlight);
	}
	
	public void booknoteModiiJiucuo(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteModiiJiucuo : " + highlight);
		getActivity().booknoteModiiJiucuo(highlight);
	}
	
	public void booknoteModiiDelete(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteModiiDelete : " + highlight);
		getActivity().booknoteModiiDelete(highlight);
	}
	
	public void booknoteModiiFanyi(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteModiiFanyi : " + highlight);
		getActivity().booknoteModiiFanyi(highlight);
	}
	
	public void booknoteModiiDict(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteModiiDict : " + highlight);
		getActivity().booknoteModiiDict(highlight);
	}
	
	public void booknoteSearch(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteSearch : " + highlight);
		getActivity().booknoteSearch(highlight);
	}
	
	public void booknoteAddnote(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteAddnote : " + highlight);
		getActivity().booknoteAddnote(highlight);
	}
	
	public void booknoteFeedback(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteFeedback : " + highlight);
		getActivity().booknoteFeedback(highlight);
	}
	
	public void booknoteDelete(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteDelete : " + highlight);
		// Routes through booknoteModiiDelete, so this path logs twice and reaches the same
		// activity method as the modify menu's delete.
		booknoteModiiDelete(highlight);
	}
	
	public void booknoteDict(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteDict : " + highlight);
		getActivity().booknoteDict(highlight);
	}
	
	public void booknoteFanyi(Highlight highlight) {
		Logger.i("笔记测试: ", "app.booknoteFanyi : " + highlight);
		getActivity().booknoteFanyi(highlight);
	}

	private Date myJumpTimeStamp;

	private final SaverThread mySaverThread = new SaverThread();

	private class SaverThread extends Thread {
		/**
		 * Synchronized wrapper, so add() from any thread and the drain loop share the list's own
		 * lock.
		 */
		private final List<Runnable> myTasks = Collections.synchronizedList(new LinkedList<Runnable>());

		SaverThread() {
			setPriority(MIN_PRIORITY);
		}

		void add(Runnable task) {
			myTasks.add(task);
		}

		public void run() {
			while (true) {
				// The lock is held for the whole drain, including each task's run, so add() calls
				// block until the batch finishes.
				synchronized (myTasks) {
					while (!myTasks.isEmpty()) {
						// remove(0) runs tasks in the order they were added.
						final Runnable task = myTasks.remove(0);
						task.run();
					}
				}
				try {
					// A task added just after a drain waits up to 500 ms; interrupts are ignored
					// and the loop never exits.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
		}
	}
	
	private Runnable CommitTask = new Runnable() {
		public void run() {
		}
	};
}
