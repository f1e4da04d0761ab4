/*
 * Implements ContentListener with fixed answers: every path is reported missing, with no stream,
 * zero length and zero last-modified time, whatever root is passed.
 */
package com.valteren.reader;

import android.support.xhtml.ContentListener;

import java.io.InputStream;

public class XhtmlHandler implements ContentListener {

	@Override
	public boolean isExists(String root, String path) {
		return false;
	}

	@Override
	public InputStream getInputStream(String root, String path) {
		return null;
	}

	@Override
	public long getLength(String root, String path) {
		return 0;
	}

	@Override
	public long getLastModified(String root, String path) {
		return 0;
	}

	

}
