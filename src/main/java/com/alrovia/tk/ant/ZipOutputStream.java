package com.alrovia.tk.ant;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes a zip archive whose entry names are in the encoding set with setEncoding (UTF-8 when
 * none is set). Encoding, comment, method and level are taken when the first entry begins.
 */
public class ZipOutputStream extends FilterOutputStream {

	private java.util.zip.ZipOutputStream zip;
	private String encoding = "UTF-8";
	private String comment;
	private int method = java.util.zip.ZipOutputStream.DEFLATED;
	private int level = -1;

	public ZipOutputStream(OutputStream out) {
		super(out);
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setComment(String comment) {
		this.comment = comment;
		if (zip != null) {
			zip.setComment(comment);
		}
	}

	public void setMethod(int method) {
		this.method = method;
		if (zip != null) {
			zip.setMethod(method);
		}
	}

	public void setLevel(int level) {
		this.level = level;
		if (zip != null) {
			zip.setLevel(level);
		}
	}

	private java.util.zip.ZipOutputStream zip() {
		if (zip == null) {
			zip = new java.util.zip.ZipOutputStream(out, Charset.forName(encoding));
			if (comment != null) {
				zip.setComment(comment);
			}
			zip.setMethod(method);
			zip.setLevel(level);
		}
		return zip;
	}

	public void putNextEntry(ZipEntry entry) throws IOException {
		zip().putNextEntry(entry);
	}

	public void closeEntry() throws IOException {
		zip().closeEntry();
	}

	@Override
	public void write(int b) throws IOException {
		zip().write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		zip().write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		zip().close();
	}
}
