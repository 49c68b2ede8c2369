/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served by any registry.
 * Only the members this project calls; see README.md.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Loads are answered later on the main looper, never inside the load call: an empty code id gets
 * onError, any other gets a new ad for that code id.
 */
public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    /**
     * Only logs here, unlike the SDK, which may ask the user for runtime permissions.
     */
    public void requestPermissionIfNecessary(Context context) {
        Log.d("TTAdSdk", "permissions for " + config.appName + " (" + config.appId + ")");
    }

    public TTAdNative createAdNative(Context context) {
        Handler main = new Handler(Looper.getMainLooper());
        return (adSlot, listener) -> main.post(() -> {
            if (adSlot.getCodeID() == null || adSlot.getCodeID().isEmpty()) {
                listener.onError(40006, "code id is empty");
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(adSlot.getCodeID());
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }
}
