/*
 * Callbacks a reader sends to its host. They cover pagination progress, book and chapter
 * readiness, page changes with chapter, page and total, theme application, toolbar display, and
 * book errors passed as a detail string.
 */
package com.school.reader.interfacer;

public interface ReaderListener {

	void onPaginationStarting();

	void onPaginationReady();

	void onShowToolbar();

	void onBookReady();

	void onBookError(String detail);

	void onPageChanged();

	void onChapterReady(int chapterIndex);

	void onPageNavigationFinish(int chapterIndex, int pageInChapter);

	void onChapterLoading(int chapterIndex);

	void onCurrentPageChanged(int chapterIndex, int pageInChapter, int total);

	void onThemeApplied();

	void onPaginationProgressChanged(int pageIndex);

	void onPaginationCursoryReady();

	void onPagiContentingReady();
}
