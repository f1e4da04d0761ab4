package org.geometerplus.fbreader.fbreader;

import android.app.Activity;
import android.content.Context;

import com.alrovia.util.SharedUtil;

import java.io.IOException;
import java.util.List;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * The reader's application object: the book opened, its text view, its notes (shown as
 * highlightings of their style) and the note chosen last.
 */
public final class FBReaderApp extends ZLApplication {

	/** The note last tapped or opened from the notes list. */
	private static Booknote ourBooknote;
	private static boolean ourReadModeDay = true;

	public final IBookCollection Collection;
	public final FBView BookTextView;
	public volatile BookModel Model;
	private final Activity myContext;
	/** The place the reader was left from by the last jump (contents, note). */
	private ZLTextWordCursor myInvisibleBookmark;

	public FBReaderApp(Activity context, IBookCollection collection) {
		myContext = context;
		Collection = collection;
		BookTextView = new FBView(this);
		BookTextView.setPaginationListener(new Runnable() {
			public void run() {
				fillPageMap();
			}
		});
	}

	public static FBReaderApp Instance() {
		return (FBReaderApp) ZLApplication.Instance();
	}

	@Override
	public Activity getContext() {
		return myContext;
	}

	@Override
	public ZLTextView getCurrentView() {
		return BookTextView;
	}

	public FBView getTextView() {
		return BookTextView;
	}

	public static boolean isReadModeDay() {
		return ourReadModeDay;
	}

	public static Booknote getBooknote() {
		return ourBooknote;
	}

	public static void setBooknote(Booknote booknote) {
		ourBooknote = booknote;
	}

	/** Reads the book and shows it from its start with the notes of the book's id. */
	public void openBook(Book book) throws IOException {
		Model = BookModel.createModel(book);
		BookTextView.setModel(Model.getTextModel());
		showBooknotes();
	}

	public Book getCurrentBook() {
		return Model != null ? Model.Book : null;
	}

	/** The page map the search and notes read: page (from 0) to its start and end cursor. */
	private void fillPageMap() {
		FBReaderApplication.pager_maps.clear();
		for (int i = 0; i < BookTextView.getPagesNumber(); i++) {
			ZLTextFixedPosition start = BookTextView.getPageStart(i);
			ZLTextFixedPosition end = BookTextView.getPageEnd(i);
			FBReaderApplication.pager_maps.put(i, new Integer[] { start.ParagraphIndex, start.ElementIndex,
					start.CharIndex, end.ParagraphIndex, end.ElementIndex, end.CharIndex });
		}
	}

	/** The innermost entry of the contents that the paragraph lies in, or null. */
	public TOCTree getTOCElement(int paragraphIndex) {
		TOCTree found = null;
		if (Model == null) {
			return null;
		}
		for (TOCTree tree : Model.TOCTree.allTrees()) {
			TOCTree.Reference reference = tree.getReference();
			if (reference != null && reference.ParagraphIndex <= paragraphIndex
					&& (found == null || reference.ParagraphIndex >= found.getReference().ParagraphIndex)) {
				found = tree;
			}
		}
		return found;
	}

	public TOCTree getCurrentTOCElement() {
		return getTOCElement(BookTextView.getStartCursor().getParagraphIndex());
	}

	/** Keeps the place on show before a jump. */
	public void addInvisibleBookmark() {
		myInvisibleBookmark = BookTextView.getStartCursor();
	}

	public ZLTextWordCursor getInvisibleBookmark() {
		return myInvisibleBookmark;
	}

	public void showBookTextView() {
		hideActivePopup();
		BookTextView.repaint();
	}

	/** The selection is not turned into a note by itself here, so nothing is left to end. */
	public void endBooknoteAutocreate() {
	}

	/** The book's id the notes are kept under: the store's book id, else the book file. */
	public String getModelId() {
		com.alrovia.bean.BookBean bean = org.geometerplus.android.fbreader.FBReader.bean;
		if (bean != null && bean.getId() != null) {
			return bean.getId();
		}
		return getCurrentBook() != null ? getCurrentBook().File : "";
	}

	private static String userId(Context context) {
		String userid = SharedUtil.getFriendId(context);
		return userid == null || "".equals(userid) ? "10009" : userid;
	}

	/** The notes of the book on show, each highlighted in its style. */
	public void showBooknotes() {
		BookTextView.removeHighlightings(BooknoteHighlighting.class);
		List<Booknote> notes = Collection.getBooknotes();
		String modelId = getModelId();
		for (Booknote booknote : notes) {
			if (modelId.equalsIgnoreCase(booknote.getModelId())) {
				BookTextView.addHighlighting(new BooknoteHighlighting(BookTextView, Collection, booknote));
			}
		}
	}

	/** Makes a note of the selection with the text and style given and clears the selection. */
	public Booknote addSelectionNote(String text, String srcText, String styleName) {
		ZLTextPosition start = BookTextView.getSelectionStartPosition();
		ZLTextPosition end = BookTextView.getSelectionEndPosition();
		if (start == null) {
			return null;
		}
		ZLTextWordCursor page = BookTextView.getStartCursor();
		String selected = BookTextView.getSelectedText();
		Booknote booknote = new Booknote(0, getModelId(), text, start.getParagraphIndex(), start.getElementIndex(),
				start.getCharIndex(), end.getParagraphIndex(), end.getElementIndex(), end.getCharIndex(),
				page.getParagraphIndex(), page.getElementIndex(), page.getCharIndex(),
				selected.length() > 0 ? selected : srcText, String.valueOf(System.currentTimeMillis()),
				styleName != null ? styleName : "style_1", userId(myContext), 0, "", "", "");
		Collection.saveBooknote(booknote);
		BookTextView.clearSelection();
		showBooknotes();
		return booknote;
	}

	/** Stores the changed note (text or style) and shows it again. */
	public void modiSelectionNote(Booknote booknote) {
		Collection.saveBooknote(booknote);
		showBooknotes();
	}

	public void deleteBooknote(Booknote booknote) {
		Collection.deleteBooknote(booknote);
		if (ourBooknote == booknote) {
			ourBooknote = null;
		}
		showBooknotes();
	}

	/** The notes that the selection touches. */
	public void deleteSelectedBooknotes() {
		ZLTextPosition start = BookTextView.getSelectionStartPosition();
		ZLTextPosition end = BookTextView.getSelectionEndPosition();
		if (start == null) {
			return;
		}
		for (Booknote booknote : Collection.getBooknotes()) {
			if (getModelId().equalsIgnoreCase(booknote.getModelId()) && booknote.getStart().compareTo(end) < 0
					&& booknote.getEnd().compareTo(start) > 0) {
				Collection.deleteBooknote(booknote);
			}
		}
		BookTextView.clearSelection();
		showBooknotes();
	}
}
