package com.artifex.mupdfdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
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
import com.alrovia.bean.BookBean;
import com.alrovia.util.BookUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/**
 * The PDF reader as the app opens a downloaded book: StartPDFActivity with the book's folder
 * (holding the XOR-encrypted o.pdf), which decrypts it through OpenBookService and opens
 * MuPDFActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File bookDir;
	private BookBean bean;
	private ActivityController<MuPDFActivity> controller;
	private MuPDFActivity reader;

	@Before
	public void makeBook() throws Exception {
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

		reader = open(true);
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
			shadowOf(Looper.getMainLooper()).idle();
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
			shadowOf(Looper.getMainLooper()).idle();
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
	public void opensTheBookAtItsFirstPage() {
		assertEquals("1/3", pageLabel());
		MuPDFPageView page = (MuPDFPageView) docView().getDisplayedView();
		assertEquals(0, page.getPage());
		assertNotNull("the page is drawn from the PDF", page.getBitmap());
	}

	@Test
	public void turnsPagesWithTapsOnTheEdges() throws Exception {
		MuPDFReaderView doc = docView();
		doc.layout(0, 0, 1000, 1600);
		tap(doc, 980, 800);
		idleUntilDrawn();
		assertEquals("2/3", pageLabel());
		assertEquals(1, ((MuPDFPageView) doc.getDisplayedView()).getPage());
		tap(doc, 20, 800);
		assertEquals("1/3", pageLabel());
	}

	@Test
	public void goesToAChapterFromTheContents() {
		reader.findViewById(R.id.contentsButton).performClick();
		ListView contents = (ListView) reader.findViewById(R.id.contentListview);
		assertEquals(3, contents.getAdapter().getCount());
		contents.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", pageLabel());
	}

	@Test
	public void addsAndListsABookmarkAndANote() {
		MuPDFReaderView doc = docView();
		doc.setDisplayedViewIndex(1);
		reader.findViewById(R.id.bookmarkButton).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.bookMarkImageView).getVisibility());
		assertTrue(new File(bookDir, MuPDFCore.BOOKMARK_FILE).isFile());

		doc.performLongClick();
		((EditText) reader.findViewById(R.id.note_EditText)).setText("hills are green");
		reader.findViewById(R.id.note_button_ok).performClick();

		reader.findViewById(R.id.contentsButton).performClick();
		ListView bookmarks = (ListView) reader.findViewById(R.id.bookmarkListview);
		assertEquals(1, bookmarks.getAdapter().getCount());
		ListView notes = (ListView) reader.findViewById(R.id.noteListview);
		assertEquals(1, notes.getAdapter().getCount());
		View row = notes.getAdapter().getView(0, null, notes);
		assertEquals("hills are green", ((TextView) row.findViewById(R.id.contentTextView)).getText().toString());

		doc.setDisplayedViewIndex(0);
		bookmarks.performItemClick(null, 0, 0);
		assertEquals("2/3", pageLabel());
	}

	@Test
	public void searchGoesToThePageWithTheText() {
		((EditText) reader.findViewById(R.id.searchText)).setText("the sea");
		reader.findViewById(R.id.serch).performClick();
		assertEquals("3/3", pageLabel());
	}

	@Test
	public void reopensAtThePageReachedAndATrialStopsAtTheFreePages() throws Exception {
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
	public void aDamagedFileIsNotOpened() throws Exception {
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
