/*
 * Shows toasts through one Toast, keeping the latest instance behind a SoftReference. With a
 * context, each call makes a new Toast from the application context. With null, it reuses the
 * cached Toast if it has not been collected, or else only logs the message. reset drops the cache.
 */
package com.base.adsdk.ad;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.lang.ref.SoftReference;

public final class TToast {
    private static SoftReference<Toast> sToast;

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        Toast toast = getToast(context);
        if (toast != null) {
            toast.setDuration(duration);
            toast.setText(String.valueOf(message));
            toast.show();
            return;
        }

        Log.i("TToast", "toast msg: " + message);
    }

    private static Toast getToast(Context context) {
        if (context == null) {
            return (sToast != null) ? sToast.get() : null;
        }

        Toast toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        sToast = new SoftReference<>(toast);
        return toast;
    }

    public static void reset() {
        sToast = null;
    }
}
