package com.valteren.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.xhtml.BookmarkListener;
import android.support.xhtml.Caret;
import android.support.xhtml.ClickListener;
import android.support.xhtml.Highlight;
import android.support.xhtml.HighlightListener;
import android.support.xhtml.Highlights;
import android.support.xhtml.NavPoint;
import android.support.xhtml.PageInformation;
import android.support.xhtml.PageMovedListener;
import android.support.xhtml.SearchListener;
import android.support.xhtml.SearchResult;
import android.support.xhtml.SelectionListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.R;
import com.alrovia.util.SharedUtil;
import com.school.reader.engine.BookmarkEngine;
import com.school.reader.engine.HighlightEngine;
import com.school.reader.vo.BookmarkVO;
import com.school.reader.vo.HighlightVO;
import com.valteren.reader.adapter.BookmarksAdapter;
import com.valteren.reader.adapter.BooknotesAdapter;
import com.valteren.reader.adapter.SearchAdapter;
import com.valteren.reader.adapter.TocAdapter;
import com.valteren.reader.event.XEvent;
import com.valteren.reader.extra.ModeSearchResult;
import com.valteren.reader.ui.ErrorDialog;
import com.valteren.reader.ui.ModiingPopup;
import com.valteren.reader.ui.ReflowableControlUI;
import com.valteren.reader.ui.SCReaderApp;
import com.valteren.reader.ui.SelectionPopup;
import com.valteren.reader.ui.XhtmlLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

/**
 * The XHTML (EPUB) reader screen: the book's chapters in a ReflowableControlUI, paged by
 * chapter. Extras: "url" (the .epub file or its unpacked folder), "title", "bookId" (defaults to
 * the file name). Taps on the sides turn pages, a tap in the middle shows the bar (contents,
 * bookmark, search), a long press selects a sentence for a note, a tap on a highlight opens its
 * menu. Bookmarks and highlights (with notes) are kept in the book's bookmark and highlight
 * databases (BookmarkEngine, HighlightEngine); the reading position in the preferences.
 */
public class XhtmlViewActivity extends Activity implements XhtmlLayoutListener {

	/** Last touch on the reading view (ReflowableControlUI records it). */
	public static int nGlobalXPos;
	public static int nGlobalYPos;
	public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

	/** The six highlight colours of the colour swatches (longpress_color1_cc0000 ...). */
	private static final int[] COLORS = { 0xffcc0000, 0xffff6600, 0xff308000, 0xff009264, 0xff0066cc, 0xff9000cc };

	private static final String PREFS = "xhtml_reader";

	public static int getColorByIndex(int index) {
		return COLORS[Math.max(0, Math.min(COLORS.length - 1, index))];
	}

	public static int getIndexByColor(int color) {
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i] == color) {
				return i;
			}
		}
		return -1;
	}

	public static void showKeyboard(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Bookmarks, newest first (by their time, then by place). */
	public static class ByTimePageInformationComparator implements Comparator<PageInformation> {
		@Override
		public int compare(PageInformation a, PageInformation b) {
			int byTime = compareTimes(a.datetime, b.datetime);
			return byTime != 0 ? byTime : Integer.compare(a.code, b.code);
		}
	}

	/** Notes, newest first (by their time, then by place in the book). */
	public static class ByTimeHighlightComComparator implements Comparator<Highlight> {
		@Override
		public int compare(Highlight a, Highlight b) {
			int byTime = compareTimes(a.datetime, b.datetime);
			if (byTime != 0) {
				return byTime;
			}
			if (a.chapterIndex != b.chapterIndex) {
				return Integer.compare(a.chapterIndex, b.chapterIndex);
			}
			return Integer.compare(a.startIndex, b.startIndex);
		}
	}

	private static int compareTimes(String a, String b) {
		if (a == null || b == null) {
			return 0;
		}
		return b.compareTo(a);
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 200/202: the bookmark/note list has entries, 201/203: it is empty.
			if (listEmpty != null && contentsPanel.getVisibility() == View.VISIBLE) {
				boolean empty = msg.what == 201 || msg.what == 203;
				boolean forShownList = (msg.what <= 201 && bookmarkList.getVisibility() == View.VISIBLE)
						|| (msg.what >= 202 && noteList.getVisibility() == View.VISIBLE);
				if (forShownList) {
					listEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
				}
			}
		}
	};

	private String bookId;
	private ReflowableControlUI rv;
	private SCReaderApp app;
	private SelectionPopup selectionPopup;
	private ModiingPopup modiingPopup;
	private Highlight currentHighlight;

	private XhtmlLayout root;
	private View topBar;
	private View contentsPanel;
	private View searchPanel;
	private ListView tocList;
	private ListView bookmarkList;
	private ListView noteList;
	private TextView listEmpty;
	private TextView pageLabel;
	private EditText searchText;
	private SearchAdapter searchAdapter;
	private BooknotesAdapter booknotesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readers_xhtml_view);
		String url = getIntent().getStringExtra("url");
		if (url == null || !new File(url).exists()) {
			Toast.makeText(this, R.string.readers_cannot_open, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		File file = new File(url);
		bookId = getIntent().getStringExtra("bookId");
		if (bookId == null || bookId.length() == 0) {
			bookId = file.getName();
		}
		root = (XhtmlLayout) findViewById(R.id.xhtml_root);
		root.setListener(this);
		topBar = findViewById(R.id.xhtml_top_bar);
		contentsPanel = findViewById(R.id.xhtml_contents_panel);
		searchPanel = findViewById(R.id.xhtml_search_panel);
		tocList = (ListView) findViewById(R.id.xhtml_toc_list);
		bookmarkList = (ListView) findViewById(R.id.xhtml_bookmark_list);
		noteList = (ListView) findViewById(R.id.xhtml_note_list);
		listEmpty = (TextView) findViewById(R.id.xhtml_list_empty);
		pageLabel = (TextView) findViewById(R.id.xhtml_page_label);
		searchText = (EditText) findViewById(R.id.xhtml_search_text);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.xhtml_title)).setText(title == null ? "" : title);

		rv = new ReflowableControlUI(this);
		rv.setBaseDirectory(file.getParent());
		rv.setBookName(file.getName());
		rv.setBookCode(bookId.hashCode());
		rv.setStartPositionInBook(getSharedPreferences(PREFS, MODE_PRIVATE).getFloat(bookId, 0f));
		rv.setPageMovedListener(new PageMoved());
		rv.setHighlightListener(new HighlightStore());
		rv.setBookmarkListener(new BookmarkStore());
		rv.setSelectionListener(new Selection());
		rv.setSearchListener(new Search());
		rv.setClickListener(new Click());
		((FrameLayout) findViewById(R.id.xhtml_reader_container)).addView(rv);

		app = new SCReaderApp(this);
		selectionPopup = new SelectionPopup(app);
		modiingPopup = new ModiingPopup(app);
		selectionPopup.createControlPanel(this, root);
		modiingPopup.createControlPanel(this, root);

		searchAdapter = new SearchAdapter(this, rv);
		((ListView) findViewById(R.id.xhtml_search_list)).setAdapter(searchAdapter);
		((ListView) findViewById(R.id.xhtml_search_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ModeSearchResult msr = (ModeSearchResult) searchAdapter.getItem(position);
				if (msr.mode == 0) {
					searchPanel.setVisibility(View.GONE);
					rv.gotoPageBySearchResult(msr.sr);
				}
			}
		});
		tocList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				contentsPanel.setVisibility(View.GONE);
				rv.gotoPageByNavPoint((NavPoint) parent.getItemAtPosition(position));
			}
		});
		booknotesAdapter = new BooknotesAdapter(this, noteList);

		View.OnClickListener bar = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.xhtml_back) {
					finish();
				} else if (id == R.id.xhtml_bookmark) {
					toggleBookmark(rv.getPageInformation());
				} else if (id == R.id.xhtml_contents || id == R.id.xhtml_tab_toc) {
					showList(tocList);
				} else if (id == R.id.xhtml_tab_bookmarks) {
					showList(bookmarkList);
				} else if (id == R.id.xhtml_tab_notes) {
					showList(noteList);
				} else if (id == R.id.xhtml_search) {
					topBar.setVisibility(View.GONE);
					searchPanel.setVisibility(View.VISIBLE);
				} else if (id == R.id.xhtml_search_go) {
					search(searchText.getText().toString().trim());
				}
			}
		};
		for (int id : new int[] { R.id.xhtml_back, R.id.xhtml_bookmark, R.id.xhtml_contents, R.id.xhtml_tab_toc,
				R.id.xhtml_tab_bookmarks, R.id.xhtml_tab_notes, R.id.xhtml_search, R.id.xhtml_search_go }) {
			findViewById(id).setOnClickListener(bar);
		}
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null) {
			app.removeAllTimerTasks();
			rv.stopSearch();
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (contentsPanel.getVisibility() == View.VISIBLE || searchPanel.getVisibility() == View.VISIBLE) {
			contentsPanel.setVisibility(View.GONE);
			searchPanel.setVisibility(View.GONE);
			return;
		}
		super.onBackPressed();
	}

	public ReflowableControlUI getRcui_view() {
		return rv;
	}

	public Highlight getCurrentHighlight() {
		return currentHighlight;
	}

	// ---------------------------------------------------------------- panels

	private void showList(ListView list) {
		topBar.setVisibility(View.GONE);
		contentsPanel.setVisibility(View.VISIBLE);
		tocList.setVisibility(list == tocList ? View.VISIBLE : View.GONE);
		bookmarkList.setVisibility(list == bookmarkList ? View.VISIBLE : View.GONE);
		noteList.setVisibility(list == noteList ? View.VISIBLE : View.GONE);
		listEmpty.setVisibility(View.GONE);
		if (list == tocList) {
			tocList.setAdapter(new TocAdapter(this, rv, rv.getNavPoints()));
			listEmpty.setVisibility(rv.getNavPoints().getSize() == 0 ? View.VISIBLE : View.GONE);
		} else if (list == bookmarkList) {
			bookmarkList.setAdapter(new BookmarksAdapter(this, rv, bookmarks()));
		} else {
			booknotesAdapter.setHighlights(allHighlights());
		}
	}

	private void search(String key) {
		if (key.length() == 0) {
			return;
		}
		searchAdapter.removeAllModeSearchResult();
		searchAdapter.notifyDataSetChanged();
		searchAdapter.keyWork = key;
		rv.searchKey(key);
	}

	// ---------------------------------------------------------------- bookmarks

	private ArrayList<BookmarkVO> bookmarkVOs() {
		return BookmarkEngine.getInstance(this, bookId).fetchAllBookmarks(bookId);
	}

	private ArrayList<PageInformation> bookmarks() {
		ArrayList<PageInformation> list = new ArrayList<PageInformation>();
		for (BookmarkVO vo : bookmarkVOs()) {
			PageInformation pi = new PageInformation();
			pi.code = vo.getId();
			pi.chapterIndex = vo.getIndexOfChapter();
			pi.chapterTitle = vo.getChaptertitle();
			pi.startIndex = vo.getWordID();
			pi.pagePositionInBook = vo.getRatio();
			pi.pageDescription = vo.getText();
			pi.datetime = vo.getDatetime();
			list.add(pi);
		}
		return list;
	}

	private ArrayList<BookmarkVO> bookmarksInPage(PageInformation pi) {
		ArrayList<BookmarkVO> found = new ArrayList<BookmarkVO>();
		for (BookmarkVO vo : bookmarkVOs()) {
			if (vo.getIndexOfChapter() == pi.chapterIndex && vo.getWordID() >= pi.startIndex
					&& (vo.getWordID() < pi.endIndex || vo.getWordID() == pi.startIndex)) {
				found.add(vo);
			}
		}
		return found;
	}

	private void toggleBookmark(PageInformation pi) {
		ArrayList<BookmarkVO> marks = bookmarksInPage(pi);
		BookmarkEngine engine = BookmarkEngine.getInstance(this, bookId);
		if (marks.isEmpty()) {
			BookmarkVO vo = new BookmarkVO();
			vo.setBookid(bookId);
			vo.setIndexOfChapter(pi.chapterIndex);
			vo.setChaptertitle(pi.chapterTitle);
			vo.setWordID(pi.startIndex);
			vo.setRatio((float) pi.pagePositionInBook);
			vo.setText(pi.pageDescription);
			engine.insertBookmark(vo);
			Toast.makeText(this, R.string.readers_bookmark_added, Toast.LENGTH_SHORT).show();
		} else {
			for (BookmarkVO vo : marks) {
				engine.deleteBookmark(vo);
			}
			Toast.makeText(this, R.string.readers_bookmark_removed, Toast.LENGTH_SHORT).show();
		}
		rv.repaint();
	}

	public void deleteBookMark(PageInformation pi) {
		BookmarkVO vo = new BookmarkVO();
		vo.setId(pi.code);
		BookmarkEngine.getInstance(this, bookId).deleteBookmark(vo);
		((BookmarksAdapter) bookmarkList.getAdapter()).setPis(bookmarks());
		rv.repaint();
	}

	public void gotoBookMarks(PageInformation pi) {
		contentsPanel.setVisibility(View.GONE);
		Highlight at = new Highlight();
		at.chapterIndex = pi.chapterIndex;
		at.startIndex = pi.startIndex;
		rv.gotoPageByHighlight(at);
	}

	private class BookmarkStore implements BookmarkListener {
		@Override
		public boolean isBookmarked(PageInformation pageInfo) {
			return !bookmarksInPage(pageInfo).isEmpty();
		}

		@Override
		public void onBookmarkHit(PageInformation pageInfo, boolean touchBookmark) {
			toggleBookmark(pageInfo);
		}

		@Override
		public Bitmap getBookmarkBitmap(boolean bookmarked) {
			return null;
		}

		@Override
		public Rect getBookmarkRect(boolean bookmarked) {
			int size = Math.max(1, rv.getWidth() / 8);
			return new Rect(rv.getWidth() - size, 0, rv.getWidth(), size);
		}
	}

	// ---------------------------------------------------------------- highlights and notes

	private HighlightEngine highlights() {
		return HighlightEngine.getInstance(this, bookId);
	}

	private HighlightVO toVO(Highlight h) {
		HighlightVO vo = new HighlightVO();
		vo.setBookId(bookId);
		vo.setChapterIndex(h.chapterIndex);
		vo.setStartWordID(h.startIndex);
		vo.setEndWordID(h.endIndex);
		vo.setSelectedText(h.text);
		vo.set_backgroundColor(h.color);
		vo.set_noteText(h.note);
		vo.setHasNote(h.isNote);
		vo.setNumOfPagesInChapter(rv.getNumberOfPagesInChapter());
		return vo;
	}

	private static Highlight fromVO(HighlightVO vo) {
		Highlight h = new Highlight();
		h.code = vo.getId();
		h.chapterIndex = vo.getChapterIndex();
		h.startIndex = vo.getStartWordID();
		h.endIndex = vo.getEndWordID();
		h.text = vo.getSelectedText();
		h.color = vo.get_backgroundColor();
		h.note = vo.get_noteText();
		h.isNote = vo.hasNote();
		return h;
	}

	private Highlights allHighlights() {
		Highlights all = new Highlights();
		for (int chapter = 0; chapter < rv.getNumberOfChaptersInBook(); chapter++) {
			for (HighlightVO vo : highlights().fetchAllHighlight(bookId, chapter)) {
				all.addHighlight(fromVO(vo));
			}
		}
		return all;
	}

	private class HighlightStore implements HighlightListener {
		@Override
		public Highlights getHighlightsForChapter(int chapterIndex) {
			Highlights list = new Highlights();
			for (HighlightVO vo : highlights().fetchAllHighlight(bookId, chapterIndex)) {
				list.addHighlight(fromVO(vo));
			}
			return list;
		}

		@Override
		public void onHighlightInserted(Highlight highlight) {
			highlights().insertHighlight(toVO(highlight));
		}

		@Override
		public void onHighlightUpdated(Highlight highlight) {
			highlights().updateHighlight(toVO(highlight));
		}

		@Override
		public void onHighlightDeleted(Highlight highlight) {
			highlights().deleteHighlight(toVO(highlight));
		}

		@Override
		public void onHighlightHit(Highlight highlight, int x, int y, Rect lastScreenRect, Rect lastContentRect) {
			currentHighlight = highlight;
			app.showPopup(ModiingPopup.ID);
			modiingPopup.move(x, y);
		}

		@Override
		public void onNoteIconHit(Highlight highlight) {
			booknoteModiiModify(highlight);
		}

		@Override
		public void onDrawHighlightRect(Canvas canvas, Highlight highlight, Rect rect) {
		}

		@Override
		public void onDrawCaret(Canvas canvas, Caret caret) {
		}

		@Override
		public Rect getNoteIconRect(int x, int y) {
			return null;
		}

		@Override
		public Bitmap getNoteIconBitmapForColor(int color, int orientation) {
			return null;
		}
	}

	private class Selection implements SelectionListener {
		@Override
		public void selectionStarted(Highlight highlight, Rect startRect, Rect endRect) {
		}

		@Override
		public void selectionChanged(Highlight highlight, Rect startRect, Rect endRect) {
		}

		@Override
		public void selectionEnded(Highlight highlight, Rect startRect, Rect endRect) {
			// A new note takes the colour last chosen (the first swatch at first).
			try {
				highlight.color = Integer.parseInt(SharedUtil.getHighlightStyle(XhtmlViewActivity.this,
						String.valueOf(getColorByIndex(0))));
			} catch (NumberFormatException e) {
				highlight.color = getColorByIndex(0);
			}
			currentHighlight = highlight;
			app.showPopup(SelectionPopup.ID);
			selectionPopup.move(startRect.left, startRect.top, endRect.right, endRect.bottom);
		}

		@Override
		public void selectionCancelled() {
			app.hideActivePopup();
		}
	}

	/** The note dialog's answers: cancelled (100), a new note (101), a changed note (102). */
	public void onEventMainThread(XEvent event) {
		if (event.eventCode == XEvent.HIGHLIGHT_CLEAR) {
			rv.cancelSelection();
		} else if (event.eventCode == XEvent.HIGHLIGHT_ADD) {
			rv.markSelection(event.style_color, event.noteText);
		} else if (event.eventCode == XEvent.HIGHLIGHT_MODI && event.highlight != null) {
			rv.changeHighlightNote(event.highlight, event.noteText);
		}
	}

	private String pageId() {
		return String.valueOf(rv.getPageIndexInBook());
	}

	public void booknoteAddnote(Highlight highlight) {
		new ErrorDialog(this, highlight.text, ErrorDialog.TYPE_NOTE_ADD, bookId, pageId(), highlight).show();
	}

	public void booknoteModiiModify(Highlight highlight) {
		new ErrorDialog(this, highlight.text, ErrorDialog.TYPE_NOTE_MODI, bookId, pageId(), highlight).show();
	}

	public void booknoteFeedback(Highlight highlight) {
		rv.cancelSelection();
		new ErrorDialog(this, highlight.text, ErrorDialog.TYPE_ERROR, bookId, pageId(), highlight).show();
	}

	public void booknoteModiiJiucuo(Highlight highlight) {
		new ErrorDialog(this, highlight.text, ErrorDialog.TYPE_ERROR, bookId, pageId(), highlight).show();
	}

	public void booknoteSearch(Highlight highlight) {
		rv.cancelSelection();
		booknoteModiiSearch(highlight);
	}

	public void booknoteModiiSearch(Highlight highlight) {
		searchText.setText(highlight.text);
		searchPanel.setVisibility(View.VISIBLE);
		search(highlight.text);
	}

	public void booknoteModiiDelete(Highlight highlight) {
		if (highlight.code == 0) {
			// A fresh selection, not yet stored.
			rv.cancelSelection();
			return;
		}
		rv.deleteHighlight(highlight);
	}

	/** Colour chosen in the highlight menu (already set on the highlight). */
	public void modiSelectionNote(Highlight highlight) {
		rv.changeHighlightColor(highlight, highlight.color);
	}

	/** This reader has no dictionary or translation service: the selection is only let go. */
	public void booknoteDict(Highlight highlight) {
		rv.cancelSelection();
	}

	public void booknoteFanyi(Highlight highlight) {
		rv.cancelSelection();
	}

	public void booknoteModiiDict(Highlight highlight) {
	}

	public void booknoteModiiFanyi(Highlight highlight) {
	}

	public void gotoHighlight(Highlight highlight) {
		contentsPanel.setVisibility(View.GONE);
		rv.gotoPageByHighlight(highlight);
	}

	// ---------------------------------------------------------------- page, search, touches

	private class PageMoved implements PageMovedListener {
		@Override
		public void onPageMoved(PageInformation pi) {
			pageLabel.setText((pi.chapterTitle == null ? "" : pi.chapterTitle + "  ") + (pi.pageIndex + 1) + "/"
					+ pi.numberOfPagesInChapter);
			getSharedPreferences(PREFS, MODE_PRIVATE).edit().putFloat(bookId, (float) pi.pagePositionInBook).apply();
		}

		@Override
		public void onChapterLoaded(int chapterIndex) {
		}
	}

	private class Search implements SearchListener {
		@Override
		public void onKeySearched(SearchResult searchResult) {
			searchAdapter.addModeSearchResult(new ModeSearchResult(searchResult, 0));
		}

		@Override
		public void onSearchFinishedForChapter(SearchResult searchResult) {
		}

		@Override
		public void onSearchFinished(SearchResult searchResult) {
			searchAdapter.addModeSearchResult(new ModeSearchResult(searchResult, 2));
		}
	}

	private class Click implements ClickListener {
		@Override
		public void onClick(int offsetX, int offsetY) {
			topBar.setVisibility(topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}

		@Override
		public boolean ignoreLink(int divLevel, int offsetInChapter, String href) {
			return false;
		}

		@Override
		public void onAudioClicked(int index, int offsetInChapter, String src) {
		}

		@Override
		public void onIFrameClicked(int index, int offsetInChapter, String src) {
		}

		@Override
		public void onImageClicked(int index, int offsetInChapter, String src) {
		}

		@Override
		public void onLinkClicked(int index, int offsetInChapter, String href) {
		}

		@Override
		public void onLinkForLinearNoClicked(int offsetX, int offsetY, String href) {
		}

		@Override
		public void onVideoClicked(int index, int offsetInChapter, String src) {
		}
	}

	/** Touches on the bar, a panel or a popup are theirs, not the page's. */
	private boolean overlayTouched(MotionEvent e) {
		if (contentsPanel.getVisibility() == View.VISIBLE || searchPanel.getVisibility() == View.VISIBLE) {
			return true;
		}
		return topBar.getVisibility() == View.VISIBLE && e.getY() < topBar.getBottom();
	}

	@Override
	public void onSingleTapUp(XhtmlLayout layout, MotionEvent e) {
		if (overlayTouched(e)) {
			return;
		}
		if (app.getActivePopup() != null) {
			app.hideActivePopup();
			rv.cancelSelection();
			return;
		}
		rv.tap((int) e.getX() - rv.getLeft(), (int) e.getY() - rv.getTop());
	}

	@Override
	public void onLongPress(XhtmlLayout layout, MotionEvent e) {
		if (overlayTouched(e)) {
			return;
		}
		rv.selectAt((int) e.getX() - rv.getLeft(), (int) e.getY() - rv.getTop());
	}

	@Override
	public void onSwipeToRight(XhtmlLayout layout) {
		if (contentsPanel.getVisibility() != View.VISIBLE && searchPanel.getVisibility() != View.VISIBLE) {
			rv.gotoPrevPageInChapter();
		}
	}

	@Override
	public void onSwipeToLeft(XhtmlLayout layout) {
		if (contentsPanel.getVisibility() != View.VISIBLE && searchPanel.getVisibility() != View.VISIBLE) {
			rv.gotoNextPageInChapter();
		}
	}

	@Override
	public void onShortPress(XhtmlLayout layout, MotionEvent e) {
	}
}
