/*
 * Unlike the map SDK's geocoder, which asks the SDK's own online service, this stub resolves
 * positions through Android's Geocoder, so what comes back depends on the device's geocoding
 * provider; an I/O failure and an empty match both come back as RESULT_NOT_FOUND with an empty
 * list.
 */
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's geocoder. Reverse geocoding asks Android's own Geocoder (with the
 * context kept by SDKInitializer) off the main thread and hands the result to the listener on
 * the main thread.
 */
public class GeoCoder {

    private static final int MAX_RESULTS = 10;

    private OnGetGeoCoderResultListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng latLng = option.getLocation();
        final Context context = SDKInitializer.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(context, latLng);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGetReverseGeoCodeResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Releases the geocoder: a lookup still under way no longer reaches the listener.
     */
    public void destroy() {
        listener = null;
    }

    private ReverseGeoCodeResult lookUp(Context context, LatLng latLng) {
        List<Address> addresses;
        try {
            addresses = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, MAX_RESULTS);
        } catch (IOException e) {
            addresses = null;
        }
        if (addresses == null || addresses.isEmpty()) {
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, new ArrayList<PoiInfo>());
        }
        List<PoiInfo> poiList = new ArrayList<>();
        for (Address address : addresses) {
            PoiInfo poiInfo = new PoiInfo();
            String line = address.getAddressLine(0);
            String name = address.getFeatureName();
            poiInfo.address = line == null ? "" : line;
            poiInfo.name = name == null ? "" : name;
            poiList.add(poiInfo);
        }
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, poiList);
    }
}
