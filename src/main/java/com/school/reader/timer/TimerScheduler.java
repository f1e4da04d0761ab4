package com.school.reader.timer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One shared timer that runs {@link TimerSchedulerTask}s after a delay and then at a fixed period
 * (in milliseconds) on a background thread, until they remove themselves or the timer is stopped.
 */
public class TimerScheduler {

	private static TimerScheduler instance;

	private ScheduledExecutorService executor;
	private final Map<Runnable, ScheduledFuture<?>> tasks = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

	public static synchronized TimerScheduler getInstance() {
		if (instance == null) {
			instance = new TimerScheduler();
		}
		return instance;
	}

	/** Schedules the task; a task that is already scheduled is scheduled anew. */
	public synchronized void addTimerTask(Runnable task, long delay, long period) {
		removeTimerTask(task);
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		tasks.put(task, executor.scheduleAtFixedRate(task, delay, period, TimeUnit.MILLISECONDS));
	}

	public void removeTimerTask(Runnable task) {
		ScheduledFuture<?> future = tasks.remove(task);
		if (future != null) {
			future.cancel(false);
		}
	}

	public boolean isTimerTaskRunning(Runnable task) {
		return tasks.containsKey(task);
	}

	/** Cancels every task and ends the timer thread; the next addTimerTask starts a new one. */
	public synchronized void stopTimer() {
		for (ScheduledFuture<?> future : tasks.values()) {
			future.cancel(false);
		}
		tasks.clear();
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
}
