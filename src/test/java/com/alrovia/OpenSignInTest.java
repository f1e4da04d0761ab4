package com.alrovia;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in with WeChat (the share SDK's stand-in authorises its own WeChat account): an account
 * bound to no one goes on to bind a phone number with the code sent to it and signs its user in;
 * once bound, the same sign-in signs him in at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class OpenSignInTest {

	@Test
	public void aNewWeChatAccountBindsANumberAndABoundOneSignsIn() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		Launcher launcher = new Launcher();
		MainActivity main = StorePath.mainTab(launcher, "我的");
		launcher.tap(main.findViewById(R.id.rl_user_top), 5000);
		((CheckBox) launcher.find(R.id.cb_select_agree)).setChecked(true);
		launcher.tap(launcher.find(R.id.iv_weixin), 15000);
		assertTrue(launcher.current() instanceof OterRegisterActivity);
		assertTrue(launcher.texts().contains("微信用户"));
		((EditText) launcher.find(R.id.ed_text)).setText("13800000001");
		launcher.tap(launcher.find(R.id.otherlogin_register), 15000);
		assertTrue(launcher.current() instanceof OtherBindAccount);
		launcher.tap(launcher.find(R.id.tv_get_code), 15000);
		StorePath.waitFor(() -> "短信验证码已发送到您的手机13800000001".equals(ShadowToast.getTextOfLatestToast()));
		String code = new JSONObject(StorePath.read("/__stub__/sms?mobile=13800000001")).getString("code");
		((EditText) launcher.find(R.id.ed_new_code)).setText(code);
		launcher.tap(launcher.find(R.id.sure), 15000);
		StorePath.waitFor(() -> "50001".equals(SharedUtil.getFriendId(RuntimeEnvironment.getApplication())));

		StorePath.signIn("", "", "", "");
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), OneKeyRegisterActivity.class), 15000);
		((CheckBox) launcher.find(R.id.cb_select_agree)).setChecked(true);
		launcher.tap(launcher.find(R.id.iv_weixin), 15000);
		StorePath.waitFor(() -> "50001".equals(SharedUtil.getFriendId(RuntimeEnvironment.getApplication())));
		assertTrue("已登录，欢迎回来！".equals(ShadowToast.getTextOfLatestToast()));
		StorePath.read("/__stub__/reset");
	}
}
