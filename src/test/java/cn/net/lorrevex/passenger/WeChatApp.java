/*
 * Fakes the WeChat app on the device so the real OpenSDK accepts it and its calls can be checked.
 * install clears the call log, registers the package with its metadata and launcher entry, and
 * publishes this class as the provider the SDK queries. The Signatures shadow makes both signature
 * checks pass. Each query is logged as its last path segment followed by its selection arguments,
 * and lastCall finds the newest entry for a given path.
 */
package cn.net.lorrevex.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the WeChat app for the real OpenSDK: the package with its launcher and SDK version, its
 * signature taken as genuine, and its provider, which keeps each call (path and arguments).
 */
public class WeChatApp extends ContentProvider {
    /**
     * A copy-on-write list, so the test thread can scan the log while the provider adds entries.
     * Each entry is the path segment followed by the query arguments.
     */
    public static final List<String[]> calls = new CopyOnWriteArrayList<>();

    @Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
    public static class Signatures {
        /**
         * Returns true whatever package or flag it is given, so the SDK treats the fake package as
         * genuine.
         */
        @Implementation
        public static boolean validateAppSignatureForPackage(Context context, String pkg, boolean check) {
            return true;
        }

        @Implementation
        public static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
            return true;
        }
    }

    public static void install() {
        // Clearing first keeps calls made in an earlier install from being matched by lastCall.
        calls.clear();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads the version and the pay entry class from this metadata on the installed
        // package.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // A launcher entry lets a MAIN/LAUNCHER intent for the package resolve, as it would with
        // the app installed.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.tencent.mm";
        launcher.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.tencent.mm"), launcher);
        // Publishes the provider under the authority the SDK queries, so its calls reach query.
        Robolectric.setupContentProvider(WeChatApp.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The arguments of the last call to the provider's path, or null. */
    public static String[] lastCall(String path) {
        // Walks backward so that the newest entry for the path is returned when there are several.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(path)) {
                return calls.get(i);
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The arguments are shifted one place to the right, so the path segment sits at index 0.
        // This is why tests read the first argument at index 1.
        String[] call = new String[args.length + 1];
        call[0] = uri.getLastPathSegment();
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        // Returning no cursor is enough here, because the log is all the tests use.
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
