package com.school.reader.model;

import android.content.ContentValues;

import com.school.reader.engine.BooksEngine;

/**
 * A book of the local library (a row of the books table): title, author, cover, file path, genres
 * and download link.
 */
public class EpubBook extends EpubModel {
	private long id = -1;
	private String name;
	private String author;
	private String coverImage;
	private String path;
	private String genres;
	private String downloadLink;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getGenres() {
		return genres;
	}

	public void setGenres(String genres) {
		this.genres = genres;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	/** The row's columns for {@link BooksEngine}; the id only once the book has one. */
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		if (id >= 0) {
			values.put(BooksEngine.COLUMN_IDS[0], id);
		}
		values.put(BooksEngine.COLUMN_IDS[1], name);
		values.put(BooksEngine.COLUMN_IDS[2], author);
		values.put(BooksEngine.COLUMN_IDS[3], coverImage);
		values.put(BooksEngine.COLUMN_IDS[4], path);
		values.put(BooksEngine.COLUMN_IDS[5], genres);
		values.put(BooksEngine.COLUMN_IDS[6], downloadLink);
		return values;
	}
}
