package com.alrovia.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Sets up the host's device ({@link Launcher#device()}) for every Robolectric run, tests, start
 * command and sweep alike. Registered in META-INF/services.
 */
public class Device implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		Launcher.device();
	}
}
