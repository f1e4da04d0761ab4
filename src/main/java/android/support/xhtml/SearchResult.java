/*
 * Plain record of one search hit: its chapter and page placement, node name and unique index,
 * start and end offsets, matched text, and hit counts for the chapter and overall.
 */
package android.support.xhtml;

public class SearchResult
{
  public int chapterIndex;
  public String chapterTitle;
  public int pageIndex;
  public int numberOfChaptersInBook;
  public int numberOfPagesInChapter;
  public double pagePositionInBook;
  public double pagePositionInChapter;
  public String nodeName;
  public int uniqueIndex;
  public int startOffset;
  public int endOffset;
  public String text;
  public int numberOfSearchedInChapter;
  public int numberOfSearched;
}
