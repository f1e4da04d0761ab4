package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.newBook;
import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The section page of a new book (the contents' 第一节), its page running its script: 更多 → 链接
 * and 更多 → 引用 → 引用我的作品 put a link and the maker's article and video into the section, 版式 a format
 * module, 改模板 gives the section's title a template, 预览 shows the section.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class SectionPageTest {

	private final Launcher launcher = new Launcher();
	private boolean pages;

	@Before
	public void signIn() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
		pages = ShadowPageWebView.on;
		ShadowPageWebView.on = true;
	}

	@After
	public void pagesAsBefore() {
		ShadowPageWebView.on = pages;
	}

	private void tap(int id) throws Exception {
		launcher.tap(launcher.seek(id), 3000);
	}

	/** The new book's 第一节, the caret in its text (the tool bar shows). */
	private void openSection() throws Exception {
		newBook(launcher);
		assertTrue(launcher.click("第一节", 10000));
		waitFor(() -> launcher.current() instanceof BookSectionHtmlEditorActivity);
		tap(R.id.richText);
	}

	@Test
	public void linkAndQuoteGoIntoTheSection() throws Exception {
		openSection();
		tap(R.id.iv_text_more);
		assertTrue(launcher.click("链接", 3000));
		((TextView) launcher.field(R.id.et_url)).setText("www.learnsite.example");
		((TextView) launcher.field(R.id.et_name)).setText("学苑官网");
		tap(R.id.alert_yes);
		waitFor(() -> launcher.texts().contains("学苑官网"));

		tap(R.id.iv_text_more);
		assertTrue(launcher.click("引用", 3000));
		tap(R.id.tv_add_my);
		waitFor(() -> launcher.texts().contains("政治选择题的四个常见陷阱"));
		assertTrue(launcher.click("政治选择题的四个常见陷阱", 5000));
		waitFor(() -> launcher.texts().contains("二、以偏概全"));
		assertTrue(launcher.current() instanceof BookSectionHtmlEditorActivity);
		assertTrue(launcher.texts().contains("学苑官网"));
	}

	@Test
	public void myVideoQuotedWithItsTitle() throws Exception {
		openSection();
		tap(R.id.iv_text_more);
		assertTrue(launcher.click("引用", 3000));
		tap(R.id.tv_add_my);
		assertTrue(launcher.click("视频", 5000));
		assertTrue(launcher.click("三分钟讲清矛盾的同一性", 5000));
		waitFor(() -> launcher.current() instanceof BookSectionHtmlEditorActivity
				&& launcher.texts().contains("用生活里的例子讲矛盾的同一性和斗争性。"));
		assertTrue(launcher.texts().contains("三分钟讲清矛盾的同一性"));
	}

	@Test
	public void emojiIsInserted() throws Exception {
		openSection(); // the keyboard comes up for the page, and the face panel takes its height
		tap(R.id.iv_text_emoji);
		launcher.tap(((ViewGroup) launcher.seek(R.id.gl_emoji)).getChildAt(0), 3000);
		String[] html = new String[1];
		((WebView) launcher.find(R.id.richText)).evaluateJavascript("document.body.innerHTML", v -> html[0] = v);
		assertTrue(html[0].contains("M-Art-Face"));
	}

	@Test
	public void formatModuleIsInserted() throws Exception {
		openSection();
		tap(R.id.iv_plate_mode);
		waitFor(() -> launcher.current() instanceof PlateModeActivity
				&& ((ViewGroup) launcher.current().findViewById(R.id.ll_plate_modes)).getChildCount() > 0);
		launcher.tap(((ViewGroup) launcher.current().findViewById(R.id.ll_plate_modes)).getChildAt(0), 5000);
		waitFor(() -> launcher.texts().contains("在这里写一段正文。"));
		assertTrue(launcher.current() instanceof BookSectionHtmlEditorActivity);
	}

	@Test
	public void titleTemplateAndPreview() throws Exception {
		openSection();
		assertTrue(launcher.click("改模板", 3000));
		waitFor(() -> launcher.current() instanceof SectionMubanActivity
				&& ((ViewGroup) launcher.current().findViewById(R.id.lv_section_mode)).getChildCount() > 1);
		launcher.tap(((ViewGroup) launcher.current().findViewById(R.id.lv_section_mode)).getChildAt(0), 3000);
		assertTrue(launcher.click("应用到当前章节", 5000));
		waitFor(() -> launcher.current() instanceof BookSectionHtmlEditorActivity);

		assertTrue(launcher.click("预览", 5000));
		waitFor(() -> launcher.current() instanceof PreViewHtmlActivityNew);
		String page = launcher.current().getIntent().getStringExtra("data");
		assertTrue(page.contains("M-SectionTitle-Temp1"));
		assertTrue(launcher.texts().contains("第一节"));
	}
}
