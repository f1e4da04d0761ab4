/*
 * Stand-in for the FBReader engine (org.geometerplus.fbreader), which no registry serves: a book written
 * to a string (for an intent extra) and read back.
 */
package org.geometerplus.fbreader.book;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SerializerUtil {
	public static String serialize(Book book) {
		if (book == null) {
			return null;
		}
		try {
			return new JSONObject().put("id", book.getId()).put("file", book.File).put("title", book.getTitle()).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** The book, or null for null or unreadable text. */
	public static Book deserializeBook(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(text);
			return new Book(o.optLong("id"), o.optString("file"), o.optString("title"));
		} catch (JSONException e) {
			return null;
		}
	}
}
