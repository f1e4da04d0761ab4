package com.sc.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.sc.tk.activity.MainActivity;
import com.sc.tk.download.activity.DownLoadActivity;
import com.sc.tk.more.activity.MoreActivity;
import com.sc.tk.tiku.activity.TiKuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The part's tab screen (nothing opens it in this version, so it opens by its name): it starts on
 * the bank tab's activity, and a tap on 更多 shows that tab's activity in its place, whose 注册 opens
 * the registration page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class TabsTest {

	@Test
	public void eachTabShowsItsOwnActivity() throws Exception {
		StubServer.start();
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.MainActivity"), 5000);
		TabActivity main = (TabActivity) app.current();
		assertTrue(main.getCurrentActivity() instanceof TiKuActivity);

		assertTrue(app.click("更多", 3000));
		assertTrue(main.getCurrentActivity() instanceof MoreActivity);
		assertNotNull(app.shown("检查新版本"));

		// 注册 opens the registration page, its title in its top bar
		app.tap(app.seek(com.alrovia.R.id.more_register), 3000);
		assertNotNull(app.shown("用户注册"));
	}

	@Test
	public void aConfigurationChangeMakesTheTabScreenAnew() throws Exception {
		StubServer.start();
		Launcher app = new Launcher();
		app.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.sc.tk.activity.MainActivity"), 5000);
		assertTrue(app.click("下载", 3000));
		assertTrue(app.click("更多", 3000));
		// a change of the configuration (the language, the screen size): the system makes the screen anew from its saved state
		Bundle state = new Bundle();
		app.top().pause().saveInstanceState(state).stop().destroy();
		TabActivity main = Robolectric.buildActivity(MainActivity.class, app.current().getIntent()).setup(state).get();
		assertTrue(main.getCurrentActivity() instanceof MoreActivity);
		assertNotNull(main.getCurrentActivity().findViewById(com.alrovia.R.id.more_register));
	}

	@Test
	public void backOnATabMadeAnewFromItsSavedStateAsksToLeave() throws Exception {
		StubServer.start();
		String[][] tabs = { { TiKuActivity.class.getName(), "您确认退出我的圣才题库么？" }, { DownLoadActivity.class.getName(), "您确认退出我的示例学堂么？" } };
		for (String[] tab : tabs) {
			Class<? extends Activity> cls = Class.forName(tab[0]).asSubclass(Activity.class);
			Bundle state = new Bundle();
			Robolectric.buildActivity(cls).setup().saveInstanceState(state);
			Activity anew = Robolectric.buildActivity(cls).setup(state).get();
			anew.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Dialog asked = ShadowDialog.getLatestDialog();
			assertEquals(tab[1], ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
		}
	}
}
