/*
 * Records the layout settings used to page one chapter (book, chapter, font, spacing, gap ratios,
 * orientation, double paging and size) along with that chapter's page count.
 */
package android.support.xhtml;

public class PagingInformation
{
  public int code;
  public int bookCode;
  public int chapterIndex;
  public String fontName;
  public int fontSize;
  public int lineSpacing;
  public double verticalGapRatio;
  public double horizontalGapRatio;
  public boolean isPortrait;
  public boolean isDoublePagedForLandscape;
  public int height;
  public int width;
  public int numberOfPagesInChapter;

  /**
   * Compares every setting field except code and numberOfPagesInChapter, so two records with
   * different page counts still match. It takes a PagingInformation, so it overloads Object.equals
   * rather than overriding it, and a null fontName or a null argument throws NullPointerException.
   */
  public boolean equals(PagingInformation otherInformation)
  {
    return (this.bookCode == otherInformation.bookCode) && (this.chapterIndex == otherInformation.chapterIndex) && (this.fontName.equals(otherInformation.fontName)) && (this.fontSize == otherInformation.fontSize) && (this.lineSpacing == otherInformation.lineSpacing) && (this.verticalGapRatio == otherInformation.verticalGapRatio) && (this.horizontalGapRatio == otherInformation.horizontalGapRatio) && (this.isPortrait == otherInformation.isPortrait) && (this.isDoublePagedForLandscape == otherInformation.isDoublePagedForLandscape) && (this.height == otherInformation.height) && (this.width == otherInformation.width);
  }
}
