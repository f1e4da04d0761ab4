/*
 * Keeps genre fields and mirrors each setter into a ContentValues map under the keys _id, genre,
 * type, parent and genre_order. Only the columns set so far appear in that map.
 */
package com.school.reader.model;

import android.content.ContentValues;

public class Genre extends EpubModel {

	String genre;
	int genreOrder;
	long id;
	long parent;
	String type;
	/**
	 * Setting the same field again overwrites its key. getValues returns this same instance, so
	 * later setter calls also change a map a caller already holds.
	 */
	ContentValues values = new ContentValues();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
		values.put("_id", id);
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
		values.put("genre", genre);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		values.put("type", type);
	}

	public long getParent() {
		return parent;
	}

	public void setParent(long parent) {
		this.parent = parent;
		values.put("parent", parent);
	}

	public int getGenreOrder() {
		return genreOrder;
	}

	public void setGenreOrder(int genreOrder) {
		this.genreOrder = genreOrder;
		values.put("genre_order", genreOrder);
	}

	public ContentValues getValues() {
		return values;
	}
}
