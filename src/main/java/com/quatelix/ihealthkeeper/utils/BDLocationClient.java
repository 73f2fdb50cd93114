package com.quatelix.ihealthkeeper.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the city the phone is in and keeps it in SharedPreUtil's location city, which the sport
 * page shows. It uses Android's LocationManager: the last known position at once, then one fresh
 * position; each position is turned into a city with Geocoder (where the system has one) on a
 * worker thread.
 */
public class BDLocationClient {

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // One fresh position is enough for a city.
            stopLocation();
            saveCity(location);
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

    public BDLocationClient() {
        mContext = UiUtil.getContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Saves the city of the last known position, then asks for one update. Does nothing when the
     * app has no location permission or no location provider is on.
     */
    public void startLocation() {
        if (mLocationManager == null || !hasLocationPermission()) {
            LogUtil.d("BDLocationClient: no location permission");
            return;
        }
        String provider = getEnabledProvider();
        if (provider == null) {
            LogUtil.d("BDLocationClient: no location provider enabled");
            return;
        }
        Location last = mLocationManager.getLastKnownLocation(provider);
        if (last != null) {
            saveCity(last);
        }
        mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener,
                Looper.getMainLooper());
    }

    /** Stops waiting for a position update. */
    public void stopLocation() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    private boolean hasLocationPermission() {
        return mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Network position first (quick, enough for a city), else GPS. */
    private String getEnabledProvider() {
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    /** Looks up the city of location off the main thread and saves it. */
    private void saveCity(final Location location) {
        if (!Geocoder.isPresent()) {
            LogUtil.d("BDLocationClient: no geocoder on this system");
            return;
        }
        new Thread("BDLocationClient") {
            @Override
            public void run() {
                try {
                    Geocoder geocoder = new Geocoder(mContext, Locale.CHINA);
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    Address address = addresses.get(0);
                    String city = address.getLocality();
                    if (TextUtils.isEmpty(city)) {
                        city = address.getSubAdminArea();
                    }
                    if (TextUtils.isEmpty(city)) {
                        city = address.getAdminArea();
                    }
                    if (!TextUtils.isEmpty(city)) {
                        SharedPreUtil.saveLocationCityData(city);
                        LogUtil.d("BDLocationClient: city " + city);
                    }
                } catch (IOException e) {
                    LogUtil.e("BDLocationClient: geocoding failed " + e.getMessage());
                }
            }
        }.start();
    }
}
