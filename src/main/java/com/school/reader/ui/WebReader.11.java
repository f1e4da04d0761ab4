package com.school.reader.ui;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.school.reader.activity.EpubReaderActivity;
import com.school.reader.bean.ReadingProgress;
import com.school.reader.bean.Selection;
import com.school.reader.bean.SelectionColor;
import com.school.reader.engine.SelectionEngine;
import com.school.reader.interfacer.ReaderController;
import com.school.reader.interfacer.ReaderListener;
import com.school.reader.marker.TextSelectionSupport;
import com.school.reader.model.BookWrap;
import com.school.reader.pagecurl.FlipAnimationView;
import com.school.reader.scheduler.ParallelTask;
import com.school.reader.scheduler.PendingTask;
import com.school.reader.vo.ChapterVO;
import com.school.utils.DebugTagUtil;
import com.school.utils.MD5Util;
import com.school.utils.ResourceUtil;
import com.alrovia.downloder.FileDownloader;
import com.alrovia.service.TaskManagerFactory;
import com.alrovia.util.Logger;
import com.alrovia.util.SharedUtil;
import com.alrovia.util.ToolsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.util.StringUtil;

@SuppressLint({ "NewApi", "ClickableViewAccessibility", "Recycle", "HandlerLeak", "SetJavaScriptEnabled", "InflateParams" })
public class WebReader extends RelativeLayout implements ReaderController, FlipAnimationView.PageProvider, PopupWindow.OnDismissListener{
	
	public String book_url = "";
	
	private EpubReaderActivity activity;
	private ReaderListener readerListener;
	
	private String baseUrl = "";
	private String basePath;
	private FileDownloader downloader;
	
	private ContentGetingTask mContentGetingTask;
	private ContentingTask mContentingTask;
	private PaginatingTask mPaginatingTask;
	
	// Three web views are held in slots. mWebViewIndices[i] is the chapter index currently loaded
	// in slot i.
	private WebReaderView[] mWebViews = new WebReaderView[3];
	private int[] mWebViewIndices = new int[3];
	
	public int mCurChapter = 0;
	public int mCurPage = 0; // 例 0, 1,2,3,4,5,6,7
	private int mMaxPage = 1; // 例如 这个有8页
	
	private boolean mBookReady = false;
	public BookWrap mBookWrap = new BookWrap();

	private Selection mCurrentSelection;
	
	protected float density;


	private class RenderingTask extends ParallelTask<Bundle, Integer, Boolean> {
		
		private boolean runAsDaemon = true;

		/**
		 * runAsDaemon is cleared first so the rendering loop exits on its next pass. Queued
		 * rendering tasks are then cleared before the task is cancelled.
		 */
		public void cancel() {
			runAsDaemon = false;
			clearRendingTask();
			this.cancel(true);
		}

		@Override
		protected Boolean doInBackground(Bundle... params) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
			Boolean result = Boolean.TRUE;
			// A book parsed by an earlier run returns TRUE at once. Resource extraction, progress
			// restore, the background tasks and the rendering loop are all skipped.
			if (mBookWrap.book != null) {
				return result;
			}
			try {
				DebugTagUtil.debug_openbook("call WebReader :: doInBackground  : ");
				mBookWrap.book = (new EpubReader()).readEpub(new FileInputStream(book_url));
				DebugTagUtil.debug_openbook("call WebReader :: doInBackground readEpub end :  ");
			} catch (Exception e) {
				e.printStackTrace();
				if (readerListener != null) {
					readerListener.onBookError("书籍出现什么问题？导致阅读器悲剧的退出了!");
				}
				result = false;
				return result;
			}

			try {

				// The 16-character MD5 of book_url names the extraction directory. The same key is
				// used as the bookid for stored selections.
				String bookDir = MD5Util.md5To16(book_url);

				basePath = ResourceUtil.makeExtraDirectory(activity, bookDir);
				baseUrl = "file://" + basePath; // WebView 源文件目录路径
				DebugTagUtil.debug_openbook("loadEbook ::" + baseUrl);

				// Resources are unpacked and the script, style and image files are copied before
				// the contents table is read.
				downloadResource(basePath);
				unZipResource(book_url, basePath); // 解压缩epub文件
				copyJsFile(basePath); // 复制js包 拷贝
				copyCssFile(basePath);
				copyImgFile(basePath);
				createNoMedia(ResourceUtil.makeExtraDirectory(activity, ""));
				mBookWrap.mContentDetails.clear();
				logContentsTable(mBookWrap.book.getTableOfContents().getTocReferences(), 0);
				validContentsTable();
				mBookWrap.mTocList.clear();

				genTocList();
				mBookWrap.mVideoPosterList.clear();
				
				genPosterList();

				execGenPoster();
			} catch (Exception e) {
				e.printStackTrace();
				if (readerListener != null) {
					readerListener.onBookError("书籍中资源出现什么问题？导致阅读器悲剧的退出了!");
				}
				result = false;
				return result;
			}
			
			resetChapterListStatus();
			DebugTagUtil.debug_openbook("注意resetPagePagination 里面的各个容器里面的代码是否同步.");
			resetPagePagination();
			ReadingProgress rp = getReadingProgress();
			if (rp != null) {
				// A qrChapter of -1 or lower means no scanned chapter, so saved progress is
				// restored. Otherwise the scanned chapter opens at page 0. Without saved progress,
				// both cases open chapter 0, page 0 with the cover shown.
				if (activity.qrChapter <= -1) {
					mCurChapter = rp.getChapterindex();
					
					DebugTagUtil.debug_timer("mCurChapter test2 :: "+mCurChapter);
					mCurPage = rp.getPageindex();
					
					activity.showCover(false);
				} else {
					mCurChapter = activity.qrChapter;
					mCurPage = 0;
					activity.showCover(false);
					DebugTagUtil.debug_timer("扫码进来的，定位到的章节 :: "+mCurChapter);
				}
			} else {
				if (activity.qrChapter <= -1) {
					mCurChapter = 0;
					mCurPage = 0;

				} else {
					mCurChapter = 0;
					mCurPage = 0;
				}
				
				DebugTagUtil.debug_timer("mCurChapter test3 :: "+mCurChapter);
				
				activity.showCover(true);
				
			}

			// onBookReady is reported at most once. An empty chapter list ends the task with false
			// before the background tasks are started. With no readerListener, the first chapter
			// is not loaded here.
			if (!mBookReady) {

				mBookReady = true;
				
				if (readerListener != null) {
					if (mBookWrap.mChapterList.size() <= 0) {
						DebugTagUtil.debug_openbook("打开eshu失败。");
						readerListener.onBookError("选择加载的章节顽皮的消失了。");
						result = false;
						return result;
					}
					loadChapter(mCurChapter, mCurPage);
					readerListener.onBookReady();
				}
			}
			// 启动后台任务
			mPaginatingTask = new PaginatingTask();
			mPaginatingTask.execute(params);
			
			mContentGetingTask = new ContentGetingTask();
			mContentGetingTask.execute(params);
			
			mContentingTask = new ContentingTask();
			mContentingTask.execute(params);
			
			
			

			// Runs until a Kill task arrives, cancel() clears runAsDaemon, or any exception
			// reports onBookError and ends the task with false.
			while (runAsDaemon) {
				try {
					PendingTask pendingTask = null;
					pendingTask = pollRenderingTask();
					
					if (pendingTask != null) {
						if (pendingTask.type == PendingTask.PendingTaskType.Kill) {
							runAsDaemon = false;
							return result;
						}
						int chapterIndex = pendingTask.chapterIndex;
						final int slotIndex = getSlot(chapterIndex);
						// Records which chapter this slot now holds. The Blank handler reads it
						// later.
						mWebViewIndices[slotIndex] = chapterIndex;
						
						// For a chapter that is already READY, only ApplyRuntimeSetting does any
						// work. Cache, Blank and load requests are ignored.
						if (mBookWrap.mChapterList.get(chapterIndex).chapterState == ChapterVO.ChapterState.READY) {
							if (pendingTask.type == PendingTask.PendingTaskType.ApplyRuntimeSetting) {
								applyRuntimeSetting(false);
							} else if(pendingTask.type == PendingTask.PendingTaskType.Cache){
								
							}else if (pendingTask.type == PendingTask.PendingTaskType.Blank) {
								
							} else {
								
							}
						} else {
							if (pendingTask.type == PendingTask.PendingTaskType.Blank) {
								// Blank releases the slot's web view on the UI thread and marks
								// its chapter NOT_LOADED so it can be loaded again.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mWebViews[slotIndex].stopLoading();
										mWebViews[slotIndex].clearCache(true);
										mWebViews[slotIndex].clearWebview();
										mWebViews[slotIndex].freeMemory();

										DebugTagUtil.debug_js_timeline("Blank page.");
										System.gc();
										// The chapter is read from the slot when this runs on the
										// UI thread, not from chapterIndex, so it may differ if
										// the slot was reassigned in between. Out-of-range values
										// skip the NOT_LOADED reset.
										int index = mWebViewIndices[slotIndex];
										if (index < 0 || index >= mBookWrap.mChapterList.size()) {
											return;
										}
										mBookWrap.mChapterList.get(index).chapterState = ChapterVO.ChapterState.NOT_LOADED;
										DebugTagUtil.debug_loadingstatus("章节 ："+index+" 加载状态 : "+ChapterVO.ChapterState.NOT_LOADED);
									}
								});
							} else if (pendingTask.type == PendingTask.PendingTaskType.ApplyRuntimeSetting) {
								applyRuntimeSetting(false);
							} else {
	
								// The chapter is marked LOADING before loadChapter so its state is
								// set before the load starts. The last argument tells loadChapter
								// this is a Cache request.
								mBookWrap.mChapterList.get(chapterIndex).chapterState = ChapterVO.ChapterState.LOADING;
								DebugTagUtil.debug_loadingstatus("章节 ："+chapterIndex+" 加载状态 : "+ChapterVO.ChapterState.LOADING);
								
								loadChapter(chapterIndex, mWebViews[slotIndex], pendingTask.type == PendingTask.PendingTaskType.Cache);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (readerListener != null) {
						readerListener.onBookError("出现错误，坚决地退出了。");
					}
					result = false;
					return result;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	
	private class SaveNoteRunner implements Runnable {
		
		private WebReaderView webview;
		private String mNote;

		public SaveNoteRunner(WebReaderView webview, String mNote) {
			this.webview = webview;
			this.mNote = mNote;
		}

		@Override
		public void run() {
			String js = String.format("javascript:insertNoteIcon(%d);", mCurrentSelection.getId());
			webview.loadUrl(js);
			// A note on an uncoloured selection switches it to the DEFAULT colour before the
			// highlight is redrawn. mCurrentSelection must be set when this runs.
			if (mCurrentSelection.getColor().equals(SelectionColor.INITIAL)) {
				mCurrentSelection.setColor(SelectionColor.DEFAULT);
			}
			mCurrentSelection.setNote(mNote);
			activity.runOnUiThread(new MarkSelectionColorRunner(webview, mCurrentSelection.getColor()));
		}

	}
	
	private class SelectSelectionRunner implements Runnable {

		private WebView webview;
		private Selection mSelection;

		public SelectSelectionRunner(WebView webview, Selection mSelection) {
			this.webview = webview;
			this.mSelection = mSelection;
		}

		@Override
		public void run() {
			// Runs on the UI thread and makes this the current selection before its range is
			// highlighted by start and end number.
			mCurrentSelection = mSelection;
			if (!StringUtil.isEmpty(mSelection.getNote())) {
				mSelection.getId();
			}

			String js = String.format("javascript:selectSelectionRange(%d,%d);",   
					mSelection.getStart_number(),  
					mSelection.getEnd_number());   
			webview.loadUrl(js);  
		}

	}
	
	private class SelectionInPageRunnerRunnable implements Runnable {

		private WebView webview = null;
		private int chapterindex = -1;
		
		public void setWebview(WebView webview) {
			this.webview = webview;
		}
		
		public void setChapterIndex(int chapterindex) {
			this.chapterindex = chapterindex;
		}

		@Override
		public void run() {
			
			if(chapterindex < 0){
				DebugTagUtil.debug_selection("!@#!@#$%#!%#!@#$抓狂 :不知道抓取那个章节的数据啊？");
			}
			
			if(webview == null){
				DebugTagUtil.debug_selection("!@#!@#$%#!%#!@#$抓狂 :不知道那个webview 需要我来处理啊.....？");
			}
			
			// Existing note icons are removed before the chapter's stored selections are restored,
			// so icons are not added twice. The live selection is cleared afterwards.
			String js = "javascript:removeAllNoteIcon();";
			webview.loadUrl(js);
			
			String bookid = MD5Util.md5To16(book_url);
			List<Selection> selections = SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url))
					.fetchAllSelections(bookid, chapterindex);
			DebugTagUtil.debug_selection("恢复章节"+chapterindex+"的笔记......");
			for(Selection selection : selections){
				DebugTagUtil.debug_selection("恢复笔记  : "+selection.toString());
			}
			DebugTagUtil.debug_selection("恢复章节"+chapterindex+"的笔记完成");
			
			
			DebugTagUtil.debug_selection("Selections in page " + selections.size());
			
			for (Selection s : selections) {
				restoreSelection(webview, s);
			}
			js = "javascript:android.selection.clearSelection();";
			webview.loadUrl(js);
		}
	}
	/**
	 * Receives selection, drag and media callbacks from the page script of one web view.
	 */
	private class TextSelectionListener implements TextSelectionSupport.SelectionListener {

		private WebReaderView webview;
		
		public TextSelectionListener(WebReaderView wv) {
			webview = wv;
		}

		@Override
		public void startSelection() {
			showContextMenu(webview);
		}

		@Override
		public void selectionChanged(String text) {

		}

		@Override
		public void endSelection() {
			hideContextMenu();
			mCurrentSelection = null;
		}

		@Override
		public void startDrag() {
			hideContextMenu();
		}

		@Override
		public void endDrag() {
			// WebView calls must be made on the UI thread, so the script call is posted there.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String js = "javascript:endDrag();";
					webview.loadUrl(js);
				}
			});
		}

		@Override
		public void onDragDone() {
			if (mCurrentSelection != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String js = String.format("javascript:onDragDone(\"%s\");", mCurrentSelection.getColor());
						webview.loadUrl(js);
					}
				});
				
			}
		}

		@Override
		public void onHandlesDrawn() {
			showContextMenu(webview);
		}

		@Override
		public void onSingleTouch(int start, int end) {
			handleSingleTouch(webview, start, end);
		}

		@Override
		public void notifyRangeCoords(int left, int top, int bottom, int right, int fontSize) {
			showContextMenu(left, top, bottom, right, fontSize);
		}

		/*
		 * 点击笔记时，选中该笔记。
		 */
		@Override
		public void noteClicked(int id) {
			try {
				Selection selection = SelectionEngine.getInstance(activity.getApplicationContext(), MD5Util.md5To16(book_url)).getSelectionById(
						id);
				if (selection != null) {
					activity.runOnUiThread(new SelectSelectionRunner(webview, selection));
					selectionAddReq(mCurrentSelection);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onImageCallback(String src) {
			imageCallback(src);
		}

		@Override
		public void onVideoCallback(String src, String left, String top, String right, String bottom) {
			int l, t, r, b;
			try {
				// Script coordinates are scaled by density. For example, "10.5" at density 2.0
				// gives 21. If any value fails to parse, all four become -1.
				l = (int) (density * Double.parseDouble(left));
				t = (int) (density * Double.parseDouble(top));
				r = (int) (density * Double.parseDouble(right));
				b = (int) (density * Double.parseDouble(bottom));
			} catch (NumberFormatException e) {
				l = t = r = b = -1;
				e.printStackTrace();
			}
			videoCallback(src, l, t, r, b);
		}

		@Override
		public void onAudioCallback(String src, String left, String top, String right, String bottom) {
			int l, t, r, b;
			try {
				// Same scaling as for video: any value that fails to parse sets all four
				// coordinates to -1.
				l = (int) (density * Double.parseDouble(left));
				t = (int) (density * Double.parseDouble(top));
				r = (int) (density * Double.parseDouble(right));
				b = (int) (density * Double.parseDouble(bottom));
			} catch (NumberFormatException e) {
				l = t = r = b = -1;
				e.printStackTrace();
			}
			audioCallback(src, l, t, r, b);
		}

		@Override
		public void saveSelection(int start, int end, int startVerseNumber, int endVerseNumber, String text, int fontSize) {
			// An existing selection is reused, so its colour and note survive. Only position, text
			// and chapter fields are overwritten.
			if (mCurrentSelection == null) {
				mCurrentSelection = new Selection();
			}
			// The float cast avoids integer division: page 3 of 8 gives 0.375, not 0. mMaxPage
			// starts at 1.
			float ratio = (float) mCurPage / mMaxPage;
			mCurrentSelection.setRatio(ratio);
			mCurrentSelection.setPageNumber(mCurPage);
			String fileName = mBookWrap.mChapterList.get(mCurChapter).getResource().getHref();
			mCurrentSelection.setFileName(fileName);
			mCurrentSelection.setBookid(MD5Util.md5To16(book_url));
			mCurrentSelection.setChapterIndex(mCurChapter);
			mCurrentSelection.setStart_number(start);
			mCurrentSelection.setEnd_number(end);
			mCurrentSelection.setText(text);
			mCurrentSelection.setFontSize(fontSize);
			mCurrentSelection.setStart_verse_number(startVerseNumber);
			mCurrentSelection.setEnd_verse_number(endVerseNumber);
			DebugTagUtil.debug_selection("TextSelectionListener :: saveSelection :: "+mCurrentSelection.toString());
		}

		@Override
		public void checkDownLoad(final String id, String src) {
			try {
				String fileName = ToolsUtil.getFileName(src);
				final String absolutelyPath = new StringBuilder(String.valueOf(basePath)).append("images/").append(fileName).toString();
				File file = new File(absolutelyPath);
				File imagesDir = new File(new StringBuilder(String.valueOf(basePath)).append("images/").toString());
				// Canonical paths resolve any "..", so a file name that would land outside
				// basePath/images/ ends the call here, with no download and no endCheck callback.
				if (!file.getCanonicalPath().startsWith(imagesDir.getCanonicalPath() + File.separator)) {
					return;
				}
				// If the image is already local, the page gets the relative path images/<name>.
				// Otherwise a download is queued and endCheck is called at once with the original
				// network URL.
				if (file.exists()) {
					src = "images/" + fileName;
				} else {
					final String netUrl = src;
					TaskManagerFactory.createCacheTaskManager().addTask(new com.alrovia.service.ITask() {
						@Override
						public void execute() {
							boolean downloaded = SharedUtil.downloadFile(activity, netUrl, absolutelyPath, downloader);
							if (downloaded) {
								Logger.d("下载文章图片", new StringBuilder(absolutelyPath).append(",").append(downloaded).toString());
							}
						}

						@Override
						public void onTaskNumChanged(int num) {
						}
					});
				}
				final String url = src;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String js = "javascript:endCheck('" + escapeJsString(id) + "','" + escapeJsString(url) + "');";
						webview.loadUrl(js);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void bookmarkThisPage(String content) {
			getActivieWebView().bookmarkThisPage(content);
		}

		@Override
		public void didFindFirstAndLastWordsOfPage(final int startID, final int endID) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					webview.didFindFirstAndLastWordsOfPage(startID, endID);
					webview.getAllBookmarksOfThisChapter();
				}
			});
		}
		
		@Override
		public void getDocumentSize(int documentWidth, int documentHeight) {
			webview.getDocumentSize(documentWidth, documentHeight);
		}

		private String escapeJsString(String value) {
			String s = String.valueOf(value);
			StringBuilder sb = new StringBuilder(s.length() + 16);
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c == '%'
						|| c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			return sb.toString();
		}
	}



}
