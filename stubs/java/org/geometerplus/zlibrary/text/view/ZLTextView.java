/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the
 * text view. It lays the model's paragraphs out in lines and pages for the size of the widget,
 * draws the page on show with its highlightings, the search marks and the selection, turns
 * pages, goes to positions, selects a word by its place on the page and hands taps to
 * onFingerSingleTap / onFingerLongPress (the reader's view decides what they do).
 */
package org.geometerplus.zlibrary.text.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class ZLTextView {

	/** The page on show (from 1) and the number of pages. */
	public static class PagePosition {
		public final int Current;
		public final int Total;

		PagePosition(int current, int total) {
			Current = current;
			Total = total;
		}
	}

	private static final int MARGIN = 16;
	private static final int SEARCH_MARK_COLOR = 0xFFFFE066;
	private static final int SELECTION_COLOR = 0xFF99CCFF;

	private ZLTextModel myModel;
	/** Lines as {paragraph, start, end}; pages as {first line, line after the last}. */
	private final List<int[]> myLines = new ArrayList<int[]>();
	private final List<int[]> myPages = new ArrayList<int[]>();
	private int myCurrentPage;
	private ZLTextPosition myPendingPosition;
	private int myWidth;
	private int myHeight;
	private final Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ZLTextFixedPosition mySelectionStart;
	private ZLTextFixedPosition mySelectionEnd;
	private final List<ZLTextSimpleHighlighting> myHighlightings = new ArrayList<ZLTextSimpleHighlighting>();
	private Runnable myRepaint;
	private Runnable myPaginationListener;

	public ZLTextModel getModel() {
		return myModel;
	}

	public synchronized void setModel(ZLTextModel model) {
		myModel = model;
		myLines.clear();
		myPages.clear();
		myCurrentPage = 0;
		mySelectionStart = mySelectionEnd = null;
		repaint();
	}

	/** The widget's size and text size; the pages are laid out again for them. */
	public synchronized void setViewSize(int width, int height, float textSize) {
		if (width != myWidth || height != myHeight || textSize != myPaint.getTextSize()) {
			ZLTextWordCursor keep = myPages.isEmpty() ? null : getStartCursor();
			myWidth = width;
			myHeight = height;
			myPaint.setTextSize(textSize);
			myLines.clear();
			myPages.clear();
			if (keep != null && myPendingPosition == null) {
				myPendingPosition = keep;
			}
		}
	}

	/** Run (on any thread) when the view must be drawn again. */
	public void setRepaintListener(Runnable repaint) {
		myRepaint = repaint;
	}

	/** Run each time the pages have been laid out. */
	public void setPaginationListener(Runnable listener) {
		myPaginationListener = listener;
	}

	public void repaint() {
		if (myRepaint != null) {
			myRepaint.run();
		}
	}

	private float[] widths(String text) {
		float[] w = new float[text.length()];
		myPaint.getTextWidths(text, w);
		boolean measured = false;
		for (float f : w) {
			measured |= f > 0;
		}
		if (!measured) {
			for (int i = 0; i < w.length; i++) {
				w[i] = myPaint.getTextSize() * (Character.isIdeographic(text.charAt(i)) ? 1f : 0.6f);
			}
		}
		return w;
	}

	private float lineHeight() {
		return myPaint.getTextSize() * 1.5f;
	}

	private synchronized void ensurePaginated() {
		if (myModel == null || !myPages.isEmpty()) {
			return;
		}
		if (myWidth <= 0 || myHeight <= 0) {
			myWidth = 480;
			myHeight = 800;
		}
		if (myPaint.getTextSize() < 2) {
			myPaint.setTextSize(24);
		}
		final float maxWidth = Math.max(myPaint.getTextSize(), myWidth - 2 * MARGIN);
		for (int p = 0; p < myModel.getParagraphsNumber(); p++) {
			final String text = myModel.getParagraphText(p);
			final float[] w = widths(text);
			int start = 0;
			while (start < text.length()) {
				float width = 0;
				int end = start;
				while (end < text.length() && width + w[end] <= maxWidth) {
					width += w[end++];
				}
				if (end == start) {
					end++;
				} else if (end < text.length() && text.charAt(end) != ' ') {
					int space = text.lastIndexOf(' ', end - 1);
					if (space > start) {
						end = space + 1;
					}
				}
				myLines.add(new int[] { p, start, end });
				start = end;
			}
		}
		final int linesPerPage = Math.max(1, (int) ((myHeight - 2 * MARGIN) / lineHeight()));
		int first = 0;
		for (int line = 0; line <= myLines.size(); line++) {
			boolean pageBreak = line < myLines.size() && line > first && myLines.get(line)[1] == 0
					&& myModel.isPageBreakBefore(myLines.get(line)[0]);
			if (line == myLines.size() || line - first == linesPerPage || pageBreak) {
				if (line > first) {
					myPages.add(new int[] { first, line });
				}
				first = line;
			}
		}
		if (myPages.isEmpty()) {
			myLines.add(new int[] { 0, 0, 0 });
			myPages.add(new int[] { 0, 1 });
		}
		myCurrentPage = 0;
		if (myPendingPosition != null) {
			myCurrentPage = pageOf(myPendingPosition.getParagraphIndex(), myPendingPosition.getElementIndex());
			myPendingPosition = null;
		}
		if (myPaginationListener != null) {
			myPaginationListener.run();
		}
	}

	private int pageOf(int paragraph, int element) {
		int found = 0;
		for (int i = 0; i < myPages.size(); i++) {
			int[] first = myLines.get(myPages.get(i)[0]);
			if (first[0] < paragraph || (first[0] == paragraph && first[1] <= element)) {
				found = i;
			} else {
				break;
			}
		}
		return found;
	}

	public synchronized int getPagesNumber() {
		ensurePaginated();
		return myPages.size();
	}

	/** Where page {@code index} (from 0) starts. */
	public synchronized ZLTextFixedPosition getPageStart(int index) {
		ensurePaginated();
		int[] line = myLines.get(myPages.get(index)[0]);
		return new ZLTextFixedPosition(line[0], line[1], 0);
	}

	/** Where page {@code index} (from 0) ends (the character after its last). */
	public synchronized ZLTextFixedPosition getPageEnd(int index) {
		ensurePaginated();
		int[] line = myLines.get(myPages.get(index)[1] - 1);
		return new ZLTextFixedPosition(line[0], line[2], 0);
	}

	public synchronized PagePosition pagePosition() {
		ensurePaginated();
		return new PagePosition(myCurrentPage + 1, myPages.size());
	}

	public synchronized ZLTextWordCursor getStartCursor() {
		if (myModel == null) {
			return new ZLTextWordCursor(0, 0, 0, false);
		}
		ensurePaginated();
		int[] line = myLines.get(myPages.get(myCurrentPage)[0]);
		return new ZLTextWordCursor(line[0], line[1], 0, line[1] >= myModel.getParagraphText(line[0]).length());
	}

	public synchronized void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		if (myModel == null) {
			return;
		}
		if (myPages.isEmpty()) {
			myPendingPosition = new ZLTextFixedPosition(paragraphIndex, elementIndex, charIndex);
			ensurePaginated();
		} else {
			myCurrentPage = pageOf(paragraphIndex, elementIndex);
		}
		repaint();
	}

	public final void gotoPosition(ZLTextPosition position) {
		gotoPosition(position.getParagraphIndex(), position.getElementIndex(), position.getCharIndex());
	}

	/** Goes to the next or previous page; false at the end or start of the book. */
	public synchronized boolean turnPage(boolean forward) {
		ensurePaginated();
		int page = myCurrentPage + (forward ? 1 : -1);
		if (page < 0 || page >= myPages.size()) {
			return false;
		}
		myCurrentPage = page;
		repaint();
		return true;
	}

	// ---- highlightings, marks and selection

	public synchronized void addHighlighting(ZLTextSimpleHighlighting highlighting) {
		myHighlightings.add(highlighting);
		repaint();
	}

	public synchronized void removeHighlightings(Class<? extends ZLTextSimpleHighlighting> type) {
		for (Iterator<ZLTextSimpleHighlighting> it = myHighlightings.iterator(); it.hasNext();) {
			if (type.isInstance(it.next())) {
				it.remove();
			}
		}
		repaint();
	}

	public synchronized List<ZLTextSimpleHighlighting> getHighlightings() {
		return new ArrayList<ZLTextSimpleHighlighting>(myHighlightings);
	}

	/** The search marks are on the model; the view only draws them again. */
	public void searchUpdate(int count, boolean show, boolean move) {
		repaint();
	}

	public synchronized boolean hasSelection() {
		return mySelectionStart != null;
	}

	public synchronized ZLTextPosition getSelectionStartPosition() {
		return mySelectionStart;
	}

	public synchronized ZLTextPosition getSelectionEndPosition() {
		return mySelectionEnd;
	}

	public synchronized void clearSelection() {
		mySelectionStart = mySelectionEnd = null;
		repaint();
	}

	public synchronized String getSelectedText() {
		if (mySelectionStart == null || myModel == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (int p = mySelectionStart.ParagraphIndex; p <= mySelectionEnd.ParagraphIndex; p++) {
			String paragraph = myModel.getParagraphText(p);
			int from = p == mySelectionStart.ParagraphIndex ? mySelectionStart.ElementIndex : 0;
			int to = p == mySelectionEnd.ParagraphIndex ? mySelectionEnd.ElementIndex : paragraph.length();
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(paragraph, Math.min(from, paragraph.length()), Math.min(to, paragraph.length()));
		}
		return text.toString();
	}

	/** The selected text as the feedback form sends it (the same text). */
	public String xSpaceGetSelectedText() {
		return getSelectedText();
	}

	/** Selects the range from start to end (end excluded). */
	public synchronized void setSelection(ZLTextPosition start, ZLTextPosition end) {
		mySelectionStart = new ZLTextFixedPosition(start.getParagraphIndex(), start.getElementIndex(), 0);
		mySelectionEnd = new ZLTextFixedPosition(end.getParagraphIndex(), end.getElementIndex(), 0);
		repaint();
	}

	/** The character at (x, y) of the page on show as {paragraph, element}, or null. */
	public synchronized int[] positionAt(int x, int y) {
		if (myModel == null) {
			return null;
		}
		ensurePaginated();
		int[] page = myPages.get(myCurrentPage);
		int line = page[0] + (int) ((y - MARGIN) / lineHeight());
		if (y < MARGIN || line >= page[1]) {
			return null;
		}
		int[] l = myLines.get(line);
		String text = myModel.getParagraphText(l[0]).substring(l[1], l[2]);
		float[] w = widths(text);
		float left = MARGIN;
		for (int i = 0; i < w.length; i++) {
			if (x >= left && x < left + w[i]) {
				return new int[] { l[0], l[1] + i };
			}
			left += w[i];
		}
		return null;
	}

	/** Selects the word (a run of letters and digits, or one other character) at (x, y). */
	public synchronized boolean selectWordAt(int x, int y) {
		int[] at = positionAt(x, y);
		if (at == null) {
			return false;
		}
		String text = myModel.getParagraphText(at[0]);
		int start = at[1];
		int end = at[1] + 1;
		if (isWordChar(text.charAt(start))) {
			while (start > 0 && isWordChar(text.charAt(start - 1))) {
				start--;
			}
			while (end < text.length() && isWordChar(text.charAt(end))) {
				end++;
			}
		}
		setSelection(new ZLTextFixedPosition(at[0], start, 0), new ZLTextFixedPosition(at[0], end, 0));
		return true;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) && !Character.isIdeographic(c);
	}

	/** The highlighting under (x, y), the last one added first, or null. */
	public synchronized ZLTextSimpleHighlighting findHighlighting(int x, int y) {
		int[] at = positionAt(x, y);
		if (at == null) {
			return null;
		}
		for (int i = myHighlightings.size() - 1; i >= 0; i--) {
			if (myHighlightings.get(i).covers(at[0], at[1])) {
				return myHighlightings.get(i);
			}
		}
		return null;
	}

	// ---- taps (the reader's view decides)

	public boolean onFingerSingleTap(int x, int y) {
		return false;
	}

	public boolean onFingerLongPress(int x, int y) {
		return false;
	}

	public int getWidth() {
		return myWidth;
	}

	// ---- drawing

	private static int color(ZLColor c, int fallback) {
		return c == null ? fallback : 0xFF000000 | c.intValue();
	}

	public synchronized void paint(Canvas canvas) {
		if (myModel == null) {
			return;
		}
		ensurePaginated();
		final List<ZLTextMark> marks = myModel.getMarks();
		final int[] page = myPages.get(myCurrentPage);
		final float lineHeight = lineHeight();
		final Paint background = new Paint();
		for (int line = page[0]; line < page[1]; line++) {
			int[] l = myLines.get(line);
			String text = myModel.getParagraphText(l[0]).substring(l[1], l[2]);
			float[] w = widths(text);
			float x = MARGIN;
			float top = MARGIN + (line - page[0]) * lineHeight;
			for (int i = 0; i < w.length; i++) {
				int element = l[1] + i;
				int fg = 0xFF000000;
				int bg = 0;
				for (ZLTextSimpleHighlighting h : myHighlightings) {
					if (h.covers(l[0], element)) {
						bg = color(h.getBackgroundColor(), bg);
						fg = color(h.getForegroundColor(), fg);
					}
				}
				for (ZLTextMark m : marks) {
					if (m.ParagraphIndex == l[0] && element >= m.Offset && element < m.Offset + m.Length) {
						bg = SEARCH_MARK_COLOR;
					}
				}
				if (mySelectionStart != null && new ZLTextFixedPosition(l[0], element, 0).compareTo(mySelectionStart) >= 0
						&& new ZLTextFixedPosition(l[0], element, 0).compareTo(mySelectionEnd) < 0) {
					bg = SELECTION_COLOR;
				}
				if (bg != 0) {
					background.setColor(bg);
					canvas.drawRect(x, top, x + w[i], top + lineHeight, background);
				}
				myPaint.setColor(fg);
				canvas.drawText(text, i, i + 1, x, top + myPaint.getTextSize() * 1.15f, myPaint);
				x += w[i];
			}
		}
	}
}
