package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sign-in from the "我的" tab as a new user meets it: the header opens the sign-in page, the
 * password page hands its result back to it, and it goes back to the main screen, which comes
 * forward (one main screen) on the "我的" tab with the signed-in user's line (a VIP's end date).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MineSignInTest {

	@Test
	public void signInFromMineLandsBackOnMineSignedIn() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(Launcher.launcherIntent(), 20000);
		launcher.click("同意", 20000);
		// the follow-class prompt and the start pop-up ad (AppAdActivity) open in either order
		for (String close : new String[] { "跳过", "×", "跳过" }) {
			launcher.click(close, 5000);
		}
		MainActivity main = (MainActivity) launcher.current();
		launcher.click("我的", 5000);
		launcher.find(R.id.rl_user_top).performClick();
		launcher.follow(5000);
		((EditText) launcher.find(R.id.ed_text)).setText("13900000002");
		launcher.find(R.id.cb_select_agree).performClick();
		assertTrue(launcher.click("下一步", 15000));
		((EditText) launcher.find(R.id.ed_text)).setText("study2024");
		launcher.find(R.id.userlogin_config).performClick();
		launcher.follow(15000);

		assertSame(main, launcher.current());
		assertEquals(4, ((ViewPager) main.findViewById(R.id.theme_main_viewpager)).getCurrentItem());
		// 考研人 is a VIP of the server's data (GetUserInfo): the header shows when it ends
		assertTrue(launcher.texts().contains("2030-12-31到期"));
	}
}
