package com.alrovia.tk.ant;

/**
 * An entry of a zip archive, as ZipFile lists it and ZipOutputStream writes it.
 */
public class ZipEntry extends java.util.zip.ZipEntry {

	public ZipEntry(String name) {
		super(name);
	}

	public ZipEntry(java.util.zip.ZipEntry entry) {
		super(entry);
	}
}
