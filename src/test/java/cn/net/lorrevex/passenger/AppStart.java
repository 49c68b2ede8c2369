/*
 * Runs the app once against the local gateway without assertions; the mode comes from a system
 * property, 1 when none is given.
 */
package cn.net.lorrevex.passenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's start: the gateway stand-in, then MainActivity in Robolectric; prints the URL the
 * WebView loads. -Dgateway.isSd=0 starts the full mode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.RecordingWebView.class)
public class AppStart extends AppHarness {
    @Test
    public void start() {
        gateway.isSd = Integer.parseInt(System.getProperty("gateway.isSd", "1"));
        launch();
        // launch waited for at least one load, so index 0 exists.
        System.out.println("WebView loads: " + loaded.get(0));
    }
}
