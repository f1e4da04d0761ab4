package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: a change of the map's status.
 */
public class MapStatusUpdate {

	MapStatusUpdate() {
	}
}
