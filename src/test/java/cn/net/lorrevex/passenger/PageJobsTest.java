/*
 * Tests the smaller bridge jobs and the activity's page handling. These cover the consent flag and
 * the stored home page, phone calls behind a permission, opening the browser, and which URLs stay
 * inside the WebView. They also cover which origins get geolocation, the device and channel
 * getters, error logging, exit, back navigation, and the reward screen's returned result. Every
 * test starts from the harness's launch.
 */
package cn.net.lorrevex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.base.adsdk.api.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.RecordingWebView.class)
public class PageJobsTest extends AppHarness {

    @Test
    public void consentKeepsTheFirstHomePage() {
        String first = gateway.hurl;
        launch();
        // The default "3" in the next lookup proves that consent writes "1". The first home URL is
        // remembered across restarts.
        assertEquals(first, bridge().agreeToHomePage());
        assertEquals("1", SpUtils.getString(activity, "arreeg", "3"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        controller.destroy();
        // After a restart with a new hurl from the gateway, the page loads the new URL first.
        // agreeToHomePage still returns the one stored at first consent.
        gateway.hurl = "https://app.passenger.example/h5/v2.html";
        loaded.clear();
        launch();
        assertEquals(gateway.hurl, loaded.get(0));
        assertEquals(first, bridge().agreeToHomePage());
    }

    @Test
    public void callPhoneAsksPermissionThenCallsAndBrowserOpens() {
        launch();
        // With no CALL_PHONE permission, the call only triggers a permission request, which
        // Robolectric records as a started activity with the request-permissions action.
        bridge().callPhone("10086");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge().callPhone("10086");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        bridge().openBrowser("https://www.example.com/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/a", view.getDataString());
    }

    @Test
    public void otherSitesOpenInTheBrowserAndGetNoLocation() {
        // Presets consent and the stored home URL, so the home page below resolves to a known
        // value.
        SpUtils.setString(RuntimeEnvironment.getApplication(), "arreeg", "1");
        SpUtils.setString(RuntimeEnvironment.getApplication(), "homeUrl", "https://home.example/h5");
        launch();
        WebViewClient client = shadowOf(MainActivity.webView).getWebViewClient();
        // The app's own host and the home page stay in the WebView, so the method returns false.
        // Any other host returns true and is sent to an external viewer.
        assertFalse(client.shouldOverrideUrlLoading(MainActivity.webView, "https://app.passenger.example/h5/next.html"));
        assertFalse(client.shouldOverrideUrlLoading(MainActivity.webView, bridge().agreeToHomePage()));
        assertTrue(client.shouldOverrideUrlLoading(MainActivity.webView, "https://other.example/x"));
        assertEquals("https://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        List<String> got = new ArrayList<>();
        WebChromeClient chrome = shadowOf(MainActivity.webView).getWebChromeClient();
        // Only the app's origin is allowed geolocation. Neither grant is retained, which the third
        // field of each recorded entry shows.
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> got.add(origin + allow + retain));
        chrome.onGeolocationPermissionsShowPrompt("https://app.passenger.example/", (origin, allow, retain) -> got.add(origin + allow + retain));
        assertEquals(List.of("https://other.example/falsefalse", "https://app.passenger.example/truefalse"), got);
    }

    @Test
    public void appInfoLogAndExit() {
        launch();
        assertEquals(ProductConst.channel, bridge().channel());
        // Without READ_PHONE_STATE the getter returns an empty string instead of failing.
        assertEquals("", bridge().imei());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("864123456789012");
        assertEquals("864123456789012", bridge().imei());
        bridge().logError("page broke");
        assertEquals("page broke", ShadowLog.getLogsForTag("JS_ERROR").get(0).msg);
        // exitApp also schedules System.exit after 300 ms: the main looper is not run past it.
        bridge().exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        launch();
        // While the WebView can go back, the back press only navigates the page. When it can't,
        // the activity finishes.
        shadowOf(MainActivity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(MainActivity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(MainActivity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rewardPageReturnsItsResult() {
        // Starts the reward screen directly with extras. Its back button must set RESULT_OK and a
        // result string, then finish.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RewardActivity.class)
                .putExtra("key_string", "from page").putExtra("key_int", 7);
        ActivityController<RewardActivity> reward = Robolectric.buildActivity(RewardActivity.class, start).setup();
        Button back = reward.get().findViewById(R.id.back_button);
        assertTrue(back.isShown());
        back.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(reward.get()).getResultCode());
        assertEquals("这是从原生页面返回的数据", shadowOf(reward.get()).getResultIntent().getStringExtra("result_key"));
        assertTrue(reward.get().isFinishing());
    }
}
