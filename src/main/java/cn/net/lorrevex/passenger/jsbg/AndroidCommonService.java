/*
 * Hands two page actions to the system as intents started from MainActivity: placing a phone call
 * and opening a URL in whatever app handles it.
 */
package cn.net.lorrevex.passenger.jsbg;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.net.lorrevex.passenger.MainActivity;

public class AndroidCommonService {
    private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 1001;

    public static void callPhone(MainActivity mainActivity, String phoneNumber) {
        // Without CALL_PHONE granted, the method only requests it under code 1001 and returns
        // without dialing.
        if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainActivity,
                    new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_REQUEST_CODE);
            return;
        }
        mainActivity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void openBrowser(MainActivity mainActivity, String openUrl) {
        // ACTION_VIEW lets the system choose the handler from the URL's scheme.
        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl)));
    }
}
