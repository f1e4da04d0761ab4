package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;



import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.testing.Launcher;
import com.alrovia.testing.StubServer;
import com.alrovia.util.BookUtil;
import com.alrovia.util.SharedUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/**
 * The PDF reader as the app opens a downloaded book: the download manager (我的 tab, 我的下载) fetches the book's
 * XOR-encrypted o.pdf into its folder, and 立即阅读 opens StartPDFActivity with that folder, which
 * decrypts it through OpenBookService and opens MuPDFActivity. The reader keeps bookmarks and
 * notes; it has no highlights.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class PdfReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File bookDir;
	private BookBean bean;
	private ActivityController<MuPDFActivity> controller;
	private MuPDFActivity reader;

	/** A book downloaded into its folder as the reader finds it (rules of the reader, not a job). */
	private void makeBook() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File plain = tmp.newFolder("plain");
		try (PDDocument doc = new PDDocument()) {
			String[] texts = { "Chapter One: the river", "Chapter Two: the hills", "Chapter Three: the sea" };
			for (String text : texts) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
					cs.newLineAtOffset(72, 700);
					cs.showText(text);
					cs.endText();
				}
			}
			doc.save(new File(plain, "book.pdf"));
		}
		bean = new BookBean();
		bean.setId("pdf-1");
		bean.setName("River Book");
		bean.setBook_file("http://books.learnsite.example/river.pdf");
		bookDir = new File(BookUtil.getEpubOrigPath(RuntimeEnvironment.getApplication(), bean)).getParentFile();
		bookDir.mkdirs();
		String dir = bookDir.getPath() + "/";
		EncryptP.encryptXOR(plain.getPath() + "/", "book.pdf", dir, EncryptP.OFILENAME);
		try (FileWriter w = new FileWriter(new File(bookDir, "contents.xml"))) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contents>"
					+ "<Node page=\"1\" label=\"Chapter One\"/><Node page=\"2\" label=\"Chapter Two\"/>"
					+ "<Node page=\"3\" label=\"Chapter Three\"/></contents>");
		}

	}

	/** Opens the book the way the app does: BookUtil.openBook starts the loading screen with the book's folder. */
	private MuPDFActivity open(boolean isBuy) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenBookService.class),
				Robolectric.buildService(OpenBookService.class).create().get().onBind(null));
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		BookUtil.openBook(shelf, bean, isBuy);
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(StartPDFActivity.class.getName(), intent.getComponent().getClassName());
		StartPDFActivity start = Robolectric.buildActivity(StartPDFActivity.class, intent).setup().get();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			next = shadowOf(start).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull("the loading screen opens the reader", next);
		assertEquals(MuPDFActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(MuPDFActivity.class, next).setup();
		reader = controller.get();
		if (!reader.isFinishing()) {
			idleUntilDrawn();
		}
		return reader;
	}

	private MuPDFReaderView docView() {
		ViewGroupFinder f = new ViewGroupFinder();
		return f.find(reader.getWindow().getDecorView());
	}

	private void idleUntilDrawn() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View page = docView().getDisplayedView();
			if (page instanceof MuPDFPageView && ((MuPDFPageView) page).getBitmap() != null) {
				return;
			}
			Thread.sleep(20);
		}
	}

	private String pageLabel() {
		return ((TextView) reader.findViewById(R.id.lower_page_textview)).getText().toString();
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadedBookIsReadFromTheDownloadManager() throws Exception {
		StubServer.start();
		Launcher.grantPermissions();
		Application app = RuntimeEnvironment.getApplication();
		// signed in as the login screen leaves it: user 50002 of the data file bought the PDF book 2006
		SharedUtil.setFriendId(app, "50002");
		SharedUtil.setUserId(app, "1002");
		SharedUtil.setUserKey(app, "c0a8e1f4-0002-4b7e-9d10-5e2a1c3b0002");
		SharedUtil.setTourist(app, false);
		Launcher launcher = new Launcher();
		launcher.open(Launcher.launcherIntent(), 20000);
		assertTrue(launcher.click("同意", 20000));
		for (String close : new String[] { "跳过", "×", "跳过" }) { // the class prompt and the start ad, in either order
			launcher.click(close, 5000);
		}
		assertTrue(launcher.click("我的", 10000));
		assertTrue(launcher.click("我的下载", 15000)); // the download manager
		View row = ((RecyclerView) launcher.find(R.id.rv_list)).getChildAt(0);
		row.findViewById(R.id.rl_book_download).performClick();
		launcher.follow(5000);
		assertTrue(BookUtil.isBookDownloadComplete(app, "2006"));
		row.findViewById(R.id.ll_open).performClick(); // 立即阅读
		launcher.follow(15000);
		reader = (MuPDFActivity) launcher.current();
		idleUntilDrawn();
		assertEquals("1/3", pageLabel());

		MuPDFReaderView doc = docView();
		tap(doc, 340, 400);
		idleUntilDrawn();
		assertEquals("2/3", pageLabel());
		assertNotNull("the page is drawn from the PDF", ((MuPDFPageView) doc.getDisplayedView()).getBitmap());
		tap(doc, 20, 400);
		assertEquals("1/3", pageLabel());

		launcher.tap(reader.findViewById(R.id.contentsButton), 100);
		assertTrue(launcher.click("Passage 2 The Hills", 100)); // a row of the contents tab
		assertEquals("2/3", pageLabel());

		launcher.tap(reader.findViewById(R.id.bookmarkButton), 100);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bookMarkImageView).getVisibility());
		launcher.press(doc, 100); // a long press on the page writes a note
		((EditText) reader.findViewById(R.id.note_EditText)).setText("sheep on the slopes");
		assertTrue(launcher.click("保存", 100));
		launcher.tap(reader.findViewById(R.id.contentsButton), 100);
		assertTrue(launcher.click("书签", 100)); // the tabs follow touches
		assertNotNull(launcher.shown("Passage 2 The Hills"));
		assertEquals(null, launcher.shown("sheep on the slopes"));
		assertTrue(launcher.click("笔记", 100));
		assertNotNull(launcher.shown("sheep on the slopes"));
		((EditText) reader.findViewById(R.id.searchText)).setText("harbour");
		reader.findViewById(R.id.serch).performClick();
		assertEquals("3/3", pageLabel());
		((EditText) reader.findViewById(R.id.searchText)).setText("volcano");
		reader.findViewById(R.id.serch).performClick();
		assertEquals("3/3", pageLabel());
		assertEquals(reader.getString(R.string.text_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reopensAtThePageReachedAndATrialStopsAtTheFreePages() throws Exception {
		makeBook();
		open(true);
		docView().setDisplayedViewIndex(2);
		controller.pause().stop().destroy();
		open(true);
		assertEquals("3/3", pageLabel());

		try (FileWriter w = new FileWriter(new File(bookDir, "free.xml"))) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<free><item pages=\"1-2\"/></free>");
		}
		open(false);
		MuPDFReaderView doc = docView();
		assertEquals("the reading position is kept within the free pages", 1, doc.getDisplayedViewIndex());
		doc.moveToNext();
		assertEquals(1, doc.getDisplayedViewIndex());
		assertEquals(2, doc.getAdapter().getCount());
		assertEquals(reader.getString(R.string.pdf_buy_to_read_more), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBookmarkInsideAChapterIsListedUnderThatChapter() throws Exception {
		makeBook();
		try (FileWriter w = new FileWriter(new File(bookDir, "contents.xml"))) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contents>"
					+ "<Node page=\"1\" label=\"Chapter One\"/><Node page=\"3\" label=\"Chapter Three\"/></contents>");
		}
		open(true);
		docView().setDisplayedViewIndex(1);
		reader.findViewById(R.id.bookmarkButton).performClick();
		reader.findViewById(R.id.contentsButton).performClick();
		ListView marks = reader.findViewById(R.id.bookmarkListview);
		View row = marks.getAdapter().getView(0, null, marks);
		assertEquals("Chapter One", ((TextView) row.findViewById(R.id.contentTextView)).getText().toString());
	}

	@Test
	public void cancellingANoteSelectionOnTheEmptyBookmarksTabLeavesSelectionMode() throws Exception {
		makeBook();
		NoteObj note = new NoteObj();
		note.mPageIndex = 1;
		note.mStrNote = "sheep on the slopes";
		android.util.SparseArray<java.util.List<NoteObj>> notes = new android.util.SparseArray<>();
		notes.put(1, new java.util.ArrayList<>(java.util.Collections.singletonList(note)));
		MMXMLReader.writeNoteListToFile(bookDir.getPath() + "/note.xml", notes);
		open(true);
		reader.findViewById(R.id.contentsButton).performClick();
		View tabs = (View) reader.findViewById(R.id.noteButton).getParent();
		tap(tabs.findViewById(R.id.noteButton), 1, 1);
		ListView list = reader.findViewById(R.id.noteListview);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // a long press on the note
		tap(tabs.findViewById(R.id.bookmarkButton), 1, 1); // no bookmarks in this book
		tap(reader.findViewById(R.id.selectCancelButton), 1, 1);
		assertEquals(View.GONE, reader.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void aDamagedFileIsNotOpened() throws Exception {
		makeBook();
		File plain = tmp.newFolder("damaged");
		try (FileWriter w = new FileWriter(new File(plain, "book.pdf"))) {
			w.write("not a pdf");
		}
		assertTrue(new File(bookDir, EncryptP.OFILENAME).delete());
		EncryptP.encryptXOR(plain.getPath() + "/", "book.pdf", bookDir.getPath() + "/", EncryptP.OFILENAME);
		MuPDFActivity damaged = open(true);
		assertTrue(damaged.isFinishing());
		assertEquals(reader.getString(R.string.cannot_open_document), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backWhileTheBookLoadsOpensNoReader() throws Exception {
		makeBook();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenBookService.class),
				Robolectric.buildService(OpenBookService.class).create().get().onBind(null));
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		BookUtil.openBook(shelf, bean, true);
		StartPDFActivity start = Robolectric.buildActivity(StartPDFActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int i = 0; i < 100; i++) { // the worker decrypts and posts meanwhile
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertNull("the reader stays shut", shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void aBookWhoseFileIsGoneIsNotShownAsTheBookOpenedBefore() throws Exception {
		makeBook();
		open(true).finish(); // its decrypted copy stays in the cache
		for (File f : bookDir.listFiles()) {
			f.delete();
		}
		assertTrue(bookDir.delete());
		MuPDFActivity gone = open(true);
		assertTrue(gone.isFinishing());
		assertEquals(gone.getString(R.string.cannot_open_document), ShadowToast.getTextOfLatestToast());
	}

	/** Finds the page view in the reader's window. */
	private static class ViewGroupFinder {
		MuPDFReaderView find(View v) {
			if (v instanceof MuPDFReaderView) {
				return (MuPDFReaderView) v;
			}
			if (v instanceof android.view.ViewGroup) {
				android.view.ViewGroup g = (android.view.ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					MuPDFReaderView r = find(g.getChildAt(i));
					if (r != null) {
						return r;
					}
				}
			}
			return null;
		}
	}
}
