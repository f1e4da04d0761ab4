/*
 * Stand-in for MuPDF's native core (the libmupdf JNI library), which no registry serves: the PDF
 * work the reader needs (page count, page size, page images, text search) is handed on to Apache
 * PDFBox (org.apache.pdfbox:pdfbox); page images go through java.awt, so this runs on a JVM (for
 * example under Robolectric), not on a device. The book's own data - bookmarks, notes, reading
 * settings, contents (else the PDF's outline), media items, free pages - is kept in the XML files of the book's folder
 * through the project's MMXMLReader.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MuPDFCore {

	/** Files of the book's folder. */
	static final String BOOKMARK_FILE = "bookmark.xml";
	static final String NOTE_FILE = "note.xml";
	static final String CONFIG_FILE = "config.xml";
	static final String CONTENTS_FILE = "contents.xml";
	static final String MEDIA_FILE = "mm.xml";
	static final String FREE_FILE = "free.xml";
	static final String BASE_CONFIG_FILE = "base.xml";

	/** The open book's data, shared with the menu and the lists. */
	public static List<BookmarkObj> mBookmarkList = new ArrayList<BookmarkObj>();
	public static SparseArray<List<NoteObj>> mMMNoteList = new SparseArray<List<NoteObj>>();
	public static List<MMContents> mMMContentsList = new ArrayList<MMContents>();
	/** The book's folder (ends with '/'); media files are cached here. */
	public static String mStrPath = "";

	private static MuPDFCore sCurrent;

	private final Context mContext;
	private PDDocument mDocument;
	private PDFRenderer mRenderer;
	private final int mPageCount;
	private final List<MultiMediaItem> mMMList;
	private final BaseConfigObj mBaseConfig;
	private final int mFreePage;
	private ConfigObj mConfig;
	private boolean mIsBuy;
	private boolean mChanged = false;

	/** A running render, which the caller may abort. */
	public class Cookie {
		private volatile boolean aborted = false;

		public void abort() {
			aborted = true;
		}

		public void destroy() {
		}

		boolean isAborted() {
			return aborted;
		}
	}

	/**
	 * @param path the PDF file (already decrypted)
	 * @param nPath the book's folder, which holds the book's XML files
	 */
	public MuPDFCore(Context context, String path, String nPath, boolean isBuy, boolean isReaded) throws Exception {
		mContext = context;
		mIsBuy = isBuy;
		mDocument = Loader.loadPDF(new File(path));
		if (mDocument.getNumberOfPages() == 0) {
			mDocument.close();
			throw new IOException("no pages in " + path);
		}
		mRenderer = new PDFRenderer(mDocument);
		mPageCount = mDocument.getNumberOfPages();
		mStrPath = nPath == null ? "" : (nPath.endsWith("/") ? nPath : nPath + "/");
		mBookmarkList = readList(BOOKMARK_FILE, 0);
		mMMNoteList = new SparseArray<List<NoteObj>>();
		InputStream in = open(NOTE_FILE);
		if (in != null) {
			for (NoteObj note : MMXMLReader.readNote(in)) {
				notesOf(note.mPageIndex).add(note);
			}
		}
		mMMContentsList = new File(mStrPath + CONTENTS_FILE).isFile() ? readList(CONTENTS_FILE, 1) : outline();
		in = open(MEDIA_FILE);
		mMMList = in != null ? MMXMLReader.readControls(in) : new ArrayList<MultiMediaItem>();
		in = open(BASE_CONFIG_FILE);
		mBaseConfig = in != null ? MMXMLReader.readBaseConfig(in) : null;
		in = open(FREE_FILE);
		mFreePage = in != null ? MMXMLReader.readFreePage(in) : -1;
		in = open(CONFIG_FILE);
		mConfig = in != null ? MMXMLReader.readConfig(in) : null;
		sCurrent = this;
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> readList(String file, int kind) {
		InputStream in = open(file);
		if (in == null) {
			return new ArrayList<T>();
		}
		return (List<T>) (kind == 0 ? MMXMLReader.readBookmark(in) : MMXMLReader.readContents(in));
	}

	/** The PDF's own outline (MuPDF reads it from the file), when the folder has no contents file. */
	private List<MMContents> outline() throws IOException {
		List<MMContents> list = new ArrayList<MMContents>();
		PDDocumentOutline outline = mDocument.getDocumentCatalog().getDocumentOutline();
		for (PDOutlineItem item = outline == null ? null : outline.getFirstChild(); item != null; item = item.getNextSibling()) {
			PDPage page = item.findDestinationPage(mDocument);
			MMContents c = new MMContents();
			c.name = item.getTitle();
			c.pageIdex = page == null ? 0 : mDocument.getPages().indexOf(page) + 1;
			list.add(c);
		}
		return list;
	}

	private InputStream open(String file) {
		File f = new File(mStrPath + file);
		try {
			return f.isFile() ? new FileInputStream(f) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static List<NoteObj> notesOf(int page) {
		List<NoteObj> list = mMMNoteList.get(page);
		if (list == null) {
			list = new ArrayList<NoteObj>();
			mMMNoteList.put(page, list);
		}
		return list;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
	}

	// ---- document ----

	public String fileFormat() {
		return "PDF " + mDocument.getVersion();
	}

	public boolean authenticatePassword(String password) {
		return !mDocument.isEncrypted();
	}

	/**
	 * The pages the reader may show: all of them once the book is bought, else the free pages
	 * (up to the last free page of the book's free list, when it has one).
	 */
	public int countPages() {
		if (!mIsBuy && mFreePage > 0) {
			return Math.min(mFreePage, mPageCount);
		}
		return mPageCount;
	}

	/** All pages of the document. */
	public int countSumPages() {
		return mPageCount;
	}

	/** The page count of the book that is open. */
	public static int getPageCount() {
		return sCurrent != null ? sCurrent.countPages() : 0;
	}

	/** Whether the buy prompt belongs after page {@code index} (0-based): the last free page of an unbought book. */
	public boolean isBuyIndicate(int index) {
		return !mIsBuy && mFreePage > 0 && index == countPages() - 1 && mPageCount > countPages();
	}

	public void setBuy(boolean isBuy) {
		mIsBuy = isBuy;
	}

	/** Page size in points (0 x 0 once the core is destroyed). */
	public synchronized PointF getPageSize(int page) {
		if (mDocument == null) {
			return new PointF(0, 0);
		}
		PDRectangle box = mDocument.getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/**
	 * Renders the page scaled to pageW x pageH and returns the patch (patchX, patchY, patchW,
	 * patchH) of it; null once the core is destroyed or the render was aborted.
	 */
	public synchronized Bitmap drawPage(int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH,
			Cookie cookie) {
		if (mRenderer == null || cookie.isAborted()) {
			return null;
		}
		try {
			System.setProperty("java.awt.headless", "true");
			PointF size = getPageSize(page);
			float scale = Math.max(pageW / size.x, pageH / size.y);
			BufferedImage image = mRenderer.renderImage(page, scale);
			int w = Math.max(1, Math.min(patchW, image.getWidth() - patchX));
			int h = Math.max(1, Math.min(patchH, image.getHeight() - patchY));
			int[] pixels = image.getRGB(patchX, patchY, w, h, null, 0, w);
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (IOException e) {
			throw new IllegalStateException("cannot render page " + page, e);
		}
	}

	/** The text of a page. */
	public synchronized String textOfPage(int page) {
		if (mDocument == null) {
			return "";
		}
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			return stripper.getText(mDocument);
		} catch (IOException e) {
			return "";
		}
	}

	/** Pages (0-based, from {@code from} on) whose text holds {@code text}, ignoring case. */
	public List<Integer> searchText(String text, int from) {
		List<Integer> pages = new ArrayList<Integer>();
		if (text == null || text.length() == 0) {
			return pages;
		}
		String needle = text.toLowerCase(Locale.getDefault());
		for (int i = Math.max(0, from); i < countPages(); i++) {
			if (textOfPage(i).toLowerCase(Locale.getDefault()).contains(needle)) {
				pages.add(i);
			}
		}
		return pages;
	}

	public boolean hasChanges() {
		return mChanged;
	}

	/** Writes bookmarks, notes and settings back to the book's folder. */
	public void save() {
		MMXMLReader.writeBookmarkListToFile(mStrPath + BOOKMARK_FILE, mBookmarkList);
		MMXMLReader.writeNoteListToFile(mStrPath + NOTE_FILE, mMMNoteList);
		if (mConfig != null) {
			MMXMLReader.writeConfigToFile(mStrPath + CONFIG_FILE, mConfig);
		}
		mChanged = false;
	}

	public synchronized void onDestroy() {
		try {
			if (mDocument != null) {
				mDocument.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mDocument = null;
		mRenderer = null;
		if (sCurrent == this) {
			sCurrent = null;
		}
	}

	// ---- reading settings ----

	/** The page (1-based) the reader was at when the book was last closed; 1 the first time. */
	public int getConfigPage() {
		return mConfig != null && mConfig.pageid > 0 ? Math.min(mConfig.pageid, countPages()) : 1;
	}

	public int getConfigColor(int defaultColor) {
		return mConfig != null ? mConfig.backgroundColor : defaultColor;
	}

	public boolean isConfigSlide(boolean defaultSlide) {
		return mConfig != null ? mConfig.isSlide : defaultSlide;
	}

	public void setCurrentConfig(int pageid, int backgroundColor, boolean isSlide, int brightness) {
		if (mConfig == null) {
			mConfig = new ConfigObj();
		}
		mConfig.pageid = pageid;
		mConfig.backgroundColor = backgroundColor;
		mConfig.isSlide = isSlide;
		mConfig.brightness = brightness;
		MMXMLReader.writeConfigToFile(mStrPath + CONFIG_FILE, mConfig);
	}

	public void setBackgourndColor(int color) {
		if (mConfig == null) {
			mConfig = new ConfigObj();
			mConfig.pageid = 1;
		}
		mConfig.backgroundColor = color;
		mChanged = true;
	}

	// ---- bookmarks (pages are 1-based) ----

	public boolean existsBookmark(int page) {
		for (BookmarkObj b : mBookmarkList) {
			if (b.mPageIndex == page) {
				return true;
			}
		}
		return false;
	}

	public void addBookmark(int page) {
		if (existsBookmark(page)) {
			return;
		}
		BookmarkObj b = new BookmarkObj();
		b.mPageIndex = page;
		b.mStrDate = now();
		mBookmarkList.add(b);
		MMXMLReader.writeBookmarkListToFile(mStrPath + BOOKMARK_FILE, mBookmarkList);
	}

	public static void deleteBookmark(Integer page) {
		for (int i = mBookmarkList.size() - 1; i >= 0; i--) {
			if (mBookmarkList.get(i).mPageIndex == page) {
				mBookmarkList.remove(i);
			}
		}
		MMXMLReader.writeBookmarkListToFile(mStrPath + BOOKMARK_FILE, mBookmarkList);
	}

	// ---- notes (pages are 0-based) ----

	public List<NoteObj> getNoteInPage(int page) {
		return notesOf(page);
	}

	/**
	 * Adds a note on a page: the marked lines, the note's box (as fractions of the page), its text
	 * and the text it is about.
	 */
	public void addNote(ArrayList<RectF> lines, int page, float left, float width, float top, float height,
			String note, String source) {
		NoteObj obj = new NoteObj();
		obj.mPageIndex = page;
		obj.mflLeft = left;
		obj.mflWidth = width;
		obj.mflTop = top;
		obj.mflHeight = height;
		obj.mStrNote = note;
		obj.mStrSource = source;
		obj.mStrDate = now();
		if (lines != null) {
			obj.lines = lines;
			obj.lineNumber = lines.size();
		}
		notesOf(page).add(obj);
		MMXMLReader.writeNoteListToFile(mStrPath + NOTE_FILE, mMMNoteList);
	}

	public void updateNote(NoteObj note) {
		note.mStrDate = now();
		MMXMLReader.writeNoteListToFile(mStrPath + NOTE_FILE, mMMNoteList);
	}

	public static void deleteNote(NoteObj note) {
		List<NoteObj> list = mMMNoteList.get(note.mPageIndex);
		if (list != null) {
			list.remove(note);
		}
		MMXMLReader.writeNoteListToFile(mStrPath + NOTE_FILE, mMMNoteList);
	}

	// ---- media ----

	public List<MultiMediaItem> getMMListOfPage(int page) {
		List<MultiMediaItem> list = new ArrayList<MultiMediaItem>();
		for (MultiMediaItem item : mMMList) {
			if (item.mPageIndex == page) {
				list.add(item);
			}
		}
		return list;
	}

	public String getBaseVideoLink() {
		return mBaseConfig != null ? mBaseConfig.videoLink : null;
	}
}
