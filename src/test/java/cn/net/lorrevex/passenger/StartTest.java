/*
 * Tests what the activity does at start, depending on the config the gateway returns. With isSd 1
 * it loads the configured home page and stores it along with the reward id. With isSd 0 it loads
 * the test page, asks for location, starts the ad and location singletons, and stores the device
 * ids that arrive later. A config refused for an unknown product must leave the page empty.
 */
package cn.net.lorrevex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.base.adsdk.ad.TTAdManagerHolder;
import com.base.adsdk.ad.gd.GdLocationManager;
import com.base.adsdk.api.SpUtils;
import com.base.adsdk.api.bean.UserReqBean;
import com.bytedance.applog.AppLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.RecordingWebView.class)
public class StartTest extends AppHarness {

    @Test
    public void reviewModeLoadsConfigPageAndStoresHomeUrl() {
        gateway.isSd = 1;
        launch();
        assertEquals(gateway.hurl, loaded.get(0));
        assertNotNull(bridge());
        assertEquals(gateway.hurl, SpUtils.getString(activity, "homeUrl", ""));
        assertEquals("reward-code-1", UserReqBean.getInstance().rewardId);
    }

    @Test
    public void fullModeLoadsTestPageAndStoresDeviceIds() {
        gateway.isSd = 0;
        launch();
        assertTrue(loaded.get(0).startsWith("https://app.passenger.example/ceshiapp/index.html#/?a="));
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotNull(TTAdManagerHolder.get());
        assertNotNull(GdLocationManager.getInstance());
        // The two device ids are filled in asynchronously, so the test waits for both before
        // comparing them with what was stored.
        await(() -> UserReqBean.getInstance().oaid != null && UserReqBean.getInstance().bdDid != null);
        assertEquals(UserReqBean.getInstance().oaid, SpUtils.getString(activity, "OAID", ""));
        assertEquals(AppLog.getDid(), SpUtils.getString(activity, "bd_did", ""));
        assertTrue(AppLog.getDid().length() > 10);
    }

    @Test
    public void refusedConfigLoadsNothing() throws Exception {
        // An unknown product makes the config request fail. The activity is then built directly,
        // and the test waits until the request reaches the gateway.
        ProductConst.product = "unknown";
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> received("/th-api/ad/cfg"));
        // The pause and the looper idle give a late reply time to run, so an empty page means
        // nothing was loaded at all.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(loaded.isEmpty());
    }
}
