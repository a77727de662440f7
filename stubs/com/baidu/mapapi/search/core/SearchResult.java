package com.baidu.mapapi.search.core;

/**
 * Stand-in for the map SDK's search result base: only the error code.
 */
public class SearchResult {

    public ERRORNO error;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
