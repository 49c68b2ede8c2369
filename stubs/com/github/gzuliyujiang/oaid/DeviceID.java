/*
 * Stand-in for the OAID library (com.github.gzuliyujiang.oaid), whose JitPack build is not served
 * by Maven Central. Only the members this project calls; see README.md.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * The OAID here is an id made on the first request and kept on the device from then on. It is
 * handed over later on the main looper, as the vendor services answer asynchronously.
 */
public final class DeviceID {

    /**
     * Always true here, unlike the OAID library, which reports whether the device's vendor
     * supports OAID.
     */
    public static boolean supportedOAID(Context context) {
        return true;
    }

    public static void getOAID(Context context, IGetter getter) {
        SharedPreferences prefs = context.getSharedPreferences("oaid_stand_in", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        String result = oaid;
        new Handler(Looper.getMainLooper()).post(() -> getter.onOAIDGetComplete(result));
    }
}
