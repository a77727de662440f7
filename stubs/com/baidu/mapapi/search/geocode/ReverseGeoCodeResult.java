package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Stand-in for the map SDK's reverse geocoding result: the places found near a position.
 */
public class ReverseGeoCodeResult extends SearchResult {

    private List<PoiInfo> poiList;

    ReverseGeoCodeResult(ERRORNO error, List<PoiInfo> poiList) {
        this.error = error;
        this.poiList = poiList;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
