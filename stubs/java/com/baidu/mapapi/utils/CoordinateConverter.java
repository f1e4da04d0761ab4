package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK, which no registry serves. The stand-in map draws nothing, so
 * it keeps one coordinate system: convert() hands the coordinate back as it was given.
 */
public class CoordinateConverter {

	public enum CoordType {
		GPS, COMMON
	}

	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		return coord;
	}
}
