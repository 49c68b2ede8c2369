/*
 * Stand-in for AppLog (com.bytedance.applog), which is not served by any registry.
 * Only the members this project calls; see README.md.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.bytedance.applog.alink.IALinkListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * init gives the device an id (bd_did) from its ANDROID_ID and the app id, and hands it to the
 * data observers later on the main looper; getDid returns it from then on.
 */
public final class AppLog {
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static String did = "";

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setALinkListener(IALinkListener listener) {
    }

    public static void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static void setHeaderInfo(String key, Object value) {
    }

    public static String getDid() {
        return did;
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Unlike AppLog, which registers the device with its server to get bd_did, this stub makes
        // no request, so the id is fixed for each app and device.
        String newDid = UUID.nameUUIDFromBytes((config.aid + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        new Handler(Looper.getMainLooper()).post(() -> {
            String oldDid = did;
            did = newDid;
            for (IDataObserver observer : new ArrayList<>(observers)) {
                observer.onIdLoaded(newDid, newDid, androidId);
                observer.onRemoteIdGet(true, oldDid, newDid, "", "", "", "");
            }
        });
    }
}
