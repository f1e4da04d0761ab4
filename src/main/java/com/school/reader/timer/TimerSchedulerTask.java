/*
 * Runnable that executes an ITask a set number of times, or without limit, and removes itself from
 * the TimerScheduler singleton when done or cancelled.
 */
package com.school.reader.timer;

import com.school.reader.interfacer.ITask;

public class TimerSchedulerTask implements Runnable{

	private int count = 0;
	private ITask iTask;
	private int index = 1;

	/**
	 * 
	 * @param task
	 * @param count 如果count小于零，则一直运行任务
	 */
	public TimerSchedulerTask(ITask task,int count) {
		this.count = count;
		this.iTask = task;
		this.index = 1;
	}

	public void run() {
		if(count == 0 ){
			TimerScheduler.getInstance().removeTimerTask(this);
		}else if(count > 0){
			iTask.execute();
			index++;
			// With count 2, the second pass raises index to 3 and the task is removed after two
			// executions.
			if(count < index){
				TimerScheduler.getInstance().removeTimerTask(this);
			}
		}else{
			iTask.execute();
		}	
		
	}
	
	public boolean cancelTask(){
		if(TimerScheduler.getInstance().isTimerTaskRunning(this)){
			TimerScheduler.getInstance().removeTimerTask(this);
			return true;
		}
		return false;
	}

}
