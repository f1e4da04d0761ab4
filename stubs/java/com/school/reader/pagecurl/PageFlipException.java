/*
 * Stand-in for the PageFlip library's exception (an OpenGL page-curl library that no registry
 * serves), moved by the project into this package.
 */
package com.school.reader.pagecurl;

public class PageFlipException extends Exception {
	public PageFlipException(String message) {
		super(message);
	}
}
