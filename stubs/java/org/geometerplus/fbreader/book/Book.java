/*
 * Stand-in for the FBReader engine (org.geometerplus.fbreader), which no registry serves: a book file with
 * its id and title.
 */
package org.geometerplus.fbreader.book;

public class Book {
	private final long myId;
	public final String File;
	private final String myTitle;

	public Book(long id, String file, String title) {
		myId = id;
		File = file;
		myTitle = title;
	}

	public long getId() {
		return myId;
	}

	public String getTitle() {
		return myTitle;
	}
}
