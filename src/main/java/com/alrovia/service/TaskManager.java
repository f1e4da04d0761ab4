package com.alrovia.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A small pool of WorkThreads over a FIFO queue of ITasks. Threads are started as tasks arrive, up
 * to the maximum; an idle thread waits in waitThread() until a task is added or the pool closes.
 * Each queued task hears the queue length through onTaskNumChanged whenever it changes.
 */
public class TaskManager implements Runnable {

	/** How long an idle thread waits before it checks again. */
	private static final long IDLE_WAIT = 30 * 1000;

	private final LinkedList<ITask> mTasks = new LinkedList<ITask>();
	private final ArrayList<WorkThread> mThreads = new ArrayList<WorkThread>();
	private final int mMinThreads;
	private final int mMaxThreads;
	private int mRunning;
	private int mOrder;
	private boolean mClosed;

	/**
	 * @param minThreads threads kept alive while idle
	 * @param maxThreads most tasks run at once
	 */
	public TaskManager(int minThreads, int maxThreads) {
		mMinThreads = Math.max(0, minThreads);
		mMaxThreads = Math.max(1, maxThreads);
	}

	public TaskManager(Context context, int minThreads, int maxThreads) {
		this(minThreads, maxThreads);
	}

	/**
	 * Queues a task; starts a thread when all running threads are busy and the maximum is not
	 * reached. Tasks added after closePool are dropped.
	 */
	public void addTask(ITask task) {
		synchronized (this) {
			if (mClosed || task == null) {
				return;
			}
			mTasks.addLast(task);
			notifyTaskNum();
			if (mThreads.size() - mRunning < mTasks.size() && mThreads.size() < mMaxThreads) {
				WorkThread thread = new WorkThread(this, ++mOrder);
				mThreads.add(thread);
				thread.start();
			}
			notifyAll();
		}
	}

	/**
	 * The next task. Throws IllegalStateException once the pool is closed or the calling thread
	 * has retired, and NullPointerException while the queue is empty, as WorkThread expects.
	 */
	public synchronized ITask getTask() {
		if (mClosed || !mThreads.contains(Thread.currentThread())) {
			throw new IllegalStateException("pool closed");
		}
		if (mTasks.isEmpty()) {
			throw new NullPointerException("no task");
		}
		ITask task = mTasks.removeFirst();
		notifyTaskNum();
		return task;
	}

	/**
	 * Called by an idle thread: waits for a task or the end of the pool; a thread beyond the
	 * minimum that found none retires (its next getTask ends it).
	 */
	public synchronized void waitThread() {
		if (mClosed || !mTasks.isEmpty()) {
			return;
		}
		try {
			wait(IDLE_WAIT);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (mTasks.isEmpty() && mThreads.size() > mMinThreads) {
			mThreads.remove(Thread.currentThread());
		}
	}

	public synchronized void taskStart() {
		mRunning++;
	}

	public synchronized void taskFinish() {
		mRunning--;
	}

	/**
	 * True when the calling thread should leave: the pool is closed, or there are more threads
	 * than tasks left to run.
	 */
	public synchronized boolean isThreadFinish() {
		if (mClosed || mThreads.size() > mMaxThreads) {
			mThreads.remove(Thread.currentThread());
			return true;
		}
		return false;
	}

	/**
	 * Closes the pool: queued tasks are dropped; running tasks finish. With wait true the call
	 * returns once the running tasks have ended.
	 */
	public void closePool(boolean wait) {
		ArrayList<WorkThread> threads;
		synchronized (this) {
			mClosed = true;
			mTasks.clear();
			threads = new ArrayList<WorkThread>(mThreads);
			notifyAll();
		}
		if (wait) {
			for (WorkThread t : threads) {
				if (t != Thread.currentThread()) {
					try {
						t.join();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
			}
		}
	}

	/**
	 * A task records hashCode() of its manager when it starts; true here means that manager has
	 * since been replaced (cleared and created again), so the task's results are stale.
	 */
	public boolean codeChange(int code) {
		return hashCode() != code;
	}

	private void notifyTaskNum() {
		int num = mTasks.size();
		for (ITask t : new ArrayList<ITask>(mTasks)) {
			t.onTaskNumChanged(num);
		}
	}

	/** Threads are given this manager as their target; their own run() does the work. */
	@Override
	public void run() {
	}
}
