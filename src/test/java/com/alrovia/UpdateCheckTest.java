package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.downloder.FileDownloader;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.MD5Util;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 设置 → 检查更新: with the server's newest release equal to the app's own version the app says it
 * is up to date; once a newer one is published it is offered, downloaded, checked against its MD5
 * and handed to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void upToDateThenANewerReleaseIsDownloadedAndInstalled() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class), 5000);
		assertTrue(launcher.click("检查更新", 10000));
		assertTrue(launcher.texts().contains("已经是最新版本了"));
		launcher.click("我知道了", 2000);

		release("code=scebook&version=6.2.0&versionCode=236&memo=新增分享二维码|修复若干问题");
		try {
			assertTrue(launcher.click("检查更新", 10000));
			assertTrue(launcher.texts().contains("新增分享二维码\n修复若干问题"));
			assertTrue(launcher.click("立即升级", 20000));
			assertTrue(launcher.current() instanceof AppUpdateActivity);
			assertTrue(launcher.texts().contains("校验完毕"));
			File apk = new File(FileDownloader.mLocalCachePath(launcher.current()) + "lfina.apk");
			assertTrue(MD5Util.checkMd5FromFile(apk, SharedUtil.getFileMd5(launcher.current())));
			assertEquals("2", SharedUtil.getAppState(launcher.current()));
			assertFalse("安装包不存在".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			release("code=scebook&version=6.2.0&withdraw=1");
		}
	}

	@Test
	public void aTwoPartReleaseAboveTheAppsVersionIsOffered() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class), 5000);
		release("code=scebook&version=7.0&versionCode=300&memo=全新界面");
		try {
			assertTrue(launcher.click("检查更新", 10000));
			assertTrue(launcher.texts().contains("全新界面"));
			assertFalse(launcher.texts().contains("已经是最新版本了"));
		} finally {
			release("code=scebook&version=7.0&withdraw=1");
		}
	}

	/** Publishes (or takes back) a release on the stand-in server (stubs/server/misc.py). */
	private static void release(String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.learnsite.example/__stub__/release").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}
}
