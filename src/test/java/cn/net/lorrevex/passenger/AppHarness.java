/*
 * Shared set-up for the Robolectric app tests. Before each test it clears the statics left by the
 * previous one, starts a local gateway server and points ProductConst at it, and after each test
 * it stops the server. RecordingWebView shadows WebView.loadUrl, so every page load and script
 * call lands in the static list loaded. launch, bridge and await give tests the activity, its
 * JavaScript bridge and a polling wait that also runs the main looper.
 */
package cn.net.lorrevex.passenger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.base.adsdk.ad.AdService;
import com.base.adsdk.ad.gd.GdLocationManager;
import com.base.adsdk.api.bean.UserReqBean;

import gateway.GatewayServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as the README does: the gateway stand-in, ProductConst pointed at it, and
 * MainActivity launched in Robolectric. Every URL the WebView loads is kept in {@link #loaded}.
 */
public abstract class AppHarness {
    /**
     * Static because the shadow class reaches it without a test instance; startGateway clears it
     * before each test.
     */
    public static final List<String> loaded = new CopyOnWriteArrayList<>();
    protected GatewayServer gateway;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            // Still runs ShadowWebView's own loadUrl, so its normal bookkeeping is kept.
            super.loadUrl(url);
        }
    }

    @Before
    public void startGateway() throws Exception {
        loaded.clear();
        // The UserReqBean, AdService and GdLocationManager singletons are reset by reflection so
        // that no state leaks between tests.
        setStatic(UserReqBean.class, "instance", null);
        setStatic(AdService.class, "adService", null);
        setStatic(GdLocationManager.class, "instance", null);
        // The ad cache is a static list apart from the AdService instance, so it needs its own
        // clear.
        AdService.adList.clear();
        gateway = new GatewayServer();
        String base = gateway.start();
        // These prefixes appear in every request path the tests match, for example
        // /th-api/point/event.
        ProductConst.requestUrl = base + "/th-api/";
        ProductConst.dxrequestUrl = base + "/sqx_fast/";
        // AdTest expects dxcx as the product field of the ecpm report.
        ProductConst.product = "dxcx";
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Launches MainActivity and waits until the WebView has loaded its page. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The first loaded URL marks the page load, which comes before any script callback.
        await(() -> !loaded.isEmpty());
        return activity;
    }

    protected MainActivity.AndroidInterface bridge() {
        // Fetches the object that MainActivity registered under the name AndroidInterface, so
        // tests call it as the page would.
        return (MainActivity.AndroidInterface) shadowOf(MainActivity.webView).getJavascriptInterface("AndroidInterface");
    }

    /** Runs the main looper's due tasks, letting io threads work between runs, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10 s of wall time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Bounded, so that a task that keeps posting new ones fails the wait instead of hanging.
            for (int task = 0; task < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            // Checked after each batch of looper tasks; between checks the thread sleeps 20 ms so
            // that background threads, such as network replies, can finish.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    protected boolean received(String path) {
        return gateway.requests.stream().anyMatch(r -> r.path.equals(path));
    }

    protected boolean pageGot(String prefix) {
        return loaded.stream().anyMatch(u -> u.startsWith(prefix));
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Throws NoSuchFieldException when the name does not exist, which fails the set-up instead
        // of leaving stale state; the null target requires a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
