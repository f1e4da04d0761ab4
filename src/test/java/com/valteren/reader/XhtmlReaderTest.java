package com.valteren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovia.R;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.ShadowPageWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The XHTML reader on a small two-chapter EPUB made for the run. */
@RunWith(RobolectricTestRunner.class)
public class XhtmlReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private XhtmlViewActivity reader;
	private View root;
	private Intent intent;

	private static String chapter(String title, String word) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			body.append("<p>").append(title).append(" line ").append(i).append(" tells of the ").append(word)
					.append(" and more words to fill the page.</p>");
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
				+ title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	@Before
	public void open() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File epub = book("river.epub", "<guide></guide>");
		intent = new Intent(RuntimeEnvironment.getApplication(), XhtmlViewActivity.class);
		intent.putExtra("url", epub.getPath());
		intent.putExtra("title", "River Book");
		intent.putExtra("bookId", "xhtml-1");
		reader = show(intent);
	}

	/** Writes the two-chapter book; guide is what its package has before {@code </package>}. */
	private File book(String name, String guide) throws Exception {
		File epub = new File(tmp.getRoot(), name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			String[][] files = {
					{ "mimetype", "application/epub+zip" },
					{ "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>" },
					{ "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>River Book</dc:title><dc:identifier id=\"id\">river-1</dc:identifier></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/><item id=\"c1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine>" + guide + "</package>" },
					{ "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap><navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Chapter One</text></navLabel><content src=\"ch1.xhtml\"/></navPoint><navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Chapter Two</text></navLabel><content src=\"ch2.xhtml\"/></navPoint></navMap></ncx>" },
					{ "OEBPS/ch1.xhtml", chapter("Chapter One", "river") },
					{ "OEBPS/ch2.xhtml", chapter("Chapter Two", "mountain") } };
			for (String[] f : files) {
				zip.putNextEntry(new ZipEntry(f[0]));
				zip.write(f[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return epub;
	}

	private XhtmlViewActivity show(Intent intent) {
		XhtmlViewActivity reader = Robolectric.buildActivity(XhtmlViewActivity.class, intent).setup().get();
		root = reader.findViewById(R.id.xhtml_root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		reader.getRcui_view().gotoPageInChapter(0);
		idle();
		return reader;
	}

	@After
	public void pagesOff() {
		ShadowPageWebView.on = false;
	}

	/** Lets the clock run for a few of the display's frames. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String page() {
		return ((TextView) reader.findViewById(R.id.xhtml_page_label)).getText().toString();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	@Test
	public void opensTheBookAndTurnsPagesWithTaps() {
		assertTrue(page(), page().startsWith("Chapter One  1/"));
		int pages = reader.getRcui_view().getNumberOfPagesInChapter();
		assertTrue(pages > 1);
		tap(470, 400);
		assertTrue(page(), page().startsWith("Chapter One  2/"));
		tap(10, 400);
		assertTrue(page(), page().startsWith("Chapter One  1/"));
		tap(10, 400);
		assertTrue("no page before the first", page().startsWith("Chapter One  1/"));
	}

	@Test
	public void opensABookWhosePackageHasNoGuide() throws Exception {
		reader = show(new Intent(intent).putExtra("url", book("plain.epub", "").getPath()).putExtra("bookId", "xhtml-3"));
		assertEquals(2, reader.getRcui_view().getNumberOfChaptersInBook());
		assertTrue(page(), page().startsWith("Chapter One  1/"));
	}

	@Test
	public void goesToAChapterFromTheContents() {
		tap(240, 400);
		reader.findViewById(R.id.xhtml_contents).performClick();
		ListView toc = (ListView) reader.findViewById(R.id.xhtml_toc_list);
		assertEquals(2, toc.getAdapter().getCount());
		toc.performItemClick(null, 1, 1);
		idle();
		assertTrue(page(), page().startsWith("Chapter Two  1/"));
		assertEquals(View.GONE, reader.findViewById(R.id.xhtml_contents_panel).getVisibility());
	}

	@Test
	public void keepsABookmarkAndANote() {
		tap(470, 400);
		tap(240, 400);
		reader.findViewById(R.id.xhtml_bookmark).performClick();

		touch(MotionEvent.ACTION_DOWN, 240, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(MotionEvent.ACTION_UP, 240, 300);
		idle();
		String selected = reader.getCurrentHighlight().text;
		assertTrue(selected, selected.startsWith("Chapter One line"));
		reader.findViewById(R.id.reading_popwin_btn_bq).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.error_edt)).setText("about the river");
		dialog.findViewById(R.id.error_btn_sure).performClick();
		idle();

		reader.findViewById(R.id.xhtml_contents).performClick();
		reader.findViewById(R.id.xhtml_tab_bookmarks).performClick();
		ListView bookmarks = (ListView) reader.findViewById(R.id.xhtml_bookmark_list);
		assertEquals(1, bookmarks.getAdapter().getCount());
		reader.findViewById(R.id.xhtml_tab_notes).performClick();
		ListView notes = (ListView) reader.findViewById(R.id.xhtml_note_list);
		assertEquals(1, notes.getAdapter().getCount());
		View row = notes.getAdapter().getView(0, null, notes);
		assertEquals("about the river", ((TextView) row.findViewById(R.id.booknote_item_note)).getText().toString());
		assertEquals(selected, ((TextView) row.findViewById(R.id.booknote_item_src)).getText().toString());

		reader.getRcui_view().gotoPageByNavPointIndex(1);
		row.findViewById(R.id.rl_booknote).performClick();
		assertEquals("the note's page is shown again", 1,
				reader.getRcui_view().getPageInformation().highlightsInPage.getSize());
	}

	@Test
	public void aLongPressOnTheNotesColoursKeepsTheNoteOpen() {
		reader = show(new Intent(intent).putExtra("bookId", "xhtml-4")); // its own notes: they outlast a test
		touch(MotionEvent.ACTION_DOWN, 240, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		touch(MotionEvent.ACTION_UP, 240, 300);
		idle();
		reader.findViewById(R.id.reading_popwin_btn_bq).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.error_colorselect_layout).performLongClick();
		assertTrue(dialog.isShowing());
	}

	@Test
	public void searchGoesToTheChapterWithTheText() throws Exception {
		tap(240, 400);
		reader.findViewById(R.id.xhtml_search).performClick();
		((EditText) reader.findViewById(R.id.xhtml_search_text)).setText("mountain");
		reader.findViewById(R.id.xhtml_search_go).performClick();
		ListView results = (ListView) reader.findViewById(R.id.xhtml_search_list);
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
				&& results.getAdapter().getCount() < 41;) {
			idle();
			Thread.sleep(20);
		}
		assertEquals("40 hits and the end row", 41, results.getAdapter().getCount());
		results.performItemClick(null, 39, 39);
		idle();
		assertTrue(page(), page().startsWith("Chapter Two  "));
		assertTrue(reader.getRcui_view().areHighlighsForSearchResultsDisplayed());
	}

	@Test
	public void aTapOnAPageTextBringsUpTheToolBarForABookmark() throws Exception {
		ShadowPageWebView.on = true; // the page's text is tapped as a finger does
		Launcher launcher = new Launcher();
		launcher.open(new Intent(intent).putExtra("bookId", "xhtml-2"), 3000); // its own bookmarks: they outlast a test
		assertNull(launcher.reach(R.id.xhtml_bookmark));
		assertTrue(launcher.click("Chapter One line 3 tells of the river and more words to fill the page.", 2000));
		View bookmark = launcher.reach(R.id.xhtml_bookmark);
		assertTrue("the tool bar is up", bookmark != null);
		launcher.tap(bookmark, 2000);
		assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());
	}
}
