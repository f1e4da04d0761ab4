package com.alrovia.listener;

/**
 * Lets a scrolling page hide and show its host's top bar.
 */
public interface ScrollBackListener {
	void hideTop();

	void showTop();
}
