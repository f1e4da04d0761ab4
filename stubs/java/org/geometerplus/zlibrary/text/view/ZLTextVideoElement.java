/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: a video element
 * of the text with its sources by media type and its poster.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.HashMap;
import java.util.Map;

public class ZLTextVideoElement {
	public final Map<String, String> Sources = new HashMap<String, String>();
	public String poster;
}
