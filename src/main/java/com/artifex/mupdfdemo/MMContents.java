/*
 * Plain data holder pairing a name with an integer page index.
 */
package com.artifex.mupdfdemo;

public class MMContents
{
	public String name;
	public int pageIdex;
}
