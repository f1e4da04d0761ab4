/*
 * Callbacks that receive a PageInformation when the page moves and a chapter index when a chapter
 * loads.
 */
package android.support.xhtml;

public abstract interface PageMovedListener
{
  public abstract void onPageMoved(PageInformation pageInformation);

  public abstract void onChapterLoaded(int chapterIndex);
}
