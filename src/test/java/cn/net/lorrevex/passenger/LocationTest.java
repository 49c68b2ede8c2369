/*
 * Tests how the activity handles location. A simulated GPS fix should travel to the page through a
 * dws callback and be returned by ulocation. The permission-result handler should either start the
 * location singleton or show a toast. Destroying the activity should always clear that singleton
 * again.
 */
package cn.net.lorrevex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.base.adsdk.ad.gd.GdLocationManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.RecordingWebView.class)
public class LocationTest extends AppHarness {

    @Test
    public void gpsFixReachesPageAndUlocationAndStopsOnDestroy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A value of 0 selects the full mode, which starts location at launch. StartTest checks
        // the same mode.
        gateway.isSd = 0;
        launch();
        // Each round advances the main looper by 100 ms and also sleeps briefly in real time for
        // background threads. The loop gives up after 400 rounds.
        for (int i = 0; i < 400 && !pageGot("javascript:dws("); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // A fix is sent again every tenth round, so one still arrives if the listener
            // registers after the first fix.
            if (i % 10 == 9) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(48.8566);
                fix.setLongitude(2.3522);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                gps.simulateLocation(fix);
            }
        }
        String where = bridge().ulocation();
        // Only the leading digits are fixed, so the page may receive the coordinates at any
        // precision.
        assertTrue(where, where.matches("48\\.85\\d*,2\\.35\\d*"));
        assertTrue(loaded.contains("javascript:dws('" + where + "')"));
        controller.destroy();
        assertNull(GdLocationManager.getInstance());
    }

    @Test
    public void permissionResultsToastOrStartLocation() {
        launch();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, denied);
        assertEquals("未获取定位权限，功能可能受限", ShadowToast.getTextOfLatestToast());
        assertNull(GdLocationManager.getInstance());
        // A granted result on request 1001 creates the location singleton, which a denied one
        // leaves null.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, granted);
        assertNotNull(GdLocationManager.getInstance());
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, granted);
        assertEquals("存储权限已获取", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, denied);
        assertEquals("存储权限被拒绝，无法访问相册", ShadowToast.getTextOfLatestToast());
        controller.destroy();
        assertNull(GdLocationManager.getInstance());
    }
}
