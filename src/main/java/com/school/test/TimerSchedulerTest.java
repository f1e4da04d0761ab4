/*
 * Manual screen that registers one repeating TimerScheduler task, which logs a fixed message under
 * the timer debug tag. The scheduler is stopped when the activity pauses.
 */
package com.school.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.school.reader.interfacer.ITask;
import com.school.reader.timer.TimerScheduler;
import com.school.reader.timer.TimerSchedulerTask;
import com.school.utils.DebugTagUtil;
import com.school.utils.LoggerUtil;

public class TimerSchedulerTest extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView mText = new TextView(this);
		setContentView(mText);
		TimerScheduler.getInstance().addTimerTask(new TimerSchedulerTask(new ITask() {
			
			@Override
			public void execute() {
				debug("定时器事件测试.");
			}
		}, -1), 0, 1000l);
	}

	protected void debug(String msg) {
		LoggerUtil.i(DebugTagUtil.TAG_TIMER, msg);
	}

	@Override
	protected void onPause() {
		// Stopping before super.onPause means the task stops logging as soon as the screen leaves
		// the foreground.
		TimerScheduler.getInstance().stopTimer();
		super.onPause();
	}
	
	
}
