package com.alrovia.listener;

/**
 * Told which observed content changed (see util.BaseObserver).
 */
public interface ChangeListener {
	void onChange(String uri);
}
