/*
 * Declares the operations a reader engine exposes: set it up from a source path, open and close a
 * book, apply render settings, and navigate by chapter, selection, search result or bookmark. It
 * also answers queries about page counts, titles and hrefs. Many members are deprecated. Positions
 * can be given per chapter or as a single index, which getCorrespondChapterPage maps back to a
 * pair of integers.
 */
package com.school.reader.interfacer;

import android.graphics.Bitmap;
import android.util.Pair;

import com.school.reader.bean.Selection;
import com.school.reader.settings.RenderSettings;
import com.school.reader.ui.WebReaderView;
import com.school.reader.vo.BookmarkVO;
import com.school.reader.vo.ChapterVO;
import com.alrovia.bean.ResultMark;

public interface ReaderController {

	/**
	 * Success is reported as a boolean rather than an exception.
	 */
	boolean initializeReader(String src_path);

	// open book
	void openBook();

	void viewSizeChanged();

	// close book
	void closeBook();

	//TextSelectMode
	void switchTextSelectMode(boolean model);

	int getIndex();

	void applyRuntimeSettings(RenderSettings settings);

	int getTotalPageCount();

	@Deprecated
	boolean nextPage();

	@Deprecated
	boolean previousPage();

	void gotoChapter(String search);

	void gotoSelection(Selection selectionVo);

	void gotoSearchResult(ResultMark search);

	void gotoBookMark(BookmarkVO mark);

	int getChapterPageCount(int chapterIndex);

	/**
	 * Three overloads load a chapter in different ways: by chapter and page index, by index into a
	 * given WebReaderView with an anchor flag, or from a ChapterVO.
	 */
	void loadChapter(int chapterIndex, int pageIndex);

	void loadChapter(int chapterIndex, WebReaderView view, boolean isAnchor);

	void loadChapter(ChapterVO vo);

	/**
	 * Returns only a boolean; the deprecated getPageBitmapAsync is the member that returns the
	 * Bitmap itself.
	 */
	boolean getPageBitmap(int chapter, int pageInChapter);

	String getChapterHref(int chapterIndex);

	String getChapterTitle(int chapterIndex);

	Pair<Integer, Integer> getCorrespondChapterPage(int index);

	int getPreviousChaptersPageCount(int chapterIndex);

	// 还没准备好返回false，否则返回true
	boolean isPaginatingFinish();

	@Deprecated
	Bitmap getPageBitmapAsync(int pageInChapter);


	@Deprecated
	String getCurrentChapterTitle();

	@Deprecated
	String getCurrentChapterHref();

	@Deprecated
	int getCurrentPageIndex();

	@Deprecated
	int getCurrentChapterIndex();

	@Deprecated
	int getCurrentChapterPageCount();

	@Deprecated
	void gotoPageCursory(int pageInChapter);

	@Deprecated
	void gotoPage(int pageInChapter);

	@Deprecated
	void gotoPercent(float percent);

	@Deprecated
	boolean isChapterReady(int chapterIndex);

	@Deprecated
	boolean isChapterPaginating(int chapterIndex);

	void onLowMemory();

}
