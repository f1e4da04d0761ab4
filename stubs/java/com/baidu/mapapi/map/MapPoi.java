package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK, which no registry serves: a point of interest on the map.
 */
public class MapPoi {
}
