package org.zenlavia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alrovia.SCApplication;

/** The application starts the plug-in framework, whose bundle context the plug-in screens read. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkStartTest {

	@Test
	public void applicationStartsTheFramework() {
		RuntimeEnvironment.getApplication();
		assertNotNull(SCApplication.frame);
		Bundle[] bundles = SCApplication.frame.getSystemBundleContext().getBundles();
		assertEquals(Bundle.ACTIVE, bundles[0].getState());
	}
}
