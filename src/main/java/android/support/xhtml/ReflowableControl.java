/*
 * Exposes the reader view's public API by forwarding to BaseReflowableControl. Most methods are
 * overrides whose body only calls the same-named super method with the same arguments, so
 * behavior, state and any required call order live in the base class. executeScript and
 * gotoPageByPagePositionInBook instead forward under different base names, execute and
 * gotoPageByPosition. setBaseDirectory, setBookCode and setBookName write inherited fields
 * directly, with no base call. Because the rest are overrides, a caller holding a
 * BaseReflowableControl reference still dispatches here, and a further subclass can intercept any
 * one of them.
 */
package android.support.xhtml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ReflowableControl extends BaseReflowableControl
{
  public ReflowableControl(Context context)
  {
    super(context);
  }

  /**
   * This class never reads badadid; it hands the value straight to the two-argument base
   * constructor, so its meaning and valid values are set there.
   */
  public ReflowableControl(Context context, int badadid)
  {
    super(context, badadid);
  }

  @Override
  public boolean areHighlighsForSearchResultsDisplayed()
  {
    return super.areHighlighsForSearchResultsDisplayed();
  }

  /**
   * Font, font name, font size, line spacing, foreground color and background color each have both
   * a change method and a set method here; each pair forwards to two separate base methods, so how
   * they differ is decided entirely in the base class.
   */
  @Override
  public void changeBackgroundColor(int color)
  {
    super.changeBackgroundColor(color);
  }

  @Override
  public void changeElementColor(String xpath, String clName)
  {
    super.changeElementColor(xpath, clName);
  }

  @Override
  public void changeFont(String fontName, int fontSize)
  {
    super.changeFont(fontName, fontSize);
  }

  /**
   * Only this overload carries line spacing; setFont has no such form, so on that path spacing
   * goes through setLineSpacing separately.
   */
  @Override
  public void changeFont(String fontName, int fontSize, int lineSpacing)
  {
    super.changeFont(fontName, fontSize, lineSpacing);
  }

  @Override
  public void changeFontName(String fontName)
  {
    super.changeFontName(fontName);
  }

  @Override
  public void changeFontSize(int fontSize)
  {
    super.changeFontSize(fontSize);
  }

  @Override
  public void changeForegroundColor(int color)
  {
    super.changeForegroundColor(color);
  }

  @Override
  public void changeHighlightColor(Highlight highlight, int newColor)
  {
    super.changeHighlightColor(highlight, newColor);
  }

  @Override
  public void changeHighlightNote(Highlight highlight, String text)
  {
    super.changeHighlightNote(highlight, text);
  }

  @Override
  public void changeLineSpacing(int lineSpacing)
  {
    super.changeLineSpacing(lineSpacing);
  }

  @Override
  public void clearHighlightsForSearchResults()
  {
    super.clearHighlightsForSearchResults();
  }

  /**
   * debug0 through debug5 are six independent pass-throughs of a text string, so a subclass can
   * override any one without affecting the others.
   */
  @Override
  public void debug0(String text)
  {
    super.debug0(text);
  }

  @Override
  public void debug1(String text)
  {
    super.debug1(text);
  }

  @Override
  public void debug2(String text)
  {
    super.debug2(text);
  }

  @Override
  public void debug3(String text)
  {
    super.debug3(text);
  }

  @Override
  public void debug4(String text)
  {
    super.debug4(text);
  }

  @Override
  public void debug5(String text)
  {
    super.debug5(text);
  }

  @Override
  public void deleteHighlight(Highlight highlight)
  {
    super.deleteHighlight(highlight);
  }

  /**
   * This is not an override but a second public name for the base execute method: the statement
   * goes through unchanged, and the string execute returns is passed back as is.
   */
  public String executeScript(String statement)
  {
    return super.execute(statement);
  }

  @Override
  public int getChapterIndex()
  {
    return super.getChapterIndex();
  }

  @Override
  public String getChapterTitle(int index)
  {
    return super.getChapterTitle(index);
  }

  @Override
  public int getEndIndexInPage()
  {
    return super.getEndIndexInPage();
  }

  @Override
  public Rect getEndRect(Highlight highlight)
  {
    return super.getEndRect(highlight);
  }

  @Override
  public NavPoints getNavPoints()
  {
    return super.getNavPoints();
  }

  /**
   * The node accessors come in two shapes, one taking abbreviateLength and a ByUniqueIndex form
   * without it; both key nodes by the same uniqueIndex integer, a field name SearchResult also
   * carries.
   */
  @Override
  public String getNodeName(int uniqueIndex, int abbreviateLength)
  {
    return super.getNodeName(uniqueIndex, abbreviateLength);
  }

  @Override
  public String getNodeNameByUniqueIndex(int uniqueIndex)
  {
    return super.getNodeNameByUniqueIndex(uniqueIndex);
  }

  @Override
  public String getNodeSource(int uniqueIndex, int abbreviateLength)
  {
    return super.getNodeSource(uniqueIndex, abbreviateLength);
  }

  @Override
  public String getNodeText(int uniqueIndex, int abbreviateLength)
  {
    return super.getNodeText(uniqueIndex, abbreviateLength);
  }

  @Override
  public String getNodeTextByUniqueIndex(int uniqueIndex)
  {
    return super.getNodeTextByUniqueIndex(uniqueIndex);
  }

  @Override
  public int getNumberOfChaptersInBook()
  {
    return super.getNumberOfChaptersInBook();
  }

  @Override
  public int getNumberOfPagesInBook()
  {
    return super.getNumberOfPagesInBook();
  }

  @Override
  public int getNumberOfPagesInChapter()
  {
    return super.getNumberOfPagesInChapter();
  }

  @Override
  public int getPageIndexInBook() {
    return super.getPageIndexInBook();
  }

  /**
   * getPageIndexInChapter and pageIndexInChapter, like getNumberOfPagesInChapter and
   * pageCountInChapter, are separate methods that reach separate base methods; nothing here ties
   * their results together.
   */
  @Override
  public int getPageIndexInChapter()
  {
    return super.getPageIndexInChapter();
  }

  /**
   * Two lookups, one by a double position in the book and one by a page index; each returns the
   * base's PageInformation unchanged.
   */
  @Override
  public PageInformation getPageInformation(double pagePositionInBook)
  {
    return super.getPageInformation(pagePositionInBook);
  }

  @Override
  public PageInformation getPageInformationByPageIndex(int pageIndex)
  {
    return super.getPageInformationByPageIndex(pageIndex);
  }

  /**
   * getParallelByIndex, playParallelByIndex and parallelCountInChapter work with the same
   * parallelIndex integer that Parallel stores as a public field.
   */
  @Override
  public Parallel getParallelByIndex(int parallelIndex)
  {
    return super.getParallelByIndex(parallelIndex);
  }

  @Override
  public int getStartIndexInPage()
  {
    return super.getStartIndexInPage();
  }

  @Override
  public Rect getStartRect(Highlight highlight)
  {
    return super.getStartRect(highlight);
  }

  @Override
  public String getVersion()
  {
    return super.getVersion();
  }

  @Override
  public void gotoNextPageInChapter()
  {
    super.gotoNextPageInChapter();
  }

  @Override
  public void gotoPageByHighlight(Highlight highlight)
  {
    super.gotoPageByHighlight(highlight);
  }

  @Override
  public void gotoPageByNavPoint(NavPoint navPoint)
  {
    super.gotoPageByNavPoint(navPoint);
  }

  @Override
  public void gotoPageByNavPointIndex(int index)
  {
    super.gotoPageByNavPointIndex(index);
  }

  /**
   * Another renaming rather than an override: the book position goes to gotoPageByPosition
   * unchanged, so the range it accepts is set by that base method.
   */
  public void gotoPageByPagePositionInBook(double pagePositionInBook)
  {
    super.gotoPageByPosition(pagePositionInBook);
  }

  /**
   * The four overloads differ only by an optional params list and index. params is a raw
   * ArrayList, so its element types are not checked at compile time and must match what the base
   * overload reads.
   */
  @Override
  public void gotoPageBySearchResult(SearchResult searchResult)
  {
    super.gotoPageBySearchResult(searchResult);
  }

  @Override
  public void gotoPageBySearchResult(SearchResult searchResult, int index)
  {
    super.gotoPageBySearchResult(searchResult, index);
  }

  @Override
  public void gotoPageBySearchResult(SearchResult searchResult, ArrayList params)
  {
    super.gotoPageBySearchResult(searchResult, params);
  }

  @Override
  public void gotoPageBySearchResult(SearchResult searchResult, ArrayList params, int index)
  {
    super.gotoPageBySearchResult(searchResult, params, index);
  }

  @Override
  public void gotoPageInChapter(int pageIndex)
  {
    super.gotoPageInChapter(pageIndex);
  }

  @Override
  public void gotoPrevPageInChapter()
  {
    super.gotoPrevPageInChapter();
  }

  @Override
  public boolean isFingerTraction()
  {
    return super.isFingerTraction();
  }

  @Override
  public boolean isGlobalPagination()
  {
    return super.isGlobalPagination();
  }

  @Override
  public boolean isLicensed() {
    return super.isLicensed();
  }

  @Override
  public boolean isMediaOverlayAvailable() {
    return super.isMediaOverlayAvailable();
  }

  @Override
  public boolean isPlayingPaused() {
    return super.isPlayingPaused();
  }

  @Override
  public boolean isPlayingStarted() {
    return super.isPlayingStarted();
  }

  @Override
  public boolean isRTL() {
    return super.isRTL();
  }

  @Override
  public boolean isVerticalWriting() {
    return super.isVerticalWriting();
  }

  /**
   * Rotation has three entry points, lockRotation, unlockRotation and setRotationLocked, and each
   * reaches its own base method.
   */
  @Override
  public void lockRotation() {
    super.lockRotation(); } 
  @Override
  public PagingInformation makePagingInformation(int chapterIndex) {
		return super.makePagingInformation(chapterIndex);
	} 
  @Override
  public void markSelection(int scrollX, String message) {
		super.markSelection(scrollX, message);
	} 
  @Override
  public int pageCountInChapter() {
		return super.pageCountInChapter();
	} 
  @Override
  public int pageIndexInChapter() {
		return super.pageIndexInChapter();
	} 
  @Override
  public int parallelCountInChapter() {
		return super.parallelCountInChapter();
	} 
  @Override
  public void pausePlayingParallel() {
		super.pausePlayingParallel(); } 
  @Override
  public void pauseSearch() {
		super.pauseSearch(); } 
  @Override
  public void playFirstParallelInPage() {
		super.playFirstParallelInPage();
	}
  @Override
  public void playNextParallel() {
		super.playNextParallel(); } 
  @Override
  public void playParallel(Parallel parallel) {
		super.playParallel(parallel);
	} 
  @Override
  public void playParallelByIndex(int parallelIndex) {
		super.playParallelByIndex(parallelIndex);
	}
  @Override
  public void playPrevParallel() {
		super.playPrevParallel(); } 
  @Override
  public void reload() {
		super.reload(); } 
  @Override
  public void repaint() {
		super.repaint(); } 
  @Override
  public void repaintAll() {
		super.repaintAll(); } 
  @Override
  public void restoreElementColor() {
		super.restoreElementColor();
	}
  @Override
  public void resumePlayingParallel() {
		super.resumePlayingParallel();
	}
  @Override
  public void searchKey(String key) {
		super.searchKey(key); } 
  @Override
  public void searchMore() {
		super.searchMore(); } 
  @Override
  public void setBackgroundColor(int color) {
		// setBackgroundColor(int) matches the Android View method of that name, so super here
		// reaches the nearest definition, the base class's or the framework's; the same holds for
		// setLayoutParams.
		super.setBackgroundColor(color);
	}
  @Override
  public void setBackgroundForLandscape(Bitmap bitmap, Rect exposedRect, Rect displayingRect) {
		super.setBackgroundForLandscape(bitmap, exposedRect, displayingRect); } 
  @Override
  public void setBackgroundForPortrait(Bitmap bitmap, Rect exposedRect, Rect displayingRect) {
		super.setBackgroundForPortrait(bitmap, exposedRect, displayingRect); } 
  public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
	} 
  public void setBookCode(int bookCode) {
		this.bookCode = bookCode;
	} 
  public void setBookName(String bookName) {
		this.bookName = bookName;
	}
  /**
   * Each listener setter hands its object to the base unchanged, so what a null listener means is
   * decided there.
   */
  @Override
  public void setBookmarkListener(BookmarkListener bookmarkListener) {
		super.setBookmarkListener(bookmarkListener);
	}
  @Override
  public void setClickListener(ClickListener clickListener) {
		super.setClickListener(clickListener);
	} 
  @Override
  public void setContentListener(ContentListener contentListener) {
		super.setContentListener(contentListener);
	}
  @Override
  public void setCurlQuality(double quality) {
		super.setCurlQuality(quality);
	} 
  @Override
  public void setDoublePagedForLandscape(boolean doublePaged) {
		super.setDoublePagedForLandscape(doublePaged);
	}
  @Override
  public void setFingerTractionForSlide(boolean fingerTractionForSlide) {
		super.setFingerTractionForSlide(fingerTractionForSlide);
	}
  @Override
  public void setFont(String fontName, int fontSize) {
		super.setFont(fontName, fontSize);
	} 
  @Override
  public void setFontName(String fontName) {
		super.setFontName(fontName);
	} 
  @Override
  public void setFontSize(int fontSize) {
		super.setFontSize(fontSize);
	} 
  @Override
  public void setForegroundColor(int color) {
		super.setForegroundColor(color);
	}
  @Override
  public void setGlobalPagination(boolean isGlobalPagination) {
		super.setGlobalPagination(isGlobalPagination);
	}
  @Override
  public void setHighlightListener(HighlightListener highlightListener) {
		super.setHighlightListener(highlightListener);
	}
  @Override
  public void setHorizontalGapRatio(double ratio) {
		super.setHorizontalGapRatio(ratio);
	} 
  @Override
  public void setImmersiveMode(boolean isImmersiveMode) {
		super.setImmersiveMode(isImmersiveMode);
	}
  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params); } 
  @Override
  public void setLicenseKey(String key) {
		super.setLicenseKey(key); } 
  @Override
  public void setLineSpacing(int spacing) {
		super.setLineSpacing(spacing);
	}
  @Override
  public void setMediaOverlayListener(MediaOverlayListener mediaOverlayListener) {
		super.setMediaOverlayListener(mediaOverlayListener);
	} 
  @Override
  public void setNavigationAreaWidthRatio(float ratio) {
		super.setNavigationAreaWidthRatio(ratio);
	} 
  @Override
  public void setPageMovedListener(PageMovedListener pageMovedListener) {
		super.setPageMovedListener(pageMovedListener);
	} 
  @Override
  public void setPageTransition(PageTransition pt) {
		super.setPageTransition(pt);
	} 
  @Override
  public void setPagesCenterImage(Bitmap pagesCenterImage) {
		super.setPagesCenterImage(pagesCenterImage);
	}
  @Override
  public void setPagesStackImage(Bitmap pagesStackImage) {
		super.setPagesStackImage(pagesStackImage);
	}
  @Override
  public void setPagingListener(PagingListener pagingListener) {
		super.setPagingListener(pagingListener);
	}
  @Override
  public void setRotationLocked(boolean isRotationLocked) {
		super.setRotationLocked(isRotationLocked);
	}
  @Override
  public void setSearchListener(SearchListener searchListener) {
		super.setSearchListener(searchListener);
	}
  @Override
  public void setSelectionColor(int color) {
		super.setSelectionColor(color);
	}
  @Override
  public void setSelectionListener(SelectionListener selectionListener) {
		super.setSelectionListener(selectionListener);
	}
  @Override
  public void setSelectorColor(int color) {
		super.setSelectorColor(color);
	}
  @Override
  public void setSequenceBasedForMediaOverlay(boolean isSequenceBasedForMediaOverlay) {
		super.setSequenceBasedForMediaOverlay(isSequenceBasedForMediaOverlay);
	} 
  /**
   * This takes a float, whereas book positions elsewhere here, in getPageInformation and
   * gotoPageByPagePositionInBook, are doubles, so a double position must be narrowed by the
   * caller.
   */
  public void setStartPositionInBook(float startPositionInBook) {
		super.setStartPositionInBook(startPositionInBook);
	}
  @Override
  public void setStateListener(StateListener stateListener) {
		super.setStateListener(stateListener);
	}
  @Override
  public void setVerticalGapRatio(double ratio) {
		super.setVerticalGapRatio(ratio);
	}
  @Override
  public void stopPlayingParallel() {
		super.stopPlayingParallel();
	}
  @Override
  public void stopSearch() {
		super.stopSearch(); } 
  @Override
  public void unlockRotation() {
		super.unlockRotation(); } 
  @Override
  public void useDOMForHighlight(boolean isUsingDOMForHighlight) {
		super.useDOMForHighlight(isUsingDOMForHighlight);
	}
}
