/*
 * Window services the application calls into: setting the title, creating keyed executors,
 * closing, error reporting, refreshing and reading the battery level.
 */
package com.valteren.reader.ui;

public interface XhtmlApplicationWindow {

	void setWindowTitle(final String title);
	XhtmlApplication.SynchronousExecutor createExecutor(final String key);
	void close();
	void processException(Exception exception);
	void showErrorMessage(String key);
	void showErrorMessage(String key, String parameter);
	void refresh();
	
	int getBatteryLevel();
}
