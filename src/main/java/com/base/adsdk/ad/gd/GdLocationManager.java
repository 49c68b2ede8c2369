/*
 * Lazily builds a single AMap location client, recording privacy consent before the client exists,
 * and streams high-accuracy fixes once initGd starts it. Failed fixes are logged and skipped, so
 * callBack.failed is never called. destroyLocation stops the client and clears the singleton,
 * after which getInstance(Context) builds a fresh one.
 */
package com.base.adsdk.ad.gd;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.base.adsdk.ad.intface.CallBackInf;

/**
 * Keeps one AMap location client. Each fix is kept, written to locationStr as "lat,lng" and handed
 * to the callback that initGd was given.
 */
public class GdLocationManager {
    /**
     * Static, so it keeps the last fix after destroyLocation and is shared by every reader; it
     * changes only when a good fix arrives.
     */
    public static String locationStr = "";
    private static GdLocationManager instance;
    private final AMapLocationClient client;
    private AMapLocation lastLocation;

    private GdLocationManager(Context context) throws Exception {
        // Both privacy calls run before the client is built, so the client is created with consent
        // already recorded.
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);
        // The application context keeps this long-lived client from holding on to the context that
        // was passed in.
        client = new AMapLocationClient(context.getApplicationContext());
    }

    public static synchronized GdLocationManager getInstance(Context context) {
        if (instance == null) {
            try {
                // If construction throws, the error is logged, null is returned, and the next call
                // tries again.
                instance = new GdLocationManager(context);
            } catch (Exception e) {
                Log.e("GdLocation", "AMap client not created", e);
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has succeeded, and again after destroyLocation.
     */
    public static GdLocationManager getInstance() {
        return instance;
    }

    public void initGd(CallBackInf callBack) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a fix every 1000 ms, so while started the callback runs about once a second.
        option.setInterval(1000);
        option.setNeedAddress(false);
        client.setLocationOption(option);
        client.setLocationListener(location -> {
            // AMap reports success as error code 0; any other code, or a null location, is logged
            // and skipped.
            if (location == null || location.getErrorCode() != 0) {
                Log.d("GdLocation", "no fix: " + (location == null ? "null" : location.getErrorInfo()));
                return;
            }
            lastLocation = location;
            // For example, latitude 31.2 and longitude 121.5 give the string "31.2,121.5".
            locationStr = location.getLatitude() + "," + location.getLongitude();
            callBack.success(locationStr);
        });
        client.startLocation();
    }

    /**
     * The last fix this manager kept; AMap's own getLastKnownLocation gives none here.
     */
    public AMapLocation getLastKnownLocation() {
        return lastLocation;
    }

    public void destroyLocation() {
        client.stopLocation();
        client.onDestroy();
        synchronized (GdLocationManager.class) {
            // The singleton is cleared only if it is still this manager, so destroying an older
            // manager does not wipe a newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
