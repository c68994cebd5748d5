/*
 * Caches the freshest last-known location among enabled providers and formats its coordinates.
 * getInstance lazily creates one shared instance with double-checked locking, and update fills
 * mLocation. The getters call update themselves only while nothing is cached, so once a location
 * exists, a newer one is picked up only through an explicit update call.
 */
package com.tallatix.android.component.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.log.core.Logger;

import java.util.Locale;

/**
 * 设备的大致位置（广告请求用）。只读系统已有的最近位置，不主动定位；
 * 没有定位权限或没有位置时经纬度为空字符串
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile LocationHelper sInstance;

    /**
     * Written by update and read by the getters, possibly on other threads. It is only ever
     * replaced by a non-null location, so once set it never returns to null.
     */
    private volatile Location mLocation;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (sInstance == null) {
            synchronized (LocationHelper.class) {
                if (sInstance == null) {
                    sInstance = new LocationHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 从网络、被动定位源取最近的位置
     */
    public void update(Context context) {
        if (context == null) {
            return;
        }
        // Either coarse or fine permission is enough; with neither, update leaves the cached value
        // untouched.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        Location latest = null;
        try {
            // getProviders(true) lists enabled providers only, and among their last fixes the
            // greatest getTime wins; a fix from 10:00 replaces one from 09:30 whatever provider
            // gave it.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked between the check and the read lands here, and any location
            // found before the exception is still kept.
            Logger.error(TAG, "Read last location failed: " + e.getMessage());
        }
        if (latest != null) {
            mLocation = latest;
        }
    }

    public String getLatitude() {
        Location location = current();
        return location == null ? "" : format(location.getLatitude());
    }

    public String getLongitude() {
        Location location = current();
        return location == null ? "" : format(location.getLongitude());
    }

    private Location current() {
        if (mLocation == null) {
            // While nothing is cached, every getter call reruns update, and if
            // ApplicationData.instance is null, update returns at once.
            update(ApplicationData.instance);
        }
        return mLocation;
    }

    private static String format(double value) {
        // Six decimals in Locale.US keep the separator a dot, so 39.9042 becomes "39.904200".
        return String.format(Locale.US, "%.6f", value);
    }
}
