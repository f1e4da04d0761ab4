package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: the map's status, with its centre.
 */
public class MapStatus {

	public LatLng target;
}
