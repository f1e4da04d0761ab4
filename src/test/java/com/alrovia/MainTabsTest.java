package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.observer.MyContentProvider;
import com.alrovia.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The start as a new user meets it: the launcher goes through the agreement to MainActivity
 * (skipping the follow-class prompt), and each of the five tabs shows its content from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class MainTabsTest {

	@Test
	public void startReachesMainActivityAndEachTabShowsItsContent() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher launcher = new Launcher();
		launcher.open(Launcher.launcherIntent(), 20000);
		assertTrue(launcher.click("同意", 20000));
		// the follow-class prompt and the start pop-up ad (AppAdActivity) open in either order
		for (String close : new String[] { "跳过", "×", "跳过" }) {
			launcher.click(close, 5000);
		}
		MainActivity main = (MainActivity) launcher.current();
		ViewPager pager = (ViewPager) main.findViewById(R.id.theme_main_viewpager);

		assertTrue(texts(page(main, 0)).contains("推荐"));
		assertTrue(texts(page(main, 0)).stream().anyMatch(t -> t.startsWith("[电子书]") || t.startsWith("[题库]")));

		launcher.click("圈子", 5000);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(texts(page(main, 1)).contains("考研"));

		launcher.click("题库", 5000);
		assertEquals(2, pager.getCurrentItem());
		WebView tiku = (WebView) page(main, 2).findViewById(R.id.web_view);
		assertEquals("https://wx.learnsite.example/yiduiyi/index.html", shadowOf(tiku).getLastLoadedUrl());

		launcher.click("发现", 5000);
		assertEquals(3, pager.getCurrentItem());
		WebView discover = (WebView) page(main, 3).findViewById(R.id.web_view);
		assertTrue(shadowOf(discover).getLastLoadedUrl().startsWith("https://learnsite.example/faxian"));

		launcher.click("我的", 5000);
		assertEquals(4, pager.getCurrentItem());
		assertTrue(texts(page(main, 4)).contains("优惠券中心"));
	}

	@Test
	public void theDiscoverPageNamesTheUserSignedInLast() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher launcher = new Launcher();
		launcher.open(Launcher.launcherIntent(), 20000);
		assertTrue(launcher.click("同意", 20000));
		for (String close : new String[] { "跳过", "×", "跳过" }) {
			launcher.click(close, 5000);
		}
		MainActivity main = (MainActivity) launcher.current();
		launcher.click("发现", 5000);
		WebView discover = (WebView) page(main, 3).findViewById(R.id.web_view);
		// the user changes twice, as a sign-in and then another account's sign-in tell the page
		for (String user : new String[] { "50001", "50002" }) {
			SharedUtil.setFriendId(main, user);
			main.getContentResolver().notifyChange(MyContentProvider.getUri("sc_new_download"), null);
			StorePath.waitFor(() -> discover.getSettings().getUserAgentString().contains("userID:" + user + ";"));
		}
		String agent = discover.getSettings().getUserAgentString();
		assertEquals(agent.indexOf("userID:"), agent.indexOf("userID:50002;"));
		assertEquals(agent.indexOf(";shengcaidianzishu_android_"), agent.lastIndexOf(";shengcaidianzishu_android_"));
	}

	private static View page(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.theme_main_viewpager);
		Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, index);
		return f.getView();
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof android.widget.TextView) {
			out.add(String.valueOf(((android.widget.TextView) v).getText()).trim());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
