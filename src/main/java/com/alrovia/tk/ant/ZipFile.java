package com.alrovia.tk.ant;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

/**
 * Reads a zip archive. Entry names flagged as UTF-8 are read so; other names are read as UTF-8
 * when they are valid UTF-8, else as GBK (archives made by Chinese tools).
 */
public class ZipFile {

	private final java.util.zip.ZipFile zip;

	public ZipFile(String name) throws IOException {
		java.util.zip.ZipFile z = null;
		try {
			z = new java.util.zip.ZipFile(name);
			// Reading every entry name once shows whether they decode as UTF-8.
			Enumeration<? extends java.util.zip.ZipEntry> e = z.entries();
			while (e.hasMoreElements()) {
				e.nextElement();
			}
		} catch (IllegalArgumentException malformed) {
			if (z != null) {
				z.close();
			}
			z = new java.util.zip.ZipFile(new java.io.File(name), Charset.forName("GBK"));
		}
		zip = z;
	}

	/** The entries, as ZipEntry. */
	public Enumeration<ZipEntry> getEntries() {
		final Enumeration<? extends java.util.zip.ZipEntry> e = zip.entries();
		return new Enumeration<ZipEntry>() {
			@Override
			public boolean hasMoreElements() {
				return e.hasMoreElements();
			}

			@Override
			public ZipEntry nextElement() {
				return new ZipEntry(e.nextElement());
			}
		};
	}

	public InputStream getInputStream(ZipEntry entry) throws IOException {
		return zip.getInputStream(zip.getEntry(entry.getName()));
	}

	public void close() throws IOException {
		zip.close();
	}
}
