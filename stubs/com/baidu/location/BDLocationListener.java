package com.baidu.location;

/**
 * Stand-in for the location SDK's listener: gets each fix, or null when locating failed.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
