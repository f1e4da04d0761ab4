package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.PaginationCursory;
import com.school.reader.bean.Selection;
import com.school.reader.bean.SelectionColor;
import com.school.reader.engine.SelectionEngine;
import com.school.reader.event.XEvent;
import com.school.reader.interfacer.IFanyi;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.popupwindow.QuickAction;
import com.school.reader.popupwindow.SelectionPopup;
import com.school.reader.scheduler.CommandingTask;
import com.school.reader.vo.BookmarkVO;
import com.school.reader.vo.ChapterVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import com.school.utils.Utility;
import com.alrovia.R;
import com.alrovia.bean.ResultMark;
import com.alrovia.util.DialogUtil;
import nl.siegmann.epublib.util.StringUtil;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams" })
public class WebReader extends RelativeLayout implements ReaderController, FlipAnimationView.PageProvider, PopupWindow.OnDismissListener {

	private boolean mPaginating = true;

	protected SelectionPopup mContextMenu;

	private TextSelectionSupport mTextSelectionSupport;

	public String book_url = "";

	public int mCurChapter = 0;

	private int mMaxPage = 1;

	public BookWrap mBookWrap = new BookWrap();

	private EpubReaderActivity activity;

	/**
	 * 用来记录每个章节的分页时光标以及页数
	 */
	private SparseArray<PaginationCursory> mPagePaginationCursory = new SparseArray<PaginationCursory>();

	private Selection mCurrentSelection;

	protected boolean mContextMenuVisible;

	// Saves a note on mCurrentSelection: it inserts the note icon, stores the text and then
	// repaints the selection in its colour.
	private class SaveNoteRunner implements Runnable {
		private WebReaderView webview;
		private String mNote;

		public SaveNoteRunner(WebReaderView webview, String mNote) {
			this.webview = webview;
			this.mNote = mNote;

		}

		@Override
		public void run() {
			// WebView.loadUrl must run on the UI thread, which is why this and the other runners
			// are posted through runOnUiThread.
			String js = String.format("javascript:insertNoteIcon(%d);", mCurrentSelection.getId());
			webview.loadUrl(js);
			// A selection that gets a note but was never coloured takes the default colour, so the
			// note shows a highlight.
			if (mCurrentSelection.getColor().equals(SelectionColor.INITIAL)) {
				mCurrentSelection.setColor(SelectionColor.DEFAULT);
			}
			mCurrentSelection.setNote(mNote);
			activity.runOnUiThread(new MarkSelectionColorRunner(webview, mCurrentSelection.getColor()));
		}

	}

	/**
	 * 选中已保存的选区，并设为当前选区
	 */
	private class SelectSelectionRunner implements Runnable {
		private WebView webview;
		private Selection mSelection;

		public SelectSelectionRunner(WebView webview, Selection mSelection) {
			this.webview = webview;
			this.mSelection = mSelection;

		}

		@Override
		public void run() {
			mCurrentSelection = mSelection;
			// The WebView gets only the start and end numbers here; noteId is not passed.
			int noteId = StringUtil.isEmpty(mSelection.getNote()) ? 0 : mSelection.getId();
			String js = String.format("javascript:selectSelectionRange(%d,%d);", mSelection.getStart_number(), mSelection.getEnd_number());
			webview.loadUrl(js);
		}

	}

	// Looks up a saved selection covering the touched range in the current chapter. If one is
	// found, it becomes current and true is returned. Otherwise selection mode ends and false is
	// returned.
	private boolean handleSingleTouch(WebReaderView webview, int start_number, int end_number) {
		boolean has_selected = true;

		String bookid = MD5Util.md5To16(book_url);
		Selection selection = SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).findSelectionFromPosition(
				bookid, mCurChapter, start_number, end_number);
		if (selection != null) {
			activity.runOnUiThread(new SelectSelectionRunner(webview, selection));
			DebugTagUtil.debug_selection("Selected " + selection.getStart_number() + "-" + selection.getEnd_number());
			webview.setValidWebViewAction(true);
		} else {
			// not found a selection,disable the selection function.
			mTextSelectionSupport.endSelectionMode();
			DebugTagUtil.debug_selection("Not found selection");
			has_selected = false;
		}
		return has_selected;
	}

	/*
	 * 显示笔记编辑框
	 */
	@SuppressWarnings("deprecation")
	private void showNoteDialog(final WebReaderView webview) {
		final Dialog alertDialog = new Dialog(activity, R.style.CustomAlertDialog);
		ViewGroup dialogView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_note, null);

		final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_note_et);
		editText.setText(mCurrentSelection.getNote());
		editText.setSelection(editText.getText().length());
		alertDialog.setContentView(dialogView);

		TextView noteTextView = (TextView) dialogView.findViewById(R.id.dialog_note_text);
		noteTextView.setText(mCurrentSelection.getText());

		String color = mCurrentSelection.getColor();

		TextView versesView = (TextView) dialogView.findViewById(R.id.dialog_note_verse_tv);// 第几章第几节
		versesView.setText(Utility.formatNoteChapter(mCurrentSelection));

		// 显示笔记对应的颜色
		if (color.equals(SelectionColor.INITIAL)) {
			color = SelectionColor.DEFAULT;
		}
		View colorView = dialogView.findViewById(R.id.dialog_note_color_iv);
		if (!color.equals(SelectionColor.UNDERLINE)) {
			colorView.setVisibility(View.VISIBLE);
			colorView.setBackgroundColor(Color.parseColor(color));
		} else {
			colorView.setVisibility(View.GONE);
			noteTextView.setPaintFlags(noteTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}

		dialogView.findViewById(R.id.dialog_note_save_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String note = editText.getText().toString();
				activity.runOnUiThread(new SaveNoteRunner(webview, note));
				alertDialog.dismiss();
			}
		});

		dialogView.findViewById(R.id.dialog_note_close_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();

	}

	/**
	 * 隐藏选区菜单
	 */
	public void hideContextMenu() {
		// Posted to the UI thread, so this can be called from any thread; it does nothing if no
		// menu was ever created.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mContextMenu != null) {
					mContextMenu.dismiss();
				}
			}
		});
	}

	/**
	 * 删除笔记弹出框
	 */
	public void showConfirmRemoveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete");
		builder.setMessage("Are you sure you want to delete this margin note?");
		builder.setPositiveButton("Yes, Delete it", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeSelection();
			}
		});
		builder.setNeutralButton("No", null);
		builder.create().show();
	}

	/**
	 *移除选则区域
	 */
	private void removeSelection() {
		// Removing repaints the selection with INITIAL, then closes the menu.
		activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.INITIAL));
		hideContextMenu();
	}

	private void showContextMenu(WebView mWebview) {
		if (!mContextMenuVisible && mCurrentSelection != null) {

			initContextMenu(XEvent.OPERATE_TYPE.OPERATE_ADD);

			// The flag is set before the show is posted, so a repeated call cannot queue a second
			// popup.
			mContextMenuVisible = true;
			final int dpiSize;
			final int fontsize = mCurrentSelection.getFontSize();
			// A selection with no font size falls back to the WebView default size. Both are dp
			// values converted to pixels: 16 dp at density 2 gives 32 px.
			if (fontsize <= 0) {
				dpiSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWebview.getSettings().getDefaultFontSize(), getResources()
						.getDisplayMetrics());
				DebugTagUtil.debug_selection("getDefaultFontSize=" + mWebview.getSettings().getDefaultFontSize());
			} else {
				dpiSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontsize, getResources().getDisplayMetrics());
				DebugTagUtil.debug_selection("fontSizeInDpi=" + dpiSize);
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {
					// 在选区两端的手柄之间显示菜单
					mContextMenu.show(mTextSelectionSupport.getStartSelectionHandle(), mTextSelectionSupport.getEndSelectionHandle(), dpiSize);
				}
			});

		}
	}

	private void showContextMenu(int left, int top, int bottom, int right, int fontSize) {

		// Shows the menu for an existing selection at the given box; it does nothing while a menu
		// is already visible.
		if (!mContextMenuVisible) {

			initContextMenu(XEvent.OPERATE_TYPE.OPERATE_MODI);
			mContextMenuVisible = true;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					mContextMenu.show(getActivieWebView(), left, top, bottom, right, fontSize);
				}
			});
		}
	}

	private void saveSelection() {

		if (mCurrentSelection == null) {
			Log.e("ReaderFragment", "Save selection null=.=");
		} else {
			// The current chapter index is stamped before the insert, so the stored selection is
			// tied to the chapter on screen.
			mCurrentSelection.setChapterIndex(mCurChapter);
			DebugTagUtil.debug_selection(":::Saving to db selection::: " + mCurrentSelection.toString());
			SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).insertSelection(mCurrentSelection);
		}
	}

	/**
	 * 还原选区
	 */
	private void restoreSelection(WebView mWebview, Selection selection) {
		// The WebView receives note id 0 when the note is empty and the selection id otherwise.
		// The colour is passed as a quoted string.
		int noteId = StringUtil.isEmpty(selection.getNote()) ? 0 : selection.getId();
		String js = String.format("javascript:restoreSavedSelection(%d,%d,\"%s\",%d);", selection.getStart_number(), selection.getEnd_number(),
				selection.getColor(), noteId);
		mWebview.loadUrl(js);
	}

	/**
	 * 选区菜单关闭时更新当前webview的状态
	 */
	@Override
	public void onDismiss() {
		DebugTagUtil.debug_selection(getClass().getSimpleName() + "__Dismiss popup");
		// Only a dismiss of a menu that was shown marks the WebView action valid and its popup
		// status as changed; any other dismiss clears that status.
		if (mContextMenuVisible) {
			getActivieWebView().setValidWebViewAction(true);
			getActivieWebView().mPopupwindowStatusChanged = true;
			mContextMenuVisible = false;
		} else {
			getActivieWebView().mPopupwindowStatusChanged = false;
		}
	}

	private void initContextMenu(XEvent.OPERATE_TYPE type) {

		if (activity == null) {
			return;
		}

		if (mCurrentSelection == null) {
			return;
		}
		// Any previous popup is replaced, and this view listens for its dismissal to reset the
		// visibility flag.
		mContextMenu = new SelectionPopup(activity, mCurrentSelection.getId() > 0, type);

		mContextMenu.setOnDismissListener(this);

		mContextMenu.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, View v, int pos, int actionId) {
				// 处理这些事件
				switch (actionId) {
				case 4: {
					// 删除前确认
					showConfirmRemoveDialog();
				}
					break;
				case 10: {
					// 划线操作
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.UNDERLINE));
				}
					break;
				case 12: {
					// 复制
					Utility.copyToClipboard(activity, mCurrentSelection.getText());
				}
					break;
				case 20: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_CC0000));
				}
					break;
				case 21: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_FF6600));
				}
					break;
				case 22: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_308000));
				}
					break;
				case 23: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_009264));
				}
					break;
				case 24: {
					activity.runOnUiThread(new MarkSelectionColorRunner(getActivieWebView(), SelectionColor.COLOR_0066CC));
				}
					break;
				case 30: {
					// 搜索
					activity.onSearchRequesting(mCurrentSelection.getText());
				}
					break;
				case 31: {
					// 添加笔记
					if (mCurrentSelection != null) {
						selectionAddReq(mCurrentSelection);
					}
				}
					break;
				case 32: {
					// 报错反馈
					selectionFeedbackReq(mCurrentSelection);
				}
					break;
				case 33: {
					// 清除选区
					removeSelection();
				}
					break;
				case 34: {
					// 翻译,完成后隐藏菜单
					activity.booknoteFanyi(getmCurrentSelection(), new IFanyi() {
						@Override
						public void finished() {
							hideContextMenu();
						}
					});
				}
					break;
				case 40: {
					// 搜索
					activity.onSearchRequesting(mCurrentSelection.getText());
				}
					break;
				case 41: {
					// 修改笔记
					if (mCurrentSelection != null) {
						sectionModiReq(mCurrentSelection);
					}
				}
					break;
				case 42: {
					// 报错反馈
					selectionFeedbackReq(mCurrentSelection);
				}
					break;
				case 43: {
					// 清除选区
					removeSelection();
				}
					break;
				case 44: {
					// 翻译,完成后隐藏菜单
					activity.booknoteFanyi(getmCurrentSelection(), new IFanyi() {
						@Override
						public void finished() {
							hideContextMenu();
						}
					});
				}
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 给当前选区保存笔记.
	 * 
	 * @param style_color
	 *            颜色
	 * @param noteText
	 *            笔记内容
	 */
	public void selectionAdd(String style_color, String noteText) {
		final WebReaderView webview = getActivieWebView();
		activity.runOnUiThread(new SaveNoteRunner(webview, noteText));
	}

	/**
	 * 打开添加笔记对话框
	 */
	public void selectionAddReq(final Selection highlight) {
		if (highlight == null) {
			DialogUtil.showToast(activity, "添加笔记时发生了什么事？");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ErrorDialog errorDialog = new ErrorDialog(activity, highlight.getText(), ErrorDialog.TYPE_NOTE_ADD, "0", "0", highlight);
				errorDialog.show();
			}
		});
	}

	/**
	 * 打开修改笔记对话框
	 */
	public void sectionModiReq(final Selection highlight) {
		if (highlight == null) {
			DialogUtil.showToast(activity, "修改笔记时发生了什么事？");
			return;
		}
		ErrorDialog errorDialog = new ErrorDialog(activity, highlight.getText(), ErrorDialog.TYPE_NOTE_MODI, "0", "0", highlight);
		errorDialog.show();
	}

	/**
	 * 打开反馈/报错对话框
	 */
	public void selectionFeedbackReq(final Selection highlight) {
		if (highlight == null) {
			DialogUtil.showToast(activity, "添加反馈时发生了什么事？");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				int pid = highlight.getPageNumber();
				String chapName = getChapterHref(highlight.getChapterIndex());
				String eBookPageUrl;
				String fullUrl = activity.bean.getBook_file();
				// The URL is built as the book file up to "mobile", then "mobile/html/OEBPS/",
				// then the chapter href up to its first dot, then ".html". For example,
				// ".../b/mobile/x.epub" with "ch1.xhtml" gives ".../b/mobile/html/OEBPS/ch1.html".
				// Both indexOf calls must find a match, or substring throws.
				int index = fullUrl.indexOf("mobile");
				StringBuffer sb = new StringBuffer();
				String path = fullUrl.substring(0, index);
				sb.append(path);
				sb.append("mobile/html/OEBPS/");
				index = chapName.indexOf(".");
				sb.append(chapName.substring(0, index));
				sb.append(".html");
				eBookPageUrl = sb.toString();
				String eBookVersionNo = String.valueOf(activity.bean.getVersion());
				String cutOut = highlight.getText();
				String pageId = String.valueOf(pid);
				String bookId = activity.bean != null ? activity.bean.getId() : "50197";

				ErrorDialog errorDialog = new ErrorDialog(activity, cutOut, ErrorDialog.TYPE_ERROR, bookId, pageId, highlight, eBookVersionNo,
						eBookPageUrl);
				errorDialog.show();
			}
		});

	}

	@Override
	public void gotoSearchResult(ResultMark rm) {
		loadChapter(rm.getChapterindex(), rm.getPageindex());
	}

	@Override
	public void gotoSelection(Selection selection) {
		gotoChapterRatio(selection.getChapterIndex(), selection.getRatio());
	}

	@Override
	public void gotoBookMark(BookmarkVO bookmark) {
		gotoChapterRatio(bookmark.getIndexOfChapter(), bookmark.getRatio());
	}

	/**
	 * 按章节内的比例跳转
	 * 
	 * @param indexOfChapter
	 * @param ratio
	 */
	private void gotoChapterRatio(int indexOfChapter, float ratio) {
		DebugTagUtil.debug_openbook("如果书签、笔记导航不精准，请在这里思考下人生.");
		int pageIndex;
		if (BookWrap.NavigateMode.CursoryMode == mBookWrap.getmNavigateMode()) {
			PaginationCursory payPaginationCursory = mPagePaginationCursory.get(indexOfChapter);
			// Cursory mode needs a cursory entry for this chapter; SparseArray.get returns null
			// for a missing key. The page is floor(ratio × page count), so ratio 0.5 of 9 pages
			// gives page 4.
			float pagecounts = payPaginationCursory.getChapterPageCounts();
			pageIndex = (int) Math.floor(ratio * pagecounts);
		} else {
			ChapterVO chapter = mBookWrap.mChapterList.get(indexOfChapter);
			float pagecounts = chapter.getPageCount();
			pageIndex = (int) Math.floor(ratio * pagecounts);
		}
		// The chapter is marked NOT_LOADED and loaded at page 0, and the jump is queued as a
		// command for when loading is done.
		mBookWrap.mChapterList.get(indexOfChapter).chapterState = ChapterVO.ChapterState.NOT_LOADED;
		loadChapter(indexOfChapter, 0);
		offerCommandingTask(CommandingTask.CommandingTaskType.JumpPage, pageIndex);
	}

	/**
	 * NavigateMode.NoneMode 所有状态定位0点
	 */
	@Override
	public void gotoPercent(float percent) {
		// Accurate mode acts only when pagination has finished and chapters exist; otherwise the
		// call is ignored.
		if (BookWrap.NavigateMode.AccurateMode == mBookWrap.getmNavigateMode()) {
			// 不处于分页时&&存在书籍内容
			if (!mPaginating && mBookWrap.mChapterList.size() > 0) {
				int gotoPageIndex = (int) (mBookWrap.getGlobalPageCounts() * percent);
				int pageCount = mBookWrap.getGlobalPageCounts();
				// A percent of 1.0 gives the page count itself, so it is clamped to the last page:
				// 200 pages gives index 199.
				if (gotoPageIndex >= pageCount) {
					gotoPageIndex = pageCount - 1;
				}
				gotoPage(gotoPageIndex);
			}
		}else if (BookWrap.NavigateMode.CursoryMode == mBookWrap.getmNavigateMode()) {
			// Cursory mode scales the global length instead of the page count and clamps to its
			// last unit the same way.
			int gotoPageIndex = (int) (mBookWrap.getGlobalLength() * percent);
			int pageCount = (int) mBookWrap.getGlobalLength();
			if (gotoPageIndex >= pageCount) {
				gotoPageIndex = pageCount - 1;
			}
			gotoPageCursory(gotoPageIndex);

		} else if (BookWrap.NavigateMode.NoneMode == mBookWrap.getmNavigateMode()) {
			DialogUtil.showToast(activity, "大部分事件都会，唯独这件不会,所以我回到了原点.");
			// With no navigation data, every percent goes back to the start of chapter 0; its
			// rendering task is dropped and the chapter reloaded.
			mBookWrap.mChapterList.get(0).chapterState = ChapterVO.ChapterState.NOT_LOADED;
			deleteRenderingTask(0);
			loadChapter(0, 0);
			offerCommandingTask(CommandingTask.CommandingTaskType.JumpRatio, 0f);
		}
	}
	
	/**
	 * 根据文本字数进行跳转
	 * @param cursoryNum
	 */
	@Override
	public void gotoPageCursory(int cursoryNum)
	{
			// Maps a book-wide cursory number to a chapter and a page within it. Each entry covers
			// [prechapter counts, prechapter counts + chapter counts), and entries are read by
			// keys 0..size-1. For example, chapter 0 with 10 and chapter 1 with prechapter 10 and
			// 20 puts 15 in chapter 1, page 5. Nothing happens while no chapter has cursory data.
			PaginationCursory paginationCursory;
			// 跳转到的章节
			int tmpChapIndex = mCurChapter;
			int tmpPageIndex = cursoryNum;
			if (mPagePaginationCursory.size() > 0) {
				int pageCount = (int) mBookWrap.getGlobalLength();
				if (cursoryNum < pageCount) {
					for (int i = 0; i < mPagePaginationCursory.size(); i++) {
						paginationCursory = mPagePaginationCursory.get(i);
						if (cursoryNum >= paginationCursory.getPrechapterPageCounts()
								&& cursoryNum < (paginationCursory.getPrechapterPageCounts() + paginationCursory.getChapterPageCounts())) {
							tmpChapIndex = i;
							tmpPageIndex = cursoryNum - paginationCursory.getPrechapterPageCounts();
							break;
						}
					}
				} else {
					// A number at or past the global length lands on the last page of the last
					// chapter with cursory data.
					tmpChapIndex = mPagePaginationCursory.size() - 1;
					tmpPageIndex = mPagePaginationCursory.get(tmpChapIndex).getChapterPageCounts() - 1;
				}
				// When the jump skips more than one chapter, both the target and the current
				// chapter are marked NOT_LOADED before loading.
				if(Math.abs(tmpChapIndex - mCurChapter) > 1)
				{
					//跳转到的章节
					mBookWrap.mChapterList.get(tmpChapIndex).chapterState = ChapterVO.ChapterState.NOT_LOADED;
					mBookWrap.mChapterList.get(mCurChapter).chapterState = ChapterVO.ChapterState.NOT_LOADED;
				}
				// The max page is reset to 1 before the target chapter loads.
				mMaxPage = 1;
				loadChapter(tmpChapIndex, tmpPageIndex);
			}
	}
}
