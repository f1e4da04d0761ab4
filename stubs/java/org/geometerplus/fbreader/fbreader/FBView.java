/*
 * Stand-in for the FBReader engine (org.geometerplus.fbreader), which no registry serves: the
 * book's text view. A tap on a note's highlight opens the note's panel, a tap on a marked answer
 * shows or hides it, a tap on the left or right third turns the page (in the middle it runs
 * "menu"); a long press selects the word and runs "selectionShowPanel".
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.text.view.ZLTextSimpleHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBView extends ZLTextView {
	private final FBReaderApp myReader;

	public FBView(FBReaderApp reader) {
		myReader = reader;
	}

	@Override
	public boolean onFingerSingleTap(int x, int y) {
		if (hasSelection()) {
			clearSelection();
			myReader.hideActivePopup();
			return true;
		}
		ZLTextSimpleHighlighting highlighting = findHighlighting(x, y);
		if (highlighting instanceof BooknoteHighlighting) {
			FBReaderApp.setBooknote(((BooknoteHighlighting) highlighting).getBooknote());
			myReader.runAction("selectionModiPanel", x, y);
			return true;
		}
		if (highlighting instanceof TextMarkHighlighting) {
			myReader.runAction("switchAnswer", highlighting);
			return true;
		}
		int width = getWidth();
		if (x < width / 3) {
			turnPage(false);
		} else if (x > width * 2 / 3) {
			turnPage(true);
		} else {
			myReader.runAction("menu");
		}
		return true;
	}

	@Override
	public boolean onFingerLongPress(int x, int y) {
		if (selectWordAt(x, y)) {
			myReader.runAction("selectionShowPanel", x, y);
			return true;
		}
		return false;
	}
}
