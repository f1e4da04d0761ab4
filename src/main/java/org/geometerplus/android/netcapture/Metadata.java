package org.geometerplus.android.netcapture;

/**
 * One piece of what was captured from a video, by key (e.g. "image" with its frame Bitmap).
 */
public class Metadata {
	private final String key;
	private final Object value;

	public Metadata(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}
}
