package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.fbreader.BooknoteHighlighting;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The FBReader screen (nothing in the app opens it: it is started here as its own contents and
 * notes screens start it, with the book under "fbreader.book") on a small EPUB made for the run.
 */
@RunWith(RobolectricTestRunner.class)
public class FBReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private FBReader reader;
	private FBReaderApp app;
	private View page;

	@Before
	public void openBook() throws Exception {
		nl.siegmann.epublib.domain.Book book = new nl.siegmann.epublib.domain.Book();
		String[] titles = { "The river", "The hills", "The sea" };
		for (int c = 0; c < titles.length; c++) {
			StringBuilder html = new StringBuilder("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h1>" + titles[c] + "</h1>");
			for (int p = 0; p < 10; p++) {
				html.append("<p>Chapter ").append(c + 1).append(" paragraph ").append(p)
						.append(c == 2 && p == 5 ? " where the lighthouse stands" : "")
						.append(" tells of water, stones and the long way down to the shore.</p>");
			}
			book.addSection(titles[c], new Resource(html.append("</body></html>").toString().getBytes("UTF-8"), "ch" + c + ".xhtml"));
		}
		File file = tmp.newFile("river.epub");
		try (FileOutputStream out = new FileOutputStream(file)) {
			new EpubWriter().write(book, out);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		FBReaderIntents.putBookExtra(intent, new Book(1, file.getPath(), "River"));
		reader = Robolectric.buildActivity(FBReader.class, intent).setup().get();
		app = FBReaderApp.Instance();
		page = reader.findViewById(R.id.main_view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the first frames lay the page out
	}

	private void touch(float x, float y, long holdMillis) {
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensTheBookAndTurnsPagesByTaps() {
		assertEquals(1, app.getTextView().pagePosition().Current);
		assertTrue(app.getTextView().pagePosition().Total > 3);
		touch(page.getWidth() - 5, page.getHeight() / 2, 10);
		assertEquals(2, app.getTextView().pagePosition().Current);
		touch(5, page.getHeight() / 2, 10);
		assertEquals(1, app.getTextView().pagePosition().Current);
	}

	@Test
	public void aFingerOnThePageBringsUpTheMenu() throws Exception {
		Launcher launcher = new Launcher();
		launcher.open(reader.getIntent(), 3000);
		assertNull(launcher.reach(R.id.fbreader_btn_toc));
		launcher.tap(launcher.seek(R.id.main_view), 2000);
		View contents = launcher.reach(R.id.fbreader_btn_toc);
		assertTrue("the menu is up", contents != null);
		launcher.tap(contents, 2000);
		assertTrue(launcher.current() instanceof TocMarkAcitvity);
	}

	@Test
	public void contentsEntryOpensItsChapter() {
		touch(page.getWidth() / 2, page.getHeight() / 2, 10);
		reader.findViewById(R.id.fbreader_btn_toc).performClick();
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(TocMarkAcitvity.class.getName(), next.getComponent().getClassName());
		TocMarkAcitvity contents = Robolectric.buildActivity(TocMarkAcitvity.class, next).setup().get();
		ListView list = (ListView) contents.findViewById(R.id.content_frg_list);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(contents.isFinishing());
		assertEquals("The sea", app.getCurrentTOCElement().getText());
	}

	@Test
	public void aFileBookAfterAStoreBookHasNoStoreTabs() {
		Intent store = new Intent(reader.getIntent());
		BookBean bean = new BookBean();
		bean.setId("2001");
		store.putExtra("bean", bean);
		Robolectric.buildActivity(FBReader.class, store).setup();
		reader = Robolectric.buildActivity(FBReader.class, reader.getIntent()).setup().get();
		TocMarkAcitvity contents = Robolectric.buildActivity(TocMarkAcitvity.class, reader.getIntent()).setup().get();
		assertNull(contents.findViewById(R.id.tocmark_notes));
	}

	@Test
	public void aLinkToAnotherSiteOnTheNotesPageOpensInTheBrowser() {
		Intent store = new Intent(reader.getIntent());
		BookBean bean = new BookBean();
		bean.setId("2001");
		store.putExtra("bean", bean);
		Robolectric.buildActivity(FBReader.class, store).setup();
		TocMarkAcitvity contents = Robolectric.buildActivity(TocMarkAcitvity.class, store).setup().get();
		WebView web = (WebView) contents.findViewById(R.id.this_book_all);
		String next = "http://talk.example/App/TalkHandler/UserTalks_New.aspx?type=3&platid=1&productID=2001&pageIndex=2";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/help.html"));
		assertEquals(next, shadowOf(web).getLastLoadedUrl()); // not loaded in the page with the app's bridge
		Intent browser = shadowOf(contents).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://www.example.com/help.html"), browser.getData());
	}

	@Test
	public void noteOnASelectedWordIsKeptAndHighlighted() {
		touch(20, 22, ViewConfiguration.getLongPressTimeout() + 100);
		assertEquals("The", app.getTextView().getSelectedText());
		reader.findViewById(R.id.reading_popwin_btn_bq).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.error_edt);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.error_edt)).setText("a title");
		ShadowDialog.getLatestDialog().findViewById(R.id.error_btn_sure).performClick();
		List<Booknote> notes = app.Collection.getBooknotes();
		assertEquals(1, notes.size());
		assertEquals("a title", notes.get(0).getText());
		assertEquals("The", notes.get(0).getSrcText());
		assertTrue(app.getTextView().findHighlighting(20, 22) instanceof BooknoteHighlighting);
		// a tap on the note opens its panel
		touch(20, 22, 10);
		assertEquals(ModiingPopup.ID, app.getActivePopup().getId());
	}

	@Test
	public void dictionaryShowsTheSelectedWordsMeaning() throws Exception {
		StubServer.start();
		touch(20, 22, ViewConfiguration.getLongPressTimeout() + 100);
		reader.findViewById(R.id.reading_popwin_btn_dict).performClick();
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals("The", next.getStringExtra("booknote"));
		DictActivity dict = Robolectric.buildActivity(DictActivity.class, next).setup().get();
		TextView result = (TextView) dict.findViewById(R.id.tv_dict_result);
		for (long end = System.currentTimeMillis() + 10000; result.length() == 0 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertEquals("art.\n    这，那（定冠词）\n", result.getText().toString());
	}

	@Test
	public void searchListsThePageAndGoesThere() {
		touch(page.getWidth() / 2, page.getHeight() / 2, 10);
		((EditText) reader.findViewById(R.id.fbreader_search_text)).setText("lighthouse");
		reader.findViewById(R.id.fbreader_btn_search).performClick();
		ListView results = (ListView) reader.findViewById(R.id.fbreader_search_list);
		for (long end = System.currentTimeMillis() + 5000; results.getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(null, 0, 0);
		int target = 2 * 11 + 1 + 5;
		assertTrue(app.getTextView().getStartCursor().getParagraphIndex() <= target);
		int current = app.getTextView().pagePosition().Current - 1;
		assertTrue(app.getTextView().getPageEnd(current).ParagraphIndex >= target);
	}
}
