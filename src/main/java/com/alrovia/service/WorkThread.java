/*
 * Worker loop that repeatedly takes a task from its TaskManager, runs execute between the
 * manager's taskStart and taskFinish calls, and stops when the pool is closed or isThreadFinish
 * returns true.
 */
package com.alrovia.service;

public class WorkThread extends Thread {

	private TaskManager mManager;
	private ITask mTask;
	
	public WorkThread(TaskManager manager, int order) {
		super(manager, "" + order);
		mManager = manager;
	}
	
	@Override
	public void run() {
		while(true) {
			
			try {
				mTask = mManager.getTask();  
			} catch(IllegalStateException e) { // 线程池关闭后抛出该异常
				break;
			} catch (NullPointerException e) { // 线程池暂时无任务,进入等待状态
				mManager.waitThread();
				continue;
			}
			
			mManager.taskStart();
			mTask.execute();
			mManager.taskFinish();
			
			if(mManager.isThreadFinish()) {
				break;
			}
		}
	}

}
