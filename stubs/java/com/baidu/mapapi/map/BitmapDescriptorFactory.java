package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, which no registry serves.
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
