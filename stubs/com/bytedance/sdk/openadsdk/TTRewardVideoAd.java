/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served by any registry.
 * Only the members this project calls; see README.md.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.Random;
import java.util.UUID;

/**
 * One loaded ad. showRewardVideoAd plays show, video complete, a valid reward and close on the
 * main looper; without a live activity the video fails with onVideoError.
 */
public class TTRewardVideoAd {
    private final MediationAdEcpmInfo ecpmInfo;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    TTRewardVideoAd(String codeId) {
        ecpmInfo = new MediationAdEcpmInfo(codeId, UUID.randomUUID().toString(), "pangle",
                String.valueOf(100 + new Random().nextInt(900)));
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return () -> ecpmInfo;
    }

    /**
     * No ad screen is opened here, unlike the SDK, which plays the video in its own activity; the
     * four callbacks always come in this order, and onRewardVerify, onSkippedVideo and
     * onAdVideoBarClick are never called.
     */
    public void showRewardVideoAd(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            main.post(l::onVideoError);
            return;
        }
        main.post(l::onAdShow);
        main.post(l::onVideoComplete);
        main.post(() -> l.onRewardArrived(true, 0, new Bundle()));
        main.post(l::onAdClose);
    }
}
