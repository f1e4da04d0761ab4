/*
 * Holder of three public fields, set by the constructor and freely reassignable afterwards.
 */
package org.geometerplus.android.bean;

public class VideoItem {
	/** 视频的实际地址 */
	public String url;
	/** 视频的类型，如video/avi，video/dat等 */
	public String mime_item;
	/** 视频的海报图 */
	public boolean poster;
	public VideoItem(String urladdr,String mime,boolean mposter){
		this.url=urladdr;
		this.mime_item=mime;
		this.poster=mposter;
	}
}
