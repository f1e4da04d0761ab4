/*
 * Record of a highlight or note in a chapter: index and offset range, style, color, text, note
 * state and page positions.
 */
package android.support.xhtml;

public class Highlight {
    public int bookCode;
    public int chapterIndex;
    public int startIndex;
    public int endIndex;
    public int startOffset;
    public int endOffset;
    public int code;
    public int style;
    public int color;
    public String datetime;
    public String note;
    public boolean isNote;
    public boolean isOpen;
    public int top;
    public int left;
	public boolean forSearch;
	public double pagePositionInBook;
	public double pagePositionInChapter;
	public String text;
	/**
	 * Overloads rather than overrides equals(Object), so collection lookups do not use it; only
	 * start and end indexes and offsets are compared, and a null argument throws
	 * NullPointerException.
	 */
	public boolean equals(Highlight highlight) {
		return (this.startIndex == highlight.startIndex
				&& this.endIndex == highlight.endIndex
				&& this.startOffset == highlight.startOffset
				&& this.endOffset == highlight.endOffset);
	}
}
