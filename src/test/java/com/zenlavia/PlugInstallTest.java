package com.zenlavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alrovia.R;
import com.alrovia.SCApplication;
import com.alrovia.hudong.ZenlaViaDownloadDialog;
import com.alrovia.testing.StubServer;
import com.alrovia.util.ToolsUtil;

/**
 * The plug-in dialog the app opens before it uses a plug-in: it checks the server's plug-in list
 * against the installed plug-ins, downloads the plug-in and installs it. A plug-in file that
 * passes the installer's checks ends installed; one that fails them (it names no plug-in) is
 * not installed and the dialog asks to try again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlugInstallTest {

	private Activity activity;

	@Before
	public void setUp() {
		StubServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void installsAPlugInThatPassesTheChecks() throws Exception {
		upload("Good plug-in", "com.test.plug.good", "1.2.0", jar("com.test.plug.good", "1.2.0"));
		final boolean[] complete = new boolean[1];
		ZenlaViaDownloadDialog dialog = open("com.test.plug.good", complete);

		waitFor(complete, dialog);

		assertEquals("1.2.0", ToolsUtil.checkInstallVersion("com.test.plug.good",
				SCApplication.frame.getSystemBundleContext().getBundles()));
	}

	@Test
	public void refusesAPlugInThatFailsTheChecks() throws Exception {
		upload("Bad plug-in", "com.test.plug.bad", "1.0.0", jar(null, "1.0.0"));
		final boolean[] complete = new boolean[1];
		ZenlaViaDownloadDialog dialog = open("com.test.plug.bad", complete);

		waitFor(complete, dialog);

		assertFalse(complete[0]);
		assertEquals("加载失败，请重试", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		assertFalse(ToolsUtil.checkInstall("com.test.plug.bad", SCApplication.frame.getSystemBundleContext().getBundles()));
	}

	/** Opens the dialog the way the discovery screen does, and confirms it where it asks. */
	private ZenlaViaDownloadDialog open(String packageName, final boolean[] complete) {
		ZenlaViaDownloadDialog dialog = new ZenlaViaDownloadDialog(activity, R.style.DataDialog, "测试插件", packageName,
				new ZenlaViaDownloadDialog.InstallCompleteListener() {
					@Override
					public void onClick(View v) {
						complete[0] = true;
					}
				});
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		View confirm = dialog.findViewById(R.id.ll_cancer_sure);
		if (confirm.getVisibility() == View.VISIBLE) {
			dialog.findViewById(R.id.tv_sure_data).performClick();
		}
		return dialog;
	}

	/** Waits until the install completed or the dialog shows that it failed. */
	private static void waitFor(boolean[] complete, ZenlaViaDownloadDialog dialog) throws Exception {
		TextView message = (TextView) dialog.findViewById(R.id.tv_message);
		long end = System.currentTimeMillis() + 20000;
		while (!complete[0] && !"加载失败，请重试".equals(message.getText().toString())
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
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

	/** Offers the plug-in file on the stand-in server (stubs/server/plugins.py). */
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
}
