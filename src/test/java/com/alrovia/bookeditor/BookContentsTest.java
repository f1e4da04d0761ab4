package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.bookId;
import static com.alrovia.bookeditor.ChapterEditorTest.newBook;
import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static com.alrovia.bookeditor.ChapterEditorTest.writeChapter;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.school.reader.previsualization.HtmlsPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A new book's contents page: its changes are saved once the edit right is applied (the contents
 * page reads a book that nobody holds as another device's: 编辑冲突, 仍要编辑 and the password), and
 * a chapter's row opens the chapter editor, its title templates and their choice; 预览 shows the
 * written chapters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BookContentsTest {

	private final Launcher launcher = new Launcher();

	@Before
	public void signIn() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setUserName(app, "kaoyan2024");
		SharedUtil.setTourist(app, false);
	}

	@Test
	public void changesSavedAfterTheEditRight() throws Exception {
		ContentTableActivity contents = newBook(launcher);
		String bookId = bookId(contents);
		assertTrue(launcher.click("···", 3000)); // 前言
		assertTrue(launcher.click("删除", 3000));
		assertTrue(launcher.click("删除", 3000)); // 删除后将无法恢复，确定删除吗？
		assertTrue(launcher.click("···", 3000)); // 第一章
		assertTrue(launcher.click("加章", 3000));
		assertTrue(launcher.click("···", 3000));
		assertTrue(launcher.click("加节", 3000));

		contents.onBackPressed();
		waitFor(() -> launcher.texts().contains("仍要编辑"));
		assertTrue(launcher.click("仍要编辑", 3000));
		((TextView) launcher.field(R.id.ed_psd_code)).setText("study2024");
		launcher.tap(launcher.seek(R.id.alert_sure), 5000);
		waitFor(() -> launcher.current() instanceof MyEditBookActivity);
		String catalog;
		try (InputStream in = new URL("http://127.0.0.1/makerbooks/" + bookId + "/catalog.html").openStream()) {
			catalog = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(catalog.contains("第2章") && catalog.contains("第2节") && !catalog.contains("前言"));

		assertTrue(launcher.click("暂无书名", 5000));
		assertTrue(launcher.current() instanceof BottomEditBookActivity);
		assertTrue(launcher.click("编辑", 10000));
		waitFor(() -> launcher.current() instanceof ContentTableActivity);
		assertTrue(launcher.texts().contains("第2章") && launcher.texts().contains("第2节"));
		assertFalse(launcher.texts().contains("前言"));
	}

	@Test
	public void chapterRowOpensTheChapterEditor() throws Exception {
		newBook(launcher);
		assertTrue(launcher.click("第一章", 5000));
		waitFor(() -> launcher.current() instanceof BookChapHtmlEditorActivity);
		launcher.tap(launcher.seek(R.id.iv_change_mode_chap), 3000);
		waitFor(() -> launcher.current() instanceof ChapMubanActivity
				&& ((ViewGroup) launcher.current().findViewById(R.id.lv_section_mode)).getChildCount() > 1);
		launcher.tap(((ViewGroup) launcher.current().findViewById(R.id.lv_section_mode)).getChildAt(0), 3000);
		assertTrue(launcher.current() instanceof BottomSaveActivity);
		assertTrue(launcher.click("应用到当前章节", 5000));
		waitFor(() -> launcher.current() instanceof BookChapHtmlEditorActivity);
	}

	@Test
	public void previewShowsTheWrittenChapter() throws Exception {
		boolean pages = ShadowPageWebView.on;
		ShadowPageWebView.on = true; // the preview's pages run their script: the run reads their texts
		try {
			ContentTableActivity contents = newBook(launcher);
			writeChapter(launcher, contents, "第一章 春", "It's spring, a new start.");
			assertTrue(launcher.click("预览", 5000));
			assertTrue(launcher.current() instanceof HtmlsPreviewActivity);
			waitFor(() -> launcher.texts().contains("第一章 春"));
			assertTrue(launcher.texts().contains("It's spring, a new start."));
		} finally {
			ShadowPageWebView.on = pages;
		}
	}
}
