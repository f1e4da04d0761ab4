/*
 * Plain snapshot of one page: its chapter and book indexes, counts and relative positions, start
 * and end index and offset bounds, description, text span, highlights and datetime. No field is
 * initialized, so strings and highlightsInPage start null.
 */
package android.support.xhtml;

public class PageInformation
{
  public int code;
  public int bookCode;
  public int chapterIndex;
  public String chapterTitle;
  public int pageIndex;
  public int pageIndexInBook;
  public int numberOfChaptersInBook;
  public int numberOfPagesInBook;
  public int numberOfPagesInChapter;
  public double pagePositionInBook;
  public double pagePositionInChapter;
  public int startIndex;
  public int startOffset;
  public int endIndex;
  public int endOffset;
  public String pageDescription;
  public int firstCharacterOffsetInPage;
  public int textLengthInPage;
  public Highlights highlightsInPage;
  public String datetime;
}
