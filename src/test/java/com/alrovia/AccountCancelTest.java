package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.ToolsUtil;
import com.alrovia.util.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 账号服务 → 注销账号: the agreement page opens, its form asks for the account to be closed, and the
 * account stays usable: a later sign-in's check (ToolsUtil.checkAccountCancel) tells the user it
 * was asked for; the page takes the request back. The page runs its script here (its form).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AccountCancelTest {

	@After
	public void pagesOff() {
		ShadowPageWebView.on = false;
	}

	@Test
	public void cancellationIsAskedForAndTakenBack() throws Exception {
		StubServer.start();
		StorePath.signIn("50003", "1003", "70003", "c0a8e1f4-0003-4b7e-9d10-5e2a1c3b0003");
		ShadowPageWebView.on = true;
		Launcher launcher = new Launcher();
		AccountServerActivity services = (AccountServerActivity) launcher.open(
				new Intent(RuntimeEnvironment.getApplication(), AccountServerActivity.class), 15000);
		assertTrue(launcher.click("注销账号", 15000));
		assertEquals(URL.Cancellation, launcher.current().getIntent().getStringExtra("url"));
		assertTrue(launcher.click("同意协议并申请注销", 15000));
		StorePath.waitFor(() -> launcher.texts().contains("撤销申请"));

		ToolsUtil.checkAccountCancel(services); // as each sign-in checks
		StorePath.waitFor(() -> "该账号已申请注销".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(launcher.click("撤销申请", 15000));
		StorePath.waitFor(() -> launcher.texts().contains("同意协议并申请注销"));
	}
}
