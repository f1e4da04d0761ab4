package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrovia.bean.NCEEntity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Lists of the store: the balance's details (我的余额 → 明细, the page the page configuration
 * names), a book's comments under the tabs of its comments page, and search results filtered by
 * a price range that holds a free book or by a type (视频).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class StoreListsTest {

	@Test
	public void balanceDetailsListTheAccountsRecords() throws Exception {
		StubServer.start();
		StorePath.read("/__stub__/reset");
		StorePath.signIn("50001", "1001", "70001", "c0a8e1f4-0001-4b7e-9d10-5e2a1c3b0001");
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), ReCharge.class).putExtra("yue", 25.5), 15000);
		assertTrue(launcher.click("明细", 15000));
		assertTrue(launcher.current() instanceof UserWebActivity);
		String url = launcher.current().getIntent().getStringExtra("url");
		assertEquals("https://wx.learnsite.example/account/records.html?userId=50001", url);
		String page;
		try (java.io.InputStream in = new java.net.URL(url).openStream()) { // the page the view loads
			page = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(page.contains("购买《经济学原理笔记》 <b>-¥9.90</b>"));
		assertTrue(page.contains("打赏《考研政治核心考点》 <b>-¥5.00</b>"));
		Activity screen = launcher.current();
		WebView web = (WebView) screen.findViewById(R.id.web_view);
		String next = url.replace("records.html?", "records.html?page=2&"); // a link of the page's own site
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/help.html"));
		assertEquals(next, shadowOf(web).getLastLoadedUrl()); // not loaded in the view with the app's bridge
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://www.example.com/help.html"), browser.getData());
	}

	@Test
	public void commentsAreListedUnderTheTabs() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		NCEEntity book = new NCEEntity(); // as the book page's 查看全部评论 opens the list
		book.productID = 2001;
		book.productPlat = 1;
		book.productName = "考研政治核心考点";
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), ProductNoteCommentErrorActivity.class)
				.putExtra("isEbook", true).putExtra("isAll", true).putExtra("type", 1).putExtra("bean", book), 15000);
		StorePath.waitFor(() -> launcher.texts().contains("考点梳理得很清楚，适合冲刺。"));
		assertTrue(launcher.texts().contains("第二章讲得透彻。"));
		assertTrue(launcher.click("纠错(0)", 5000)); // none of them a correction
		StorePath.waitFor(() -> !launcher.texts().contains("第二章讲得透彻。"));
		assertTrue(launcher.click("评论(2)", 5000));
		StorePath.waitFor(() -> launcher.texts().contains("第二章讲得透彻。"));
	}

	@Test
	public void aFreeBookPassesThePriceFilter() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SearchNewActivity.class), 15000);
		((EditText) launcher.find(R.id.edt_search)).setText("考研");
		launcher.follow(1000);
		launcher.find(R.id.img_search).performClick();
		StorePath.waitFor(() -> launcher.texts().contains("电子书 考研英语阅读精讲"));
		launcher.find(R.id.tv_filter).performClick();
		launcher.follow(5000);
		((EditText) launcher.find(R.id.ed_price_min)).setText("0");
		((EditText) launcher.find(R.id.ed_price_max)).setText("5");
		assertTrue(launcher.click("确定", 5000));
		assertTrue(launcher.current() instanceof SearchNewActivity);
		StorePath.waitFor(() -> launcher.texts().contains("电子书 考研英语阅读精讲"));
		assertTrue(launcher.texts().stream().noneMatch(t -> t.contains("考研政治核心考点")));
	}

	@Test
	public void aVideoCoursePassesTheTypeFilter() throws Exception {
		StubServer.start();
		Launcher launcher = new Launcher();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), SearchNewActivity.class), 15000);
		((EditText) launcher.find(R.id.edt_search)).setText("四级");
		launcher.follow(1000);
		launcher.find(R.id.img_search).performClick();
		StorePath.waitFor(() -> launcher.texts().contains("电子书 四级英语短文精读"));
		launcher.find(R.id.tv_filter).performClick();
		launcher.follow(5000);
		assertTrue(launcher.click("视频", 5000));
		assertTrue(launcher.click("确定", 5000));
		StorePath.waitFor(() -> launcher.texts().contains("视频 四级词汇视频课"));
		assertTrue(launcher.texts().stream().noneMatch(t -> t.contains("四级英语短文精读")));
	}
}
