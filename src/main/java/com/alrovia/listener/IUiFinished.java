package com.alrovia.listener;

/**
 * Told when a view that builds itself in the background has finished.
 */
public interface IUiFinished {
	void finished();
}
