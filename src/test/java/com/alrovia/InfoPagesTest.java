package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The about and help pages that 设置 opens (the app's links end in a space, which a browser drops), a book's tip page with the tips it was given,
 * and the home tab's news row, whose 更多 opens the news list with each item's reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class InfoPagesTest {

	@Test
	public void aboutAndHelpPagesOpenFromTheSettings() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "我的");
		assertTrue(launcher.click("设置", 15000));
		SettingActivity settings = (SettingActivity) launcher.current();
		assertTrue(launcher.click("关于我们", 5000));
		assertEquals("https://learnsite.example/6BE3A8", shadowOf((WebView) launcher.current().findViewById(R.id.web_view)).getLastLoadedUrl().trim());
		launcher.current().finish();
		assertTrue(launcher.current() == settings && launcher.click("帮助中心", 5000));
		assertEquals("https://learnsite.example/78CDBE", shadowOf((WebView) launcher.current().findViewById(R.id.web_view)).getLastLoadedUrl().trim());
	}

	@Test
	public void tipPageListsTheTipsOfTheBook() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), TipActivity.class)
				.putExtra("author", "302").putExtra("bookId", "2001").putExtra("plat", 1), 15000);
		StorePath.waitFor(() -> launcher.texts().contains("（已有2人打赏）"));
		assertTrue(launcher.texts().contains("陈静"));
		assertTrue(launcher.texts().contains("打赏2.0元"));
		assertTrue(launcher.texts().contains("打赏5.0元"));
	}

	@Test
	public void theHomeNewsRowOpensTheNewsList() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		StorePath.mainTab(launcher, "首页");
		StorePath.waitFor(() -> launcher.seek(R.id.tv_news_more) != null);
		assertTrue(launcher.texts().contains("2025年考研报名时间公布"));
		launcher.tap(launcher.seek(R.id.tv_news_more), 15000);
		assertTrue(launcher.current() instanceof examNewsListActivity);
		StorePath.waitFor(() -> launcher.texts().contains("阅读量：342"));
		assertTrue(launcher.texts().containsAll(java.util.List.of("2025年考研报名时间公布", "阅读量：1286", "会计从业考试改革说明")));
	}
}
