/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the media types
 * the reader tells apart in a book.
 */
package org.geometerplus.zlibrary.core.util;

import java.util.Arrays;
import java.util.List;

public final class MimeType {
	public static final MimeType AUDIO_MP3 = new MimeType("audio/mpeg");
	public static final MimeType VIDEO_MP4 = new MimeType("video/mp4");
	public static final MimeType VIDEO_WEBM = new MimeType("video/webm");
	public static final MimeType VIDEO_OGG = new MimeType("video/ogg");
	public static final MimeType VIDEO_POSTER = new MimeType("image/poster");
	public static final List<MimeType> TYPES_VIDEO = Arrays.asList(VIDEO_MP4, VIDEO_WEBM, VIDEO_OGG);

	public final String Name;

	private MimeType(String name) {
		Name = name;
	}

	@Override
	public String toString() {
		return Name;
	}
}
