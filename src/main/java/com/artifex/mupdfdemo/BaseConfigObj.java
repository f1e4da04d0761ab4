/*
 * Carries a single public link field meant for a video.
 */
package com.artifex.mupdfdemo;

public class BaseConfigObj 
{
	//视频地址
	public String videoLink;
}
