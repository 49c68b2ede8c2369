/*
 * Reads two device ids: the IMEI, guarded by a permission check and an exception catch so that it
 * never throws, and ANDROID_ID from the system settings.
 */
package com.base.adsdk.api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.base.adsdk.ad.AdService;

/**
 * Device ids sent with reports and logins.
 */
public class DeviceIdHelper {

    /**
     * The IMEI where the phone lets the app read it, else "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIMEI() {
        // Uses the application that AdService holds, so before that is set the method returns
        // empty.
        Context context = AdService.getInstance().application;
        if (context == null || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            // getImei exists from API 26 and may throw SecurityException on newer systems even
            // when READ_PHONE_STATE is granted; any exception becomes an empty result.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Log.d("adSdk", "imei: " + e);
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent, so callers may get
        // null here.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
