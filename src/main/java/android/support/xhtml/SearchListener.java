/*
 * Callbacks that deliver a SearchResult for each hit, when a chapter's search finishes, and when
 * the whole search finishes.
 */
package android.support.xhtml;

public abstract interface SearchListener
{
  public abstract void onKeySearched(SearchResult searchResult);

  public abstract void onSearchFinishedForChapter(SearchResult searchResult);

  public abstract void onSearchFinished(SearchResult searchResult);
}
