/*
 * Stand-in for the FBReader engine (org.geometerplus.fbreader), which no registry serves: the reader's
 * store of notes and highlight styles.
 */
package org.geometerplus.fbreader.book;

import java.util.List;

public interface IBookCollection {
	HighlightingStyle getHighlightingStyle(int styleId);

	HighlightingStyle getHighlightingStyle(String styleName);

	List<Booknote> getBooknotes();

	/** Stores a new note (its id is set) or the changes of a stored one. */
	void saveBooknote(Booknote booknote);

	void deleteBooknote(Booknote booknote);
}
