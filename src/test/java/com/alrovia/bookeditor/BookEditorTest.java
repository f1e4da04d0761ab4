package com.alrovia.bookeditor;

import static com.alrovia.bookeditor.ChapterEditorTest.newBook;
import static com.alrovia.bookeditor.ChapterEditorTest.waitFor;
import static com.alrovia.bookeditor.ChapterEditorTest.writeChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;
import com.alrovia.testing.StubServer;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A new book's cover and its publishing, from the contents page that the new-book path opens (see
 * ChapterEditorTest). The cover page runs no script here: the test calls the page's bridge (the
 * cover screen's do_question methods) as the page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class BookEditorTest {

	private final Launcher launcher = new Launcher();

	@Before
	public void signIn() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setTourist(app, false);
	}

	/** Taps the cover on the contents page; the cover page has loaded (its images checked). */
	private BookCoverHtmlActivity openCover(ContentTableActivity contents) throws Exception {
		contents.findViewById(R.id.rl_bookcover).performClick();
		waitFor(() -> shadowOf(contents).peekNextStartedActivity() != null);
		launcher.follow(3000);
		BookCoverHtmlActivity cover = (BookCoverHtmlActivity) launcher.current();
		cover.imageCheck("");
		cover.loadEnd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return cover;
	}

	/** 保存: the page hands over the cover with the book's name and author, then it is uploaded. */
	private void saveCover(BookCoverHtmlActivity cover, String name) throws Exception {
		waitFor(() -> cover.findViewById(R.id.wv_book_cover).isShown());
		cover.findViewById(R.id.top_right).performClick();
		waitFor(() -> !cover.findViewById(R.id.wv_book_cover).isShown());
		cover.saveHtml("<html><head><title>封面</title></head><body><div class=\"M-EbookMaker-BookName\">" + name
				+ "</div></body></html>", "", name, "考研人");
		waitFor(() -> name.equals(SharedUtil.getBookById(cover, "1002", cover.getIntent().getStringExtra("bookId")).bookName));
	}

	private BookPublishActivity openPublish(ContentTableActivity contents) throws Exception {
		assertTrue(launcher.click("发布", 10000));
		waitFor(() -> launcher.current() instanceof BookPublishActivity);
		return (BookPublishActivity) launcher.current();
	}

	@Test
	public void bookWithoutTitleIsNotPublished() throws Exception {
		ContentTableActivity contents = newBook(launcher);
		BookCoverHtmlActivity cover = openCover(contents); // 封面上没有填书名就离开
		cover.onBackPressed();
		cover.htmlChange("false");
		BookPublishActivity publish = openPublish(contents);
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("书名不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(!publish.isFinishing());
	}

	@Test
	public void coverTemplateChangedAndSaved() throws Exception {
		ContentTableActivity contents = newBook(launcher);
		String bookId = ChapterEditorTest.bookId(contents);
		BookCoverHtmlActivity cover = openCover(contents);
		assertTrue(shadowOf((WebView) cover.findViewById(R.id.wv_book_cover)).getLastLoadDataWithBaseURL().data.contains("考研笔记"));

		assertTrue(launcher.click("改模板", 3000));
		RecyclerView templates = (RecyclerView) cover.findViewById(R.id.rv_cover_list);
		waitFor(() -> templates.findViewHolderForAdapterPosition(1) != null);
		templates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_preview).performClick();
		waitFor(() -> shadowOf((WebView) cover.findViewById(R.id.wv_book_cover)).getLastLoadDataWithBaseURL().data.contains("真题精讲"));
		assertEquals(102, SharedUtil.getCoverTempleteId(cover, bookId));
		cover.imageCheck(""); // 新模板的页面载入完毕

		saveCover(cover, "春天的书");
		assertTrue(ToolsUtil.readingStringFromFile(cover, ToolsUtil.EDITOR_BOOKS + bookId, "cover.html").contains("春天的书"));
	}

	@Test
	public void bookWithTitleAndChapterIsPublished() throws Exception {
		ContentTableActivity contents = newBook(launcher);
		writeChapter(launcher, contents, "第一章 春", "春天来了。");
		BookCoverHtmlActivity cover = openCover(contents);
		saveCover(cover, "春天的书");
		cover.onBackPressed();
		cover.htmlChange("false");
		launcher.follow(3000);

		BookPublishActivity publish = openPublish(contents);
		long opened = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - opened > 3000); // 分类（考研）经服务器确认可发布
		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		BookEntity published = (BookEntity) shadowOf(publish).getResultIntent().getSerializableExtra("BookEntity");
		assertTrue(published.isPublish);
		assertTrue(Integer.parseInt(published.ebookId) > 0);
	}
	@Test
	public void coverTitleTypedAndSaved() throws Exception {
		boolean pages = ShadowPageWebView.on;
		ShadowPageWebView.on = true; // the cover page runs its script: its texts take taps
		try {
			ContentTableActivity contents = newBook(launcher);
			String bookId = ChapterEditorTest.bookId(contents);
			assertTrue(launcher.click("书名及封面", 5000));
			waitFor(() -> launcher.texts().contains("书名"));
			assertTrue(launcher.click("书名", 3000)); // the cover's book name: its popup
			assertTrue(launcher.click("编辑", 3000));
			assertTrue(launcher.current() instanceof UpdateCoverEditActivity);
			((TextView) launcher.field(R.id.edt_content)).setText("春天的书");
			assertTrue(launcher.click("完成", 3000));
			waitFor(() -> launcher.texts().contains("春天的书"));
			assertTrue(launcher.click("保存", 3000));
			waitFor(() -> "春天的书".equals(SharedUtil.getBookById(contents, "1002", bookId).bookName));
			assertTrue(makerBook(bookId).contains("\"name\": \"春天的书\""));
		} finally {
			ShadowPageWebView.on = pages;
		}
	}

	@Test
	public void publishSettingsCategoryAndMusic() throws Exception {
		ContentTableActivity contents = newBook(launcher);
		String bookId = ChapterEditorTest.bookId(contents);
		writeChapter(launcher, contents, "第一章 春", "春天来了。");
		BookCoverHtmlActivity cover = openCover(contents);
		saveCover(cover, "春天的书");
		cover.onBackPressed();
		cover.htmlChange("false");
		launcher.follow(3000);
		BookPublishActivity publish = openPublish(contents);

		launcher.tap(launcher.seek(R.id.rl_set_category), 3000);
		waitFor(() -> launcher.texts().contains("公务员"));
		assertTrue(launcher.click("公务员", 3000));
		launcher.tap(launcher.seek(R.id.rl_set_music), 3000);
		waitFor(() -> launcher.texts().contains("搜索在线音乐"));
		assertTrue(launcher.click("搜索在线音乐", 3000));
		((TextView) launcher.field(R.id.ed_search_music)).setText("晨光");
		launcher.tap(launcher.seek(R.id.search_img_search), 3000);
		waitFor(() -> launcher.texts().contains("溪流"));
		assertTrue(launcher.click("溪流", 3000));
		assertTrue(launcher.click("完成", 3000));
		assertTrue(launcher.current() == publish && launcher.texts().contains("公务员") && launcher.texts().contains("溪流"));

		publish.findViewById(R.id.btn_publish).performClick();
		waitFor(publish::isFinishing);
		String book = makerBook(bookId);
		assertTrue(book.contains("\"categoryId\": 12") && book.contains("\"musicName\": \"溪流\""));
	}

	@Test
	public void decimalPriceIsRefusedAndBackCloses() throws Exception {
		ContentTableActivity contents = newBook(launcher);
		BookCoverHtmlActivity cover = openCover(contents);
		saveCover(cover, "春天的书");
		cover.onBackPressed();
		cover.htmlChange("false");
		launcher.follow(3000);
		BookPublishActivity publish = openPublish(contents);
		publish.findViewById(R.id.tv_viewright_money).performClick();
		((TextView) publish.findViewById(R.id.ed_price)).setText("9.9");
		publish.findViewById(R.id.btn_publish).performClick();
		assertEquals("价格不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(!publish.isFinishing());
		publish.onBackPressed();
		assertTrue(publish.isFinishing());
	}

	/** A pick, then a new search: 取消 brings back no music. */
	@Test
	public void musicSearchCancelledAfterANewSearch() throws Exception {
		Activity search = launcher.open(new Intent(RuntimeEnvironment.getApplication(), SearchBgMusicActivity.class)
				.putExtra("LEFT_TITLE", "返回"), 1000);
		((TextView) launcher.field(R.id.ed_search_music)).setText("晨光");
		launcher.tap(launcher.seek(R.id.search_img_search), 3000);
		waitFor(() -> launcher.texts().contains("溪流"));
		assertTrue(launcher.click("溪流", 3000));
		((TextView) launcher.field(R.id.ed_search_music)).setText("古典");
		launcher.tap(launcher.seek(R.id.search_img_search), 3000);
		waitFor(() -> launcher.texts().contains("小夜曲"));
		assertTrue(launcher.click("取消", 3000));
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

	/** The book as the stand-in lists it among the maker's books (GetUserAppMakerBooks). */
	private static String makerBook(String bookId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://service.bookmaker.example/AppMakerPublish.ashx").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("method=GetUserAppMakerBooks&ebookUID=1002&tempBookId=" + bookId).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
