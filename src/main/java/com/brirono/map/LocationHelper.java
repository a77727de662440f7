/*
 * The calls go in this order: init, registerListener, start, then stop or destroy. start asks for
 * updates on the main looper and hands over any last known fix at once, so the listener need not
 * wait for a fresh one. deliver reverse-geocodes each fix on its own new thread and then posts the
 * result back through mainHandler. The listener field is read only when that post runs, so after
 * destroy no further results arrive.
 */
package com.brirono.map;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.io.IOException;
import java.util.List;

/**
 * Locates the device with Android's LocationManager (GPS, plus network when enabled) and hands
 * each fix to the listener as a BDLocation with the province and city the Geocoder finds for it.
 * Listener calls come on the main thread; without location permission the listener gets null.
 */
public class LocationHelper {

    /**
     * The minimum time and distance between updates passed to requestLocationUpdates, in
     * milliseconds and metres.
     */
    private static final long MIN_TIME_MS = 5000;
    private static final float MIN_DISTANCE_M = 10;

    private Context context;
    private LocationManager locationManager;
    private BDLocationListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One listener serves both providers, so stop removes every update with a single removeUpdates
     * call.
     */
    private LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationHelper init(Activity activity) {
        // Keeps the application context rather than the Activity; setContext can later replace the
        // context used for geocoding.
        context = activity.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return this;
    }

    /**
     * 设置地址查询用的context
     */
    public LocationHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    public void registerListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
                    updateListener, Looper.getMainLooper());
            // GPS is requested whether or not it is enabled, network only when enabled. The result
            // of this check is reused for the last-known fallback.
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (networkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
                        updateListener, Looper.getMainLooper());
            }
            // The GPS last fix is preferred; the network one is only a fallback when GPS has none.
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null && networkEnabled) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                deliver(last);
            }
        } catch (SecurityException e) {
            //没有定位权限
            if (listener != null) {
                // A null location is the only signal that permission is missing, so listeners must
                // accept null.
                listener.onReceiveLocation(null);
            }
        }
    }

    public void stop() {
        locationManager.removeUpdates(updateListener);
    }

    /**
     * 停止定位并丢掉监听，之后不再回调
     */
    public void destroy() {
        stop();
        listener = null;
    }

    private void deliver(Location location) {
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        // Captured now, so a later setContext does not change the geocoder used for this fix.
        final Context geocoderContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only latitude, longitude and, when found, province and city are set on the
                // BDLocation.
                final BDLocation bdLocation = new BDLocation();
                bdLocation.setLatitude(latitude);
                bdLocation.setLongitude(longitude);
                try {
                    // getFromLocation blocks while it looks up the address, which is why it runs
                    // off the main thread; 1 asks for at most one result.
                    List<Address> addresses = new Geocoder(geocoderContext).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        bdLocation.setProvince(addresses.get(0).getAdminArea());
                        bdLocation.setCity(addresses.get(0).getLocality());
                    }
                } catch (IOException e) {
                    //查不到地址时只带经纬度
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when the post runs, so a destroy between the
                        // fix and the post suppresses the callback.
                        if (listener != null) {
                            listener.onReceiveLocation(bdLocation);
                        }
                    }
                });
            }
        }).start();
    }
}
