package org.zenlavia.Bundle;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alrovia.SCApplication;

/** The installer's checks of a plug-in file against what the framework already holds. */
@RunWith(RobolectricTestRunner.class)
public class InstallBundlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private InstallBundler installer;
	private BundleContext context;

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication();
		context = SCApplication.frame.getSystemBundleContext();
		installer = new InstallBundler(context);
	}

	@Test
	public void versionsDecideBetweenInstallUpdateAndRefusal() throws Exception {
		assertEquals(InstallBundler.INSTALLED, install(jar("com.test.rules", "1.0.0")));
		assertEquals(InstallBundler.SAME_VERSION, install(jar("com.test.rules", "1.0.0")));
		assertEquals(InstallBundler.LATER_VERSION_INSTALLED, install(jar("com.test.rules", "0.9.0")));
		assertEquals(InstallBundler.UPDATED, install(jar("com.test.rules", "1.1.0")));
		Bundle installed = null;
		for (Bundle b : context.getBundles()) {
			if ("com.test.rules".equals(b.getSymbolicName())) {
				installed = b;
			}
		}
		assertEquals("1.1.0", installed.getVersion().toString());
	}

	@Test
	public void filesThatAreNoPlugInAreRefused() throws Exception {
		assertEquals(InstallBundler.NO_SYMBOLIC_NAME, install(jar(null, "1.0.0")));
		assertEquals(InstallBundler.VERSION_FORMAT_WRONG, install(jar("com.test.badversion", "one")));
		File text = folder.newFile("plain.txt");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not a plug-in".getBytes("UTF-8"));
		out.close();
		assertEquals(InstallBundler.FAILED, install(text));
	}

	private int install(File file) {
		final int[] status = { -1 };
		InstallInfo info = new InstallInfo();
		info.setApkFilePath(file.getPath());
		installer.installBundleFile(info, new InstallCallback() {
			@Override
			public void callback(int s, Bundle bundle) {
				status[0] = s;
			}
		});
		return status[0];
	}

	private File jar(String symbolicName, String version) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		if (symbolicName != null) {
			mf.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName);
		}
		mf.getMainAttributes().putValue("Bundle-Version", version);
		File f = folder.newFile();
		new JarOutputStream(new FileOutputStream(f), mf).close();
		return f;
	}
}
