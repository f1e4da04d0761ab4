/*
 * Callbacks marking the start and end of paging for a book code, reporting each PagingInformation,
 * and answering the page count for a given PagingInformation.
 */
package android.support.xhtml;

public abstract interface PagingListener
{
  public abstract void onPaged(PagingInformation pagingInformation);

  public abstract void onPagingStarted(int bookCode);

  public abstract void onPagingFinished(int bookCode);

  public abstract int getNumberOfPagesForPagingInformation(PagingInformation pagingInformation);
}
