package com.zenlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alrovia.SCApplication;
import com.alrovia.testing.StubServer;
import com.alrovia.util.ToolsUtil;

/**
 * Checking the server's plug-ins against the installed ones, then downloading and installing one
 * the way the plug-in dialog does (ToolsUtil.installPlug): a plug-in file that passes the
 * installer's checks is installed; one that fails them (no plug-in name), or whose bytes do not
 * match the MD5 the server gave, is not.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugInstallTest {

	private Application app;

	@Before
	public void setUp() {
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void installsAPlugInThatPassesTheChecks() throws Exception {
		upload("Good plug-in", "com.test.plug.good", "1.2.0", jar("com.test.plug.good", "1.2.0"));
		PlugEntity plug = listed("com.test.plug.good");
		assertFalse(ToolsUtil.checkInstall(plug.packageName, bundles()));

		install(plug);

		assertEquals(Integer.valueOf(1), SCApplication.bundleState.get(plug.packageName));
		assertEquals("1.2.0", ToolsUtil.checkInstallVersion(plug.packageName, bundles()));
		upload("Good plug-in", "com.test.plug.good", "1.3.0", jar("com.test.plug.good", "1.3.0"));
		assertTrue(ToolsUtil.checkUpdateNew(listed("com.test.plug.good"), bundles()));
	}

	@Test
	public void refusesAPlugInThatFailsTheChecks() throws Exception {
		upload("Bad plug-in", "com.test.plug.bad", "1.0.0", jar(null, "1.0.0"));
		PlugEntity plug = listed("com.test.plug.bad");

		install(plug);

		assertEquals(Integer.valueOf(0), SCApplication.bundleState.get(plug.packageName));
		assertFalse(ToolsUtil.checkInstall(plug.packageName, bundles()));

		upload("Other plug-in", "com.test.plug.other", "1.0.0", jar("com.test.plug.other", "1.0.0"));
		PlugEntity other = listed("com.test.plug.other");
		other.md5 = "0123456789abcdef0123456789abcdef";
		install(other);
		assertEquals(Integer.valueOf(0), SCApplication.bundleState.get(other.packageName));
		assertFalse(ToolsUtil.checkInstall(other.packageName, bundles()));
	}

	/** Installs the plug-in as the plug-in dialog does, and waits until the install has ended. */
	private void install(PlugEntity plug) throws Exception {
		ToolsUtil.installPlug(app, plug, false);
		long end = System.currentTimeMillis() + 15000;
		while (Integer.valueOf(3).equals(SCApplication.bundleState.get(plug.packageName))
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static org.osgi.framework.Bundle[] bundles() {
		return SCApplication.frame.getSystemBundleContext().getBundles();
	}

	private static byte[] jar(String symbolicName, String version) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().putValue("Bundle-ManifestVersion", "2");
		if (symbolicName != null) {
			mf.getMainAttributes().putValue("Bundle-SymbolicName", symbolicName);
		}
		mf.getMainAttributes().putValue("Bundle-Version", version);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new JarOutputStream(bytes, mf).close();
		return bytes.toByteArray();
	}

	/** Offers the plug-in file on the stand-in server. */
	private static void upload(String name, String packageName, String version, byte[] file) throws Exception {
		String boundary = "----plugtest";
		HttpURLConnection c = (HttpURLConnection) new URL("http://applit.learnsite.example/__stub__/plugins").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(c.getOutputStream());
		String[][] fields = { { "name", name }, { "packageName", packageName }, { "version", version } };
		for (String[] f : fields) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1]
					+ "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jar\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(file);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	/** The plug-in as the server's plug-in list offers it. */
	private static PlugEntity listed(String packageName) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"https://applit.learnsite.example/app/AppTopic/ApkPackHandle.ashx?method=GetList").openConnection();
		InputStream in = c.getInputStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		JSONArray list = new JSONObject(text.substring(text.indexOf('{'))).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			if (packageName.equals(o.getString("_PackageName"))) {
				PlugEntity p = new PlugEntity();
				p.id = o.getInt("_Id");
				p.name = o.getString("_Name");
				p.packageName = packageName;
				p.md5 = o.getString("_MD5");
				p.version = o.getString("_Version");
				p.downloadUrl = o.getString("_DownUrl");
				return p;
			}
		}
		throw new AssertionError(packageName + " not listed");
	}
}
