package com.alrovia.listener;

/**
 * Told about a shake (see util.SensorAcceUtils): it has started, it was long enough, or it failed.
 */
public interface IShakeListener {
	void onShakePrepare();

	void onShakeComplete();

	void onShakeFailed();
}
