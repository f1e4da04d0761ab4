package org.zenlavia.app;

/**
 * The application's own properties that the framework reads when it starts (for example
 * "Proxy_Activity", the activity class that hosts plug-in activities).
 */
public interface PropertyInstance {

	/**
	 * @param key the property's name
	 * @return its value, or null when the application does not set it
	 */
	String getProperty(String key);
}
