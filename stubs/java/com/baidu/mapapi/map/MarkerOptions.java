package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: what a marker is made of.
 */
public class MarkerOptions {

	BitmapDescriptor icon;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}
}
