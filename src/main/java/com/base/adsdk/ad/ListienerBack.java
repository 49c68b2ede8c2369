/*
 * Host callbacks for a reward-video ad's show, close, error, success and reward.
 */
package com.base.adsdk.ad;

public interface ListienerBack {
    void onAdShow(String ecpm);
    void onClose(String ecpm);
    void onError();
    void onSuccessful(String requestId, String ecpm, String slotId);
    void onRewardArrived(boolean isReward, String ecpm);

}
