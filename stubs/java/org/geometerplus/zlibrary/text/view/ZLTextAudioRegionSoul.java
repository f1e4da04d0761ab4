/*
 * Stand-in for the FBReader engine (org.geometerplus.zlibrary), which no registry serves: the tappable region
 * of an audio element.
 */
package org.geometerplus.zlibrary.text.view;

public class ZLTextAudioRegionSoul {
	public final ZLTextAudioElement AudioElement;

	public ZLTextAudioRegionSoul(ZLTextAudioElement element) {
		AudioElement = element;
	}
}
