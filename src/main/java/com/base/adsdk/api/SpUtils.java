/*
 * Every call opens the private preferences file adsdk. setString writes with apply, so the new
 * value is visible at once in memory but reaches disk later.
 */
package com.base.adsdk.api;

import android.content.Context;

/**
 * String values kept in the SDK's SharedPreferences file.
 */
public class SpUtils {
    private static final String NAME = "adsdk";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
