/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: an audio element
 * of the text with its sources by media type.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.HashMap;
import java.util.Map;

public class ZLTextAudioElement {
	public final Map<String, String> Sources = new HashMap<String, String>();
}
