/*
 * Plain mutable holder for audio playback state: URL, progress values and action.
 */
package org.geometerplus.android.bean;

public class AudioEvent {
	public String audioUrl;
	public int totalProgress;
	public int playProgress;
	public int bufferProgress;
	public String action;
}
