/*
 * Robolectric tests of the reward ad path, from a page or SDK call to the gateway reports and page
 * callbacks, run on the recording gateway and WebView from AppHarness. Each test sets the
 * gateway's ad config before launch, then drives showRewardVideo, loadAd or showAd and waits with
 * await until reports or page URLs appear. events and pageAdEvents filter what was recorded, and
 * AdService.adList is read directly to check cache size and order. A last test covers TToast's
 * fallback when it is given no context.
 */
package cn.net.lorrevex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.adsdk.ad.AdLifeListener;
import com.base.adsdk.ad.AdService;
import com.base.adsdk.ad.ListienerBack;
import com.base.adsdk.ad.TToast;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.RecordingWebView.class)
public class AdTest extends AppHarness {

    /**
     * Matches the action text exactly, and some actions end in a space, such as "zjloadShowAd "
     * and "onError ", so callers must pass them that way.
     */
    private List<String> events(String action) {
        // Returns the putData values in the order the gateway received them.
        return gateway.requests.stream().filter(r -> r.path.equals("/th-api/point/event"))
                .map(r -> JSON.parseObject(r.body)).filter(j -> action.equals(j.getString("action")))
                .map(j -> j.getString("putData")).collect(Collectors.toList());
    }

    private List<String> pageAdEvents() {
        // Keeps only rewardCallBack calls, skipping the page load and any other scripts.
        return loaded.stream().filter(u -> u.startsWith("javascript:rewardCallBack(")).collect(Collectors.toList());
    }

    /** A listener that keeps each event as "name:ecpm". */
    private static ListienerBack recorder(List<String> got) {
        return new ListienerBack() {
            public void onAdShow(String ecpm) {
                got.add("show:" + ecpm);
            }

            public void onClose(String ecpm) {
                got.add("close:" + ecpm);
            }

            public void onError() {
                got.add("error");
            }

            public void onSuccessful(String requestId, String ecpm, String slotId) {
                got.add("successful:" + ecpm);
            }

            public void onRewardArrived(boolean isReward, String ecpm) {
                got.add("reward:" + isReward + ":" + ecpm);
            }
        };
    }

    @Test
    public void rewardVideoFromPageShowsReportsAndRefillsCache() {
        gateway.isSd = 0;
        launch();
        bridge().showRewardVideo("page-ad");
        await(() -> pageGot("javascript:rewardCallBack('close'"));
        List<String> page = pageAdEvents();
        // Takes the digits inside the last quotes of the first callback; for example
        // "javascript:rewardCallBack('show', '120')" gives 120. Without a match the whole URL is
        // kept and the next assertion fails.
        String ecpm = page.get(0).replaceAll(".*, '(\\d+)'\\)$", "$1");
        assertEquals(List.of("javascript:rewardCallBack('show', '" + ecpm + "')",
                "javascript:rewardCallBack('reward', '" + ecpm + "')",
                "javascript:rewardCallBack('close', '" + ecpm + "')"), page);
        // The upload and tracking requests go out over the network after the page events, hence
        // this second wait.
        await(() -> received("/th-api/ecpm/upload") && events("onAdShow").size() == 1);
        JSONObject report = JSON.parseObject(gateway.requests.stream()
                .filter(r -> r.path.equals("/th-api/ecpm/upload")).findFirst().get().body);
        assertEquals("dxcx", report.getString("product"));
        assertEquals("1", report.getString("adType"));
        assertEquals("reward-code-1", report.getString("pos_id"));
        assertEquals(ecpm, report.getString("ad_ecpm"));
        // The show event's putData is the ecpm and the requestId joined by @, which ties it to the
        // upload.
        assertTrue(events("onAdShow").get(0).equals(ecpm + "@" + report.getString("requestId")));
        // Exactly one load was tracked for the first show; its putData is the code id and 0 joined
        // by @.
        assertEquals(List.of("reward-code-1@0"), events("zjloadShowAd "));

        // The 500 ms refills fill the cache; the next video is served from it without a new load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Waiting for the refill is what makes the second show take a cached ad.
        await(() -> AdService.adList.size() > 0);
        int cached = AdService.adList.size();
        bridge().showRewardVideo("page-ad");
        await(() -> pageAdEvents().size() == 6);
        // Still one load event, because the second show used a cached ad instead of loading a new
        // one.
        assertEquals(1, events("zjloadShowAd ").size());
        // The shown ad left the cache, so the size drops by one.
        assertEquals(cached - 1, AdService.adList.size());
    }

    @Test
    public void loadErrorIsTrackedAndTellsThePage() {
        gateway.isSd = 0;
        // The reward id in the gateway's config is empty, which makes the load fail.
        gateway.rewardId = "";
        launch();
        bridge().showRewardVideo("page-ad");
        await(() -> events("onError ").size() > 0);
        // The error is tracked as a code and a message joined by @.
        assertEquals("40006@code id is empty", events("onError ").get(0));
        assertEquals(List.of("javascript:rewardCallBack('error', '')"), pageAdEvents());
        // A failed load leaves nothing in the cache.
        assertTrue(AdService.adList.isEmpty());
    }

    @Test
    public void videoErrorReachesThePage() {
        gateway.isSd = 0;
        launch();
        // Finishing the activity before the show makes the video fail; the page still gets a
        // single error event with an empty ecpm.
        activity.finish();
        bridge().showRewardVideo("page-ad");
        await(() -> !pageAdEvents().isEmpty());
        assertEquals(List.of("javascript:rewardCallBack('error', '')"), pageAdEvents());
    }

    @Test
    public void cachedAdsAreShownOldestFirstAndRefilledOnlyWhenEmpty() {
        gateway.isSd = 0;
        launch();
        // Two loads with true fill the cache with two ads for the show below to pick from.
        AdService.getInstance().loadAd("reward-code-1", true);
        AdService.getInstance().loadAd("reward-code-1", true);
        await(() -> AdService.adList.size() == 2);
        TTRewardVideoAd oldest = AdService.adList.get(0);
        List<String> got = new ArrayList<>();
        AdService.getInstance().showAd(activity, recorder(got));
        // showAd takes the oldest ad, at index 0, off the list before it is shown.
        assertFalse(AdService.adList.contains(oldest));
        assertEquals(1, AdService.adList.size());
        // One second of looper time lets the ad play through, and three events reach the listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, got.size());
        // No refill happens while one ad is still cached.
        assertEquals(1, AdService.adList.size());

        AdService.getInstance().showAd(activity, recorder(got));
        // Showing the last ad empties the cache, which starts a refill.
        assertTrue(AdService.adList.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        await(() -> AdService.adList.size() == 1);
    }

    @Test
    public void invalidRewardSendsNoEcpmReport() {
        gateway.isSd = 0;
        launch();
        AdService.getInstance().loadAd("reward-code-1", true);
        await(() -> AdService.adList.size() == 1);
        List<String> got = new ArrayList<>();
        // The listener is driven by hand with isReward false; the recorder gets an empty ecpm.
        new AdLifeListener(AdService.adList.get(0), activity, recorder(got)).onRewardArrived(false, 0, null);
        assertEquals(List.of("reward:false:"), got);
        // Waiting for the tracking event first means the later check for no upload is not just
        // early.
        await(() -> events("onRewardVideoAdLoad ").size() == 1);
        assertFalse(received("/th-api/ecpm/upload"));
    }

    @Test
    public void toastNeedsAContextOrAnEarlierToast() {
        // TToast keeps a toast across calls, so reset clears what earlier tests left.
        TToast.reset();
        // With no context and no earlier toast, nothing is shown.
        TToast.show(null, "lost");
        assertEquals(0, ShadowToast.shownToastCount());
        TToast.show(org.robolectric.RuntimeEnvironment.getApplication(), "first");
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        // Once a toast exists, a null context reuses it and the text still changes.
        TToast.show(null, "again");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("again", ShadowToast.getTextOfLatestToast());
    }
}
