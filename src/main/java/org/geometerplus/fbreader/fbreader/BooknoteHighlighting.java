/*
 * Highlights a note from its start position to its end position. Each time a color is requested,
 * the style named by the note's style_name is looked up in the book collection.
 */
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.fbreader.book.Booknote;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextSimpleHighlighting;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class BooknoteHighlighting extends ZLTextSimpleHighlighting
{
	final IBookCollection Collection;
	final Booknote booknote;

	private static ZLTextPosition startPosition(Booknote booknote)
	{
		return booknote.getStart();
	}

	private static ZLTextPosition endPosition(Booknote booknote)
	{

		ZLTextPosition end = booknote.getEnd();

		return end == null ? null : end;
	}

	BooknoteHighlighting(ZLTextView view, IBookCollection collection,
			Booknote booknote)
	{
		super(view, startPosition(booknote), endPosition(booknote));
		Collection = collection;
		this.booknote = booknote;
	}

	@Override
	public ZLColor getBackgroundColor()
	{
		HighlightingStyle bmStyle = Collection.
				getHighlightingStyle(booknote.getStyle_name());
		// When the lookup returns null, the background is null too.
		return bmStyle != null ? bmStyle.getBackgroundColor() : null;
	}

	@Override
	public ZLColor getForegroundColor()
	{
		HighlightingStyle bmStyle = Collection
				.getHighlightingStyle(booknote.getStyle_name());
		// Outside day mode the text is white whatever the style says. In day mode it follows the
		// style, or is null when there is no style.
		return ( FBReaderApp.isReadModeDay() ? ( bmStyle != null ? bmStyle.getForegroundColor() : null) : new ZLColor(255, 255, 255));
	}

	/**
	 * Returns a fresh position built from the note's end fields.
	 */
	public ZLTextPosition getLastArch()
	{
		return booknote.getEnd();
	}
	
	public Booknote getBooknote()
	{
		return booknote;
	}

}
