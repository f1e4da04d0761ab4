package com.alrovia;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Changing the password as 设置's "修改密码" opens it for a signed-in user: a wrong old password is
 * refused with the server's message, the right one changes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PasswordChangeTest {

	@Test
	public void wrongOldPasswordIsRefusedTheRightOneChangesIt() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50002", "1002", "70002", "c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002");
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("设置", 15000));
		assertTrue(launcher.click("修改密码", 5000));
		PasswordActivity page = (PasswordActivity) launcher.current();
		EditText oldPwd = (EditText) page.findViewById(R.id.rl_old_password).findViewById(R.id.ed_text);
		EditText newPwd = (EditText) page.findViewById(R.id.rl_new_password).findViewById(R.id.ed_text);

		oldPwd.setText("notmine2024");
		newPwd.setText("changed2025");
		page.findViewById(R.id.sure).performClick();
		StorePath.waitFor(() -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

		oldPwd.setText("study2024");
		page.findViewById(R.id.sure).performClick();
		StorePath.waitFor(() -> "密码修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertTrue(page.isFinishing());
		StorePath.read("/__stub__/reset");
	}
}
