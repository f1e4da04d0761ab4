/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the text of a
 * book as a list of plain paragraphs (each character of a paragraph is one element), with the
 * marks of the last search.
 */
package org.geometerplus.zlibrary.text.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZLTextModel {
	private final List<String> myParagraphs;
	private List<ZLTextMark> myMarks = new ArrayList<ZLTextMark>();
	private final java.util.Set<Integer> myPageBreaks = new java.util.HashSet<Integer>();

	public ZLTextModel(List<String> paragraphs) {
		myParagraphs = paragraphs;
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	/** The paragraph starts a new page (the first of a file of the book). */
	public void addPageBreakBefore(int index) {
		myPageBreaks.add(index);
	}

	public boolean isPageBreakBefore(int index) {
		return myPageBreaks.contains(index);
	}

	public String getParagraphText(int index) {
		return index >= 0 && index < myParagraphs.size() ? myParagraphs.get(index) : "";
	}

	/**
	 * Marks every place of text in the paragraphs [startIndex, endIndex) (the marks of an earlier
	 * search are dropped) and returns how many were found. Each mark keeps up to 10 characters of
	 * text on each side. The last argument is not used.
	 */
	public synchronized int search(String text, int startIndex, int endIndex, boolean ignoreCase, Object unused) {
		myMarks = new ArrayList<ZLTextMark>();
		if (text == null || text.length() == 0) {
			return 0;
		}
		final String pattern = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
		int count = 0;
		for (int p = Math.max(0, startIndex); p < Math.min(endIndex, myParagraphs.size()); p++) {
			final String paragraph = myParagraphs.get(p);
			final String haystack = ignoreCase ? paragraph.toLowerCase(Locale.ROOT) : paragraph;
			for (int i = haystack.indexOf(pattern); i >= 0; i = haystack.indexOf(pattern, i + pattern.length())) {
				ZLTextMark mark = new ZLTextMark(p, i, text.length());
				mark.mAroundContent = paragraph.substring(Math.max(0, i - 10),
						Math.min(paragraph.length(), i + text.length() + 10));
				myMarks.add(mark);
				count++;
			}
		}
		return count;
	}

	public synchronized List<ZLTextMark> getMarks() {
		return myMarks;
	}

	public synchronized void setMarks(List<ZLTextMark> marks) {
		myMarks = marks != null ? marks : new ArrayList<ZLTextMark>();
	}
}
