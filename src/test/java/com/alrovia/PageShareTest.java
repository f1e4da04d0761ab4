package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alrovia.bean.ModeBean;
import com.alrovia.hudong.BottomShareActivity;
import com.alrovia.hudong.ImagePreviewActivity;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * An article page's share and picture, through the page interface: the share the page hands over
 * on loading (webShare) is what the ⋯ menu's 分享 shares; 分享给好友 (webShareNow) and the
 * promotion page's poster (webShareBillNow) open the share sheets at once; a tapped picture
 * (onPressImg) opens the picture preview, a held one (longPressImg) the save and share dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PageShareTest {

	private static final String ARTICLE = "https://www.learnsite.example/news/1.html";
	private static final String PICTURE = "https://www.learnsite.example/upload/news/1.jpg";

	private static JavaBridgeCommon articlePage(Launcher launcher) throws Exception {
		StubServer.start();
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class).putExtra("url", ARTICLE)
				.putExtra("title", ""), 2000);
		return (JavaBridgeCommon) shadowOf((WebView) launcher.current().findViewById(R.id.web_view)).getJavascriptInterface("do_question");
	}

	@Test
	public void theMenuSharesThePagesShare() throws Exception {
		Launcher launcher = new Launcher();
		JavaBridgeCommon page = articlePage(launcher);
		page.webShare("2025年考研报名时间公布", "报名于10月15日开始", PICTURE, ARTICLE);
		launcher.find(R.id.iv_top_right).performClick();
		launcher.follow(500);
		assertTrue(launcher.click("分享", 3000));
		assertTrue(launcher.current() instanceof BottomShareActivity);
		ModeBean shared = (ModeBean) launcher.current().getIntent().getSerializableExtra("shareBean");
		assertEquals("2025年考研报名时间公布", shared.getModeTitle());
		assertEquals(ARTICLE, shared.getModeUrl());
	}

	@Test
	public void sharesOpenAtOnce() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).webShareNow("会计从业考试改革说明", "解读", PICTURE, ARTICLE);
		Intent share = shadowOf(page).getNextStartedActivity();
		assertEquals(BottomShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(ARTICLE, ((ModeBean) share.getSerializableExtra("shareBean")).getModeUrl());

		new JavaBridgeCommon(page).webShareBillNow("林晓邀请你一起学习", "一起学习", "", ARTICLE,
				"https://wx.learnsite.example/tuiguang/bill/50001.png", "4.50");
		Intent bill = shadowOf(page).getNextStartedActivity();
		assertEquals(FenxiaoShareWebActivity.class.getName(), bill.getComponent().getClassName());
		assertEquals(4.5, bill.getDoubleExtra("fenXiaoInch", 0), 0.001);
		Launcher launcher = new Launcher();
		launcher.open(bill, 2000);
		assertTrue(launcher.texts().contains("分享（朋友注册并购买后可赚4.50元）"));
	}

	@Test
	public void aPictureIsPreviewedOrHeld() throws Exception {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		new JavaBridgeCommon(page).onPressImg(PICTURE);
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		Launcher launcher = new Launcher();
		launcher.open(preview, 2000);
		assertTrue(launcher.texts().contains("1/1"));
		assertEquals(PICTURE, ((ArrayList<?>) preview.getSerializableExtra("list")).get(0));

		Launcher web = new Launcher();
		articlePage(web).longPressImg(PICTURE);
		web.follow(1000);
		assertTrue(web.texts().contains("保存图片"));
		assertTrue(web.texts().contains("分享图片"));
	}
}
