package org.zenlavia.app;

/**
 * Told how an asynchronous framework start ended, instead of an exception being thrown.
 */
public interface AsyncCallBack {

	/** The framework classes were already loaded by a bundle: the app runs as a plug-in. */
	void onPluginModel();

	/** Starting the framework failed. */
	void onError(Exception e);
}
