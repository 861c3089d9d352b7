package com.sysarel.zhongtian.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the device location from the best enabled provider: the last known fix at once, then each
 * update until unregisterLocationUpdaterListener, which stops every listener given so far.
 * Callers hold the location permission.
 */
public class LocationProvider {

    public interface LocationGetListener {
        void getLocationInfo(Location location);
    }

    private LocationManager mLocationManager;
    private final List<LocationListener> mListeners = new ArrayList<>();

    public void initProvider(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void getBestLocation(final LocationGetListener listener) {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String provider = mLocationManager.getBestProvider(criteria, true);
        if (provider == null) {
            listener.getLocationInfo(null);
            return;
        }
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.getLocationInfo(location);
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
        mListeners.add(locationListener);
        mLocationManager.requestLocationUpdates(provider, 2000, 0, locationListener, Looper.getMainLooper());
        Location last = mLocationManager.getLastKnownLocation(provider);
        if (last != null) {
            listener.getLocationInfo(last);
        }
    }

    public void unregisterLocationUpdaterListener() {
        for (LocationListener locationListener : mListeners) {
            mLocationManager.removeUpdates(locationListener);
        }
        mListeners.clear();
    }
}
