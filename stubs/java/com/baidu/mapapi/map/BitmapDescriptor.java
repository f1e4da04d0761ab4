package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: a marker icon.
 */
public class BitmapDescriptor {

	BitmapDescriptor() {
	}

	public void recycle() {
	}
}
