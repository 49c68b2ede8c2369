/*
 * Bridges a page request for a reward video to AdService and reports each ad event back into the
 * WebView as a call to the page's rewardCallBack function. showRewardVideo moves to the UI thread
 * before calling showAd, and every listener method goes through callPage, which depends on the
 * static MainActivity.webView being set.
 */
package cn.net.lorrevex.passenger.jsbg;

import android.util.Log;

import cn.net.lorrevex.passenger.MainActivity;

import com.base.adsdk.ad.AdService;
import com.base.adsdk.ad.ListienerBack;

public class AdJsService {

    /**
     * Shows a reward video; each ad event reaches the page as rewardCallBack(event, ecpm).
     */
    public static void showRewardVideo(MainActivity mainActivity, String adId) {
        Log.d("adSdk", "showRewardVideo " + adId);
        // The adId argument is only logged; showAd is given no id and picks the ad itself.
        mainActivity.runOnUiThread(() -> AdService.getInstance().showAd(mainActivity, new ListienerBack() {
            @Override
            public void onAdShow(String ecpm) {
                callPage("show", ecpm);
            }

            @Override
            public void onClose(String ecpm) {
                callPage("close", ecpm);
            }

            @Override
            public void onError() {
                callPage("error", "");
            }

            @Override
            public void onSuccessful(String requestId, String ecpm, String slotId) {
                callPage("successful", ecpm);
            }

            @Override
            public void onRewardArrived(boolean isReward, String ecpm) {
                // A false isReward is not dropped; it reaches the page as the event noReward.
                callPage(isReward ? "reward" : "noReward", ecpm);
            }
        }));
    }

    private static void callPage(String event, String ecpm) {
        // Events that arrive while the static WebView is null are dropped without any error.
        if (MainActivity.webView != null) {
            MainActivity.webView.loadUrl("javascript:rewardCallBack('" + event + "', '" + ecpm + "')");
        }
    }
}
