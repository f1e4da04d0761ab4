/*
 * Declares a unit of work, run through execute, plus a callback that receives a task number.
 */
package com.alrovia.service;

public interface ITask {

	public void execute();
	public void onTaskNumChanged(int task_num);
	
}
