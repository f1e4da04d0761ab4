/*
 * Formats an epublib Resource as labelled lines for href, id, input encoding, media type, size and
 * title. Lines are separated by "\n" with no trailing newline, and a null resource yields "null
 * object.".
 */
package com.school.utils;

import nl.siegmann.epublib.domain.Resource;

public class BeanUtil {

	public synchronized static String getResrouceString(Resource res) {
		if (res == null) {
			return "null object.";
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("Href : " + res.getHref() + "\n");
			sb.append("Id : " + res.getId() + "\n");
			sb.append("InputEncoding : " + res.getInputEncoding() + "\n");
			sb.append("MediaType : " + res.getMediaType() + "\n");
			sb.append("Size : " + res.getSize() + "\n");
			sb.append("Title : " + res.getTitle());
			return sb.toString();
		}
	}
}
