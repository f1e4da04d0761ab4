package com.alrovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.tk.DoTiKu1Activity;
import com.alrovia.tk.TKDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rows of the 题库 tab's page (a bank) and of the discover page (a new book) open the product's
 * page through the page interface the tabs add (do_question.openProduct, JavaBridgeCommon), called
 * with the row's arguments as the page's tap does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ProductRowsTest {

	private Launcher launcher;

	@Before
	public void device() throws Exception {
		StubServer.start();
		new URL("http://127.0.0.1/__stub__/reset").openStream().close();
		Launcher.grantPermissions();
		launcher = new Launcher();
	}

	@Test
	public void aBankOfTheBankTabOpensItsPageAndItsPapers() throws Exception {
		Activity login = launcher.open(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.alrovia.LoginActivity"), 5000);
		((EditText) login.findViewById(R.id.userlogin_username)).setText("tkexam21");
		((EditText) login.findViewById(R.id.userlogin_password)).setText("tkpaper21");
		login.findViewById(R.id.userlogin_login).performClick();
		launcher.follow(2000);
		tapRow("题库", 2, "考研政治题库");
		assertTrue(launcher.current() instanceof TKDetailActivity);
		assertTrue(launcher.click("立即做题", 3000));
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !launcher.texts().contains("模拟考试")) {
			launcher.follow(200);
		}
		assertTrue(launcher.current() instanceof DoTiKu1Activity);
		assertTrue(launcher.texts().contains("2023年考研政治真题（选择题）"));
	}

	@Test
	public void aNewBookOfTheDiscoverPageOpensItsPage() throws Exception {
		tapRow("发现", 3, "[电子书] 考研政治核心考点");
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end && !launcher.texts().contains("内容简介")) {
			launcher.follow(200);
		}
		assertTrue(launcher.current() instanceof BookInfoActivity);
		assertTrue(launcher.texts().contains("[电子书]考研政治核心考点"));
	}

	/** Opens the main screen, goes to the tab and calls the page interface as the row's tap does. */
	private void tapRow(String tab, int index, String row) throws Exception {
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 3000);
		for (String close : new String[] { "跳过", "×", "跳过" }) { // the follow-class prompt and the start ad, either order
			launcher.click(close, 1500);
		}
		MainActivity main = (MainActivity) launcher.current();
		assertTrue(launcher.click(tab, 1500));
		ViewPager pager = (ViewPager) main.findViewById(R.id.theme_main_viewpager);
		WebView page = (WebView) ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView().findViewById(R.id.web_view);
		String html;
		try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), "UTF-8").replace("&#x27;", "'");
		}
		Matcher tap = Pattern.compile("onclick=\"do_question\\.openProduct\\('([^']*)', '([^']*)', '([^']*)'\\)\"><?[^<>]*>?"
				+ Pattern.quote(row) + "<").matcher(html);
		assertTrue(tap.find());
		((JavaBridgeCommon) shadowOf(page).getJavascriptInterface("do_question")).openProduct(tap.group(1), tap.group(2), tap.group(3));
		launcher.follow(2000);
	}
}
