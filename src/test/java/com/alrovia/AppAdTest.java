package com.alrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alrovia.bean.AdsBean;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start pop-up ad: when the server has an ad for the APPWindow position, the main screen opens
 * it over itself with the ad's picture; its close button goes back to the main screen. An ad's page
 * (AdWebActivity, AdWebFragment) shows the ad's content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AppAdTest {

	@Test
	public void startShowsTheWindowAdAndItCloses() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Launcher launcher = new Launcher();
		launcher.open(Launcher.launcherIntent(), 20000);
		assertTrue(launcher.click("同意", 20000));
		launcher.click("跳过", 5000); // the follow-class prompt, when it came up over the ad

		AppAdActivity ad = (AppAdActivity) launcher.current();
		AdsBean bean = (AdsBean) ad.getIntent().getSerializableExtra("bean");
		assertEquals("https://app.learnsite.example/upload/ad/window-1_600x800.jpg", bean.getImgUrl());
		ImageView picture = (ImageView) ad.findViewById(R.id.iv_ad_png);
		assertNotNull(picture.getDrawable());
		assertEquals(picture.getLayoutParams().width * 800 / 600, picture.getLayoutParams().height, 1);

		assertTrue(launcher.click("×", 5000));
		assertTrue(launcher.current() instanceof MainActivity || launcher.current() instanceof FollowClassActivity);
	}

	@Test
	public void adPageShowsTheAdsContent() {
		AdsBean bean = new AdsBean();
		bean.setTitle("考研专题");
		bean.setImgUrl("https://app.learnsite.example/upload/ad/special-1.png");
		bean.setContent("<p>真题选择题逐题解析，考前一个月每天一套。</p>");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AdWebFragment fragment = new AdWebFragment(bean);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		WebView page = (WebView) fragment.getView().findViewById(R.id.web_view);
		assertEquals(bean.getContent(), shadowOf(page).getLastLoadDataWithBaseURL().data);

		AdWebActivity ad = Robolectric.buildActivity(AdWebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AdWebActivity.class).putExtra("title", bean.getTitle()).putExtra("url", bean.getImgUrl())
				.putExtra("mWebData", bean.getContent())).setup().get();
		page = (WebView) ad.findViewById(R.id.web_view);
		assertEquals(bean.getContent(), shadowOf(page).getLastLoadDataWithBaseURL().data);
	}
}
