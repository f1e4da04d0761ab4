package com.alrovia.bookeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The book editor as the page link shengcaiebook://PublishMainViewController opens it in
 * BookWebActivity: a new book from a cover template, a chapter written and saved, the book opened
 * again from the maker's books with its chapter. The editor's pages run no script here: the test
 * calls their bridge as the page does, and the launcher hands each screen's result back to its opener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ChapterEditorTest {

	private final Launcher launcher = new Launcher();

	@Before
	public void signIn() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** From the page link: the maker's books, 我要出书, the first cover template, 使用此模板. */
	static ContentTableActivity newBook(Launcher launcher) throws Exception {
		launcher.open(new Intent(RuntimeEnvironment.getApplication(), BookWebActivity.class).putExtra("title", "出书")
				.putExtra("url", "shengcaiebook://PublishMainViewController").putExtra("LEFT_TITLE", "返回"), 10000);
		launcher.current().findViewById(R.id.floating_btn).performClick();
		launcher.follow(10000);
		if (launcher.texts().contains("立即同步")) {
			launcher.click("取消", 3000); // 服务器上已有这个用户别的书：此处不同步
		}
		assertTrue(launcher.click("我要出书", 10000));
		RecyclerView covers = (RecyclerView) launcher.current().findViewById(R.id.rv_cover_list);
		waitFor(() -> covers.findViewHolderForAdapterPosition(1) != null);
		covers.findViewHolderForAdapterPosition(1).itemView.performClick();
		launcher.follow(5000);
		assertTrue(launcher.click("使用此模板", 20000));
		waitFor(() -> launcher.current() instanceof ContentTableActivity);
		return (ContentTableActivity) launcher.current();
	}

	static String bookId(ContentTableActivity contents) {
		return ((BookEntity) contents.getIntent().getSerializableExtra("bookEntity")).bookId;
	}

	static View row(ContentTableActivity contents, int position) {
		ListView list = (ListView) contents.findViewById(R.id.parentListView);
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the name of a catalogue row as a finger does (down on the name, up on the list). */
	static BookChapHtmlEditorActivity openChapter(Launcher launcher, ContentTableActivity contents, int position) throws Exception {
		long t = SystemClock.uptimeMillis();
		row(contents, position).findViewById(R.id.tv_name).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		contents.findViewById(R.id.parentListView).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> shadowOf(contents).peekNextStartedActivity() != null);
		launcher.follow(3000);
		return (BookChapHtmlEditorActivity) launcher.current();
	}

	static RichEditor.RichBridge page(Activity editor) {
		return (RichEditor.RichBridge) shadowOf((RichEditor) editor.findViewById(R.id.richText)).getJavascriptInterface("rich_editor");
	}

	/** Writes a chapter, saves it (the page hands over its HTML) and leaves the editor. */
	static void writeChapter(Launcher launcher, ContentTableActivity contents, String title, String text) throws Exception {
		BookChapHtmlEditorActivity editor = openChapter(launcher, contents, 1);
		editor.findViewById(R.id.top_save).performClick();
		waitFor(() -> !editor.findViewById(R.id.richText).isShown());
		page(editor).saveHtml("<html><head><title></title></head><body><div class=\"M-ChapTitle\">" + title
				+ "</div><div class=\"M-Content\"><p class=\"M-Art-P\">" + text + "</p></div></body></html>", "", "", "", title);
		// 上传完成后编辑器从保存的章节文件重新载入
		waitFor(() -> editor.findViewById(R.id.richText).isShown());
		ChapterEntity chapter = (ChapterEntity) editor.getIntent().getSerializableExtra("chapter");
		assertTrue(ToolsUtil.readingStringFromFile(editor, ToolsUtil.EDITOR_BOOKS + bookId(contents), "chapter" + chapter.id + ".html").contains(text));
		editor.onBackPressed();
		page(editor).editCheck("false");
		waitFor(editor::isFinishing);
		launcher.follow(3000);
	}

	@Test
	public void chapterWrittenSavedAndReopened() throws Exception {
		ContentTableActivity contents = newBook(launcher);
		writeChapter(launcher, contents, "第一章 春", "春天来了。");
		assertEquals("第一章 春", ((TextView) row(contents, 1).findViewById(R.id.tv_name)).getText().toString());

		// 退出目录（不再重试上传草稿），回到我制作的电子书，再打开这本书
		contents.onBackPressed();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_no).performClick();
		waitFor(contents::isFinishing);
		launcher.follow(5000); // 结果一路交回：模板图集、封面模板都关闭
		MyEditBookActivity mine = (MyEditBookActivity) launcher.current();
		GridView books = (GridView) mine.findViewById(R.id.bookgrid_view);
		books.getAdapter().getView(0, null, books).performClick();
		launcher.follow(3000);
		assertTrue(launcher.click("编辑", 10000));
		ContentTableActivity again = (ContentTableActivity) launcher.current();
		assertEquals("第一章 春", ((TextView) row(again, 1).findViewById(R.id.tv_name)).getText().toString());
		BookChapHtmlEditorActivity reopened = openChapter(launcher, again, 1);
		RichEditor page = (RichEditor) reopened.findViewById(R.id.richText);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("春天来了。"));
		assertTrue(ToolsUtil.readingStringFromFile(reopened, ToolsUtil.EDITOR_BOOKS + bookId(again), "catalog.html").contains("第一章 春"));
	}
}
