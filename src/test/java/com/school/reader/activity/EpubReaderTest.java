package com.school.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.util.BookUtil;
import com.school.reader.bean.PaginationContent;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.ui.WebReader;
import com.school.reader.ui.WebReaderView;
import com.school.utils.MD5Util;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The EPUB reader as the app opens a downloaded book: EpubReaderActivity with the book's file
 * under "url". Robolectric's WebView runs no JavaScript: each chapter stays one page, and the
 * bookmark, selection, pagination and search answers of the page script cannot be had here.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EpubReaderActivity reader;
	private WebReader webReader;

	@Before
	public void openBook() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Book book = new Book();
		book.getMetadata().addTitle("River Book");
		String[] titles = { "The river", "The hills", "The sea" };
		for (int i = 0; i < titles.length; i++) {
			String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + titles[i]
					+ "</title></head><body><h1>" + titles[i] + "</h1><p>Text of chapter " + (i + 1)
					+ ".</p></body></html>";
			book.addSection(titles[i], new Resource(html.getBytes("UTF-8"), "chapter" + (i + 1) + ".xhtml"));
		}
		BookBean bean = new BookBean();
		bean.setId("epub-1");
		bean.setName("River Book");
		bean.setBook_file("http://books.learnsite.example/river.epub");
		File file = new File(BookUtil.getEpubOrigPath(RuntimeEnvironment.getApplication(), bean));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			new EpubWriter().write(book, out);
		}
		// The app opens a downloaded book through BookUtil.openBook.
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		BookUtil.openBook(shelf, bean, true);
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(EpubReaderActivity.class.getName(), intent.getComponent().getClassName());
		reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().get();
		webReader = (WebReader) reader.findViewById(R.id.epub_reader_view);
		idle(3000);
	}

	private void idle(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The text of the reader's page slot on show. */
	private String shownPage() {
		for (int i = 0; i < webReader.getChildCount(); i++) {
			View child = webReader.getChildAt(i);
			if (child instanceof WebReaderView && child.getVisibility() == View.VISIBLE) {
				ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebReaderView) child).getLastLoadDataWithBaseURL();
				if (page != null && page.data.contains("Text of chapter")) {
					return page.data;
				}
			}
		}
		return "";
	}

	@Test
	public void opensTheBookAndTurnsPages() throws Exception {
		assertEquals(3, webReader.mBookWrap.mChapterList.size());
		assertEquals(3, webReader.mBookWrap.mContentDetails.size());
		assertTrue(shownPage().contains("Text of chapter 1"));
		webReader.nextPage();
		idle(1500);
		assertTrue(shownPage().contains("Text of chapter 2"));
		webReader.previousPage();
		idle(1500);
		assertTrue(shownPage().contains("Text of chapter 1"));
	}

	@Test
	public void storingAPageAgainKeepsTheOtherChaptersPages() throws Exception {
		PaginationEngine engine = PaginationEngine.getInstance(reader.getApplicationContext(), "river");
		engine.insertPaginationContent(page(0, "Text of chapter 1."), webReader.getmReaderSettings());
		engine.insertPaginationContent(page(1, "Text of chapter 2."), webReader.getmReaderSettings());
		engine.insertPaginationContent(page(0, "Text of chapter 1, again."), webReader.getmReaderSettings());
		List<PaginationContent> pages = engine.fetchAllPaginationInfoContent("river", webReader.getmReaderSettings());
		assertEquals(2, pages.size());
		assertEquals("Text of chapter 1, again.", pages.get(0).getContent());
		assertEquals("Text of chapter 2.", pages.get(1).getContent());
	}

	private PaginationContent page(int chapter, String text) {
		PaginationContent page = new PaginationContent();
		page.setBookid("river");
		page.setChapterindex(chapter);
		page.setPagecount(1);
		page.setContent(text);
		return page;
	}

	/** 搜索 with nothing typed finds nothing and ends, as a search for a word not in the book. */
	@Test
	public void anEmptySearchEnds() throws Exception {
		// The text of chapter 1's page as the page script hands it to the reader.
		PaginationContent page = new PaginationContent();
		page.setBookid(MD5Util.md5To16(reader.getIntent().getStringExtra("url")));
		page.setHref("chapter1.xhtml");
		page.setPagecount(1);
		page.setContent("The river Text of chapter 1.");
		page.adjust(webReader.getmReaderSettings());
		PaginationEngine.getInstance(reader.getApplicationContext(), page.getBookid())
				.insertPaginationContent(page, webReader.getmReaderSettings());
		reader.findViewById(R.id.epub_btn_search).performClick();
		idle(3000);
		assertEquals(reader.getString(R.string.text_not_found), ShadowToast.getTextOfLatestToast());
	}
}
