/*
 * Stand-in for the FBReader engine (org.geometerplus.android), which no registry serves: the extras the
 * reader screens hand a book on with.
 */
package org.geometerplus.android.fbreader.api;

import android.content.Intent;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.SerializerUtil;

public abstract class FBReaderIntents {
	public interface Key {
		String BOOK = "fbreader.book";
	}

	public static void putBookExtra(Intent intent, Book book) {
		intent.putExtra(Key.BOOK, SerializerUtil.serialize(book));
	}

	public static Book getBookExtra(Intent intent) {
		return SerializerUtil.deserializeBook(intent.getStringExtra(Key.BOOK));
	}
}
