package com.school.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrovia.BookWebActivity;
import com.alrovia.R;
import com.alrovia.bean.BookBean;
import com.alrovia.bean.FriendSpeakBean;
import com.alrovia.bean.ResultMark;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.school.reader.adapter.BookmarksAdapter;
import com.school.reader.adapter.BooknotesAdapter;
import com.school.reader.adapter.CustomAdapter;
import com.school.reader.adapter.ReplyAdapter;
import com.school.reader.bean.PaginationContent;
import com.school.reader.bean.RowData;
import com.school.reader.bean.SelectionColor;
import com.school.reader.event.XEvent;
import com.school.reader.bean.Selection;
import com.school.reader.engine.BookmarkEngine;
import com.school.reader.engine.PaginationEngine;
import com.school.reader.engine.SelectionEngine;
import com.school.reader.interfacer.IFanyi;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.ui.WebReader;
import com.school.reader.ui.WebReaderView;
import com.school.reader.vo.BookmarkVO;
import com.school.reader.vo.ChapterVO;
import com.school.utils.MD5Util;
import com.school.utils.SearchTool;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Resource;

/**
 * The EPUB reader. It is opened with the book's file under the extra "url" (and, from the book
 * store, the book under "bean" and a chapter reached by a scanned code under "qrChapter"). The
 * pages are laid out and shown by the {@link WebReader}; this screen turns them, goes to
 * chapters, bookmarks and marked passages, searches the book's text and holds the panel of
 * readers' error reports ("jiucuo") that the list adapters fill.
 */
public class EpubReaderActivity extends Activity implements ReaderListener {

	/** Newest first. */
	public static class ByTimeBookmarkComparator implements Comparator<BookmarkVO> {
		@Override
		public int compare(BookmarkVO a, BookmarkVO b) {
			return String.valueOf(b.getDatetime()).compareTo(String.valueOf(a.getDatetime()));
		}
	}

	/** Newest first. */
	public static class ByTimeSelectionComparator implements Comparator<Selection> {
		@Override
		public int compare(Selection a, Selection b) {
			return String.valueOf(b.getDatetime()).compareTo(String.valueOf(a.getDatetime()));
		}
	}

	private static EpubReaderActivity sCurrent;

	public BookBean bean;
	public DisplayMetrics dm;
	/** The chapter a scanned code points to, or -1 to open where the reader left off. */
	public int qrChapter = -1;
	public FrameLayout videoLayout;
	public View loadingView;

	public ImageLoader mImageLoader;
	public DisplayImageOptions options1;
	public DisplayImageOptions options2;

	// the error-report panel
	public List<FriendSpeakBean> list_my_jiucuo = new ArrayList<FriendSpeakBean>();
	public int showView_jiucuo = 0;
	public ListView lv_friendspeak_jiucuo;
	public PullToRefreshScrollView sc_view_this_jiucuo;
	public FriendSpeakBean replyBean;
	public int replyType = 0;
	public int tempPosition = 0;
	public Map<String, View> viewMap = new HashMap<String, View>();
	public Map<String, String> wenzhanglist_jiucuo = new HashMap<String, String>();

	/** Told by the notes list whether it has notes (202) or is empty (203). */
	public Handler mHandler;
	private View mPanel;
	private TextView mPanelTitle;
	private ListView mPanelList;
	private View mPanelEmpty;
	private EditText mSearchText;

	private WebReader mWebReader;
	private View mCover;
	private View mBottomBar;
	private String mUrl;
	private SearchTool mSearchTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCurrent = this;
		Bundle extras = getIntent().getExtras();
		mUrl = extras.getString("url");
		bean = (BookBean) extras.get("bean");
		qrChapter = extras.getInt("qrChapter", -1);
		dm = getResources().getDisplayMetrics();
		mImageLoader = ImageLoader.getInstance();
		options1 = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		options2 = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		setContentView(R.layout.readers_epub_reader);
		mWebReader = (WebReader) findViewById(R.id.epub_reader_view);
		mCover = findViewById(R.id.epub_cover);
		videoLayout = (FrameLayout) findViewById(R.id.epub_video_layout);
		loadingView = findViewById(R.id.epub_loading);
		mBottomBar = findViewById(R.id.epub_toolbar);
		mPanel = findViewById(R.id.epub_panel);
		mPanelTitle = (TextView) findViewById(R.id.epub_panel_title);
		mPanelList = (ListView) findViewById(R.id.epub_panel_list);
		mPanelEmpty = findViewById(R.id.epub_panel_empty);
		mSearchText = (EditText) findViewById(R.id.epub_search_text);
		lv_friendspeak_jiucuo = new ListView(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 202) {
					mPanelList.setVisibility(View.VISIBLE);
					mPanelEmpty.setVisibility(View.GONE);
				} else if (msg.what == 203) {
					mPanelList.setVisibility(View.GONE);
					mPanelEmpty.setVisibility(View.VISIBLE);
				}
			}
		};
		findViewById(R.id.epub_btn_contents).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContents();
			}
		});
		findViewById(R.id.epub_btn_bookmarks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBookmarks();
			}
		});
		findViewById(R.id.epub_btn_notes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNotes();
			}
		});
		findViewById(R.id.epub_btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchRequesting(mSearchText.getText().toString());
			}
		});

		EventBus.getDefault().register(this);
		mWebReader.setReaderListener(this);
		if (mWebReader.initializeReader(mUrl)) {
			mWebReader.openBook();
		} else {
			Toast.makeText(this, R.string.cannot_open_document, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	// ---- contents, bookmarks and notes ----

	private void showPanel(int title, android.widget.ListAdapter adapter, boolean empty) {
		hideBottom();
		mPanelTitle.setText(title);
		mPanelList.setAdapter(adapter);
		mPanelList.setVisibility(empty ? View.GONE : View.VISIBLE);
		mPanelEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
		mPanel.setVisibility(View.VISIBLE);
	}

	private void hidePanel() {
		mPanel.setVisibility(View.GONE);
	}

	/** The book's table of contents; a tap opens the chapter of the entry. */
	public void showContents() {
		final List<RowData> rows = mWebReader.mBookWrap.mContentDetails;
		CustomAdapter adapter = new CustomAdapter(this);
		adapter.setmContentDetails(rows);
		showPanel(R.string.epub_contents, adapter, rows == null || rows.isEmpty());
		mPanelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Resource target = rows.get(position).getResource();
				for (ChapterVO chapter : mWebReader.mBookWrap.mChapterList) {
					if (target != null && chapter.getResource().getHref().equalsIgnoreCase(target.getHref())) {
						hidePanel();
						showCover(false);
						mWebReader.loadChapter(chapter);
						return;
					}
				}
			}
		});
	}

	/** The bookmarks of the book, newest first; the adapter opens or deletes them. */
	public void showBookmarks() {
		ArrayList<BookmarkVO> marks = BookmarkEngine.getInstance(getApplicationContext(), bookId()).fetchAllBookmarks(bookId());
		showPanel(R.string.epub_bookmarks, new BookmarksAdapter(this, marks), marks == null || marks.isEmpty());
		mPanelList.setOnItemClickListener(null);
	}

	/** The marked passages and notes of the book; the adapter opens or deletes them. */
	public void showNotes() {
		BooknotesAdapter adapter = new BooknotesAdapter(this, mPanelList);
		showPanel(R.string.epub_notes, adapter, false);
		mPanelList.setOnItemClickListener(null);
		List<Selection> selections = SelectionEngine.getInstance(getApplicationContext(), bookId()).fetchAllSelections(bookId());
		adapter.setSelections(selections != null ? selections : new ArrayList<Selection>());
	}

	@Override
	public void onBackPressed() {
		WebReaderView page = mWebReader.getActivieWebView();
		if (page != null && page._WebChromeClient != null && page._WebChromeClient.onBackPressed()) {
			return;
		}
		if (mPanel.getVisibility() == View.VISIBLE) {
			hidePanel();
		} else {
			super.onBackPressed();
		}
	}

	private String bookId() {
		return MD5Util.md5To16(mUrl);
	}

	// ---- page turning and jumps ----

	public void gotoNextPage(int chapter, int page) {
		if (page + 1 < mWebReader.getChapterPageCount(chapter)) {
			mWebReader.gotoPage(page + 1);
		} else if (chapter + 1 < mWebReader.mBookWrap.mChapterList.size()) {
			mWebReader.loadChapter(chapter + 1, 0);
		} else {
			Toast.makeText(this, R.string.epub_last_page, Toast.LENGTH_SHORT).show();
		}
	}

	public void gotoPreviousPage(int chapter, int page) {
		if (page > 0) {
			mWebReader.gotoPage(page - 1);
		} else if (chapter > 0) {
			mWebReader.loadChapter(chapter - 1, -1);
		} else {
			showCover(true);
		}
	}

	public void gotoChapter(String url) {
		hidePanel();
		showCover(false);
		mWebReader.gotoChapter(url);
	}

	public void gotoBookMark(BookmarkVO bookmark) {
		hidePanel();
		showCover(false);
		mWebReader.gotoBookMark(bookmark);
	}

	public void deleteBookMark(BookmarkVO bookmark) {
		BookmarkEngine.getInstance(getApplicationContext(), bookId()).deleteBookmark(bookmark);
	}

	public void gotoSelection(Selection selection) {
		hidePanel();
		showCover(false);
		mWebReader.gotoSelection(selection);
	}

	/** Shows the cover over the first page, or takes it away (the reader's loading task calls it too). */
	public void showCover(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCover.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	// ---- search ----

	/** Searches the book's paginated text for {@code text} and goes to the first place found. */
	public void onSearchRequesting(String text) {
		List<PaginationContent> pages = PaginationEngine.getInstance(getApplicationContext(), bookId())
				.fetchAllPaginationInfoContent(bookId(), mWebReader.getmReaderSettings());
		if (mSearchTool != null) {
			mSearchTool.stop();
		}
		mSearchTool = new SearchTool(this, pages) {
			@Override
			protected void onSearchCancel() {
			}

			@Override
			protected void onTextNotFound() {
				Toast.makeText(EpubReaderActivity.this, R.string.text_not_found, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onTextFound(List<ResultMark> result) {
				hidePanel();
				showCover(false);
				mWebReader.gotoSearchResult(result.get(0));
			}
		};
		mSearchTool.search(text);
	}

	/** Translation of a marked passage is not offered here; the caller is told at once. */
	public void booknoteFanyi(Selection selection, IFanyi callback) {
		Toast.makeText(this, selection.getText(), Toast.LENGTH_SHORT).show();
		callback.finished();
	}

	// ---- links from the pages ----

	public void openAnnotation(String url) {
		openOtherUrl(url);
	}

	public void openOtherUrl(String url) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.setClass(this, BookWebActivity.class);
		startActivity(intent);
	}

	public void displayShareArticle(String url) {
		if (url == null || url.equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("title", "文章");
		intent.putExtra("LEFT_TITLE", "返回");
		intent.setClass(this, BookWebActivity.class);
		startActivity(intent);
	}

	/** A reader's profile is not opened from the book. */
	public void OpenUserDetail(String userId, String head) {
	}

	/** Readies the reply box for an answer to report {@code talkID}. */
	public void userTalkReply(String talkID, String talkType, String name) {
		final EditText input = new EditText(this);
		input.setHint(name == null || name.equals("") ? "" : "回复" + name + "：");
		new AlertDialog.Builder(this).setView(input).setNegativeButton(R.string.cancel, null).show();
		showKeyboard(this, input);
	}

	/** Sets the reply list's height to that of all its rows, as it sits in a scrolling panel. */
	public void setReplyListHeight_jiucuo(ListView listView, ReplyAdapter adapter) {
		int total = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST), 0);
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
			listView.setLayoutParams(params);
		}
	}

	public void hideBottom() {
		mBottomBar.setVisibility(View.GONE);
	}

	/** Hides the tool bars of the reader that is open (when settings are applied). */
	public static void hideButtons() {
		if (sCurrent != null) {
			sCurrent.hideBottom();
		}
	}

	public static void showKeyboard(Activity activity, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	// ---- video and audio ----

	public void toggleldFullscreen(boolean fullscreen) {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (fullscreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);
	}

	public void audioProgressDrag() {
	}

	public void audioProgressReset(int totalProgress) {
	}

	// ---- reader events (the reader calls these from its worker threads too) ----

	private void showLoading(final boolean show) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onPaginationStarting() {
		showLoading(true);
	}

	@Override
	public void onPaginationReady() {
		showLoading(false);
	}

	@Override
	public void onShowToolbar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBottomBar.setVisibility(mBottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public void onBookReady() {
		showLoading(false);
	}

	@Override
	public void onBookError(final String detail) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EpubReaderActivity.this, detail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onPageChanged() {
	}

	@Override
	public void onChapterReady(int chapterIndex) {
		showLoading(false);
	}

	@Override
	public void onPageNavigationFinish(int chapterIndex, int pageInChapter) {
	}

	@Override
	public void onChapterLoading(int chapterIndex) {
		showLoading(true);
	}

	@Override
	public void onCurrentPageChanged(int chapterIndex, int pageInChapter, int total) {
	}

	@Override
	public void onThemeApplied() {
	}

	@Override
	public void onPaginationProgressChanged(int pageIndex) {
	}

	@Override
	public void onPaginationCursoryReady() {
	}

	@Override
	public void onPagiContentingReady() {
	}

	/**
	 * The note dialog's answer: a note added to (101) or changed on (102) the marked passage is
	 * stored with its colour, and the page is drawn again; a dialog given up (100) drops the
	 * selection.
	 */
	public void onEventMainThread(XEvent event) {
		if (event.eventCode == XEvent.HIGHLIGHT_ADD || event.eventCode == XEvent.HIGHLIGHT_MODI) {
			Selection selection = event.highlight != null ? event.highlight : mWebReader.getmCurrentSelection();
			if (selection == null) {
				return;
			}
			selection.setNote(event.noteText);
			if (event.style_color != null) {
				selection.setColor(event.style_color);
			} else if (SelectionColor.INITIAL.equals(selection.getColor())) {
				selection.setColor(SelectionColor.DEFAULT);
			}
			SelectionEngine.getInstance(getApplicationContext(), bookId()).insertSelection(selection);
			mWebReader.hideContextMenu();
			mWebReader.reloadCurrentPage();
		} else if (event.eventCode == XEvent.HIGHLIGHT_CLEAR) {
			mWebReader.hideContextMenu();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mSearchTool != null) {
			mSearchTool.stop();
		}
		mWebReader.closeBook();
		if (sCurrent == this) {
			sCurrent = null;
		}
		super.onDestroy();
	}
}
