package com.baidu.mapapi.search.core;

/**
 * Stand-in for the map SDK's point of interest: an address line and a place name.
 */
public class PoiInfo {

    public String address;
    public String name;
}
