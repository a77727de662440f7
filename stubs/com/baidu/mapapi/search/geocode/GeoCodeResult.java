package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the map SDK's forward geocoding result. The geocoder stand-in never makes one,
 * since only reverse geocoding is used.
 */
public class GeoCodeResult extends SearchResult {
}
