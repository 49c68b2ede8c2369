/*
 * Wraps TTAdSdk. init configures the SDK with an app id and name, start launches it and only logs
 * the outcome, and get returns the SDK's manager. The static flag makes init run once, so later
 * calls with other ids are ignored.
 */
package com.base.adsdk.ad;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Initialises the ad SDK once per process and hands out its manager.
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context, String appId, String appName) {
        if (sInit) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(appId).appName(appName).build());
        // Set only after TTAdSdk.init returns, so an exception thrown there leaves a later init
        // free to try again.
        sInit = true;
    }

    public static void start(Context context) {
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.d("adSdk", "TTAdSdk started");
            }

            @Override
            public void fail(int code, String msg) {
                Log.e("adSdk", "TTAdSdk start failed: " + code + ", " + msg);
            }
        });
    }
}
