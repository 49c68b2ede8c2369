/*
 * Bridges reward-video interaction callbacks to a host ListienerBack, reading eCPM from the ad's
 * mediation manager. AdService.showAd creates one of these for each ad it shows. A show posts an
 * event through PointService.sendEvent. A valid reward also uploads a tracking record through
 * sendTrack before the host is told. Close, error and reward each forward a call to the host;
 * click, complete and skip only log.
 */
package com.base.adsdk.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.base.adsdk.api.bean.UserReqBean;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.lang.ref.WeakReference;

public class AdLifeListener implements TTRewardVideoAd.RewardAdInteractionListener {
    private ListienerBack listienerBack;
    private TTRewardVideoAd ttrewardVideoAd;
    private final WeakReference<Context> mContextRef;


    public AdLifeListener(TTRewardVideoAd rewardAdInfo, Context context, ListienerBack listienerBack) {
        mContextRef = new WeakReference<>(context);
        this.listienerBack = listienerBack;
        this.ttrewardVideoAd = rewardAdInfo;
    }

    @Override
    public void onAdShow() {
        // 此回调表示激励视频广告已经展示

        Log.d("BTBaseView", "Callback --> rewardVideoAd show");
        MediationBaseManager sBaseManager = ttrewardVideoAd.getMediationManager();
        // As in onAdClose, ecpm and requestId stay "" when there is no mediation manager or show
        // ecpm.
        String ecpm = "";
        String requestId = "";
        // Null checks here avoid a crash when the ad has no mediation manager or no show eCPM yet.
        if (sBaseManager != null && sBaseManager.getShowEcpm() != null) {
            MediationAdEcpmInfo showEcpmInfo = sBaseManager.getShowEcpm();
            Log.e("BTBaseView", showEcpmInfo.getRequestId() + "--" + showEcpmInfo.getSdkName() + "---" + showEcpmInfo.getCustomSdkName());
            ecpm = showEcpmInfo.getEcpm();
            requestId = showEcpmInfo.getRequestId();
        }
        // If getEcpm returned null, the host is not told about the show, but the event below is
        // still sent.
        if (ecpm != null) {
            listienerBack.onAdShow(ecpm);
        }
        // The event payload is ecpm@requestId, for example "12.5@r1". It becomes "@" when no show
        // eCPM was available.
        PointService.sendEvent("onAdShow", ecpm + "@" + requestId);
    }

    @Override
    public void onAdVideoBarClick() {
        //广告内容点击的回调
        Log.d("BTBaseView", "Callback --> rewardVideoAd bar click");
    }

    @Override
    public void onAdClose() {
        //广告关闭的回调
        MediationBaseManager sBaseManager = ttrewardVideoAd.getMediationManager();
        // posId is used only in the log line below. The host receives just the eCPM, or "" when
        // none is available.
        String posId = "";
        String ecpm = "";
        if (sBaseManager != null) {
            if (sBaseManager.getShowEcpm() != null) {
                MediationAdEcpmInfo info = sBaseManager.getShowEcpm();
                ecpm = info.getEcpm();
                posId = info.getSlotId();
            }
        }
        Log.d("BTBaseView", "Callback --> rewardVideoAd close " + ecpm + " posId:" + posId);
        if (listienerBack != null) {
            listienerBack.onClose(ecpm);
        }


    }


    @Override
    public void onVideoComplete() {
        Log.d("BTBaseView", "Callback --> rewardVideoAd complete");
    }

    @Override
    public void onVideoError() {
        Log.e("BTBaseView", "Callback --> rewardVideoAd error");
        if (listienerBack != null) {
            listienerBack.onError();
        }

    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        // ecpm stays "" unless the reward is valid. onRewardArrived is still forwarded for
        // invalid rewards, with ecpm "".
        String ecpm = "";
        //奖励有效时上报本次广告的展示价值

        if (isRewardValid && ttrewardVideoAd != null) {
            MediationBaseManager sBaseManager = ttrewardVideoAd.getMediationManager();
            if (sBaseManager != null) {
                if (sBaseManager.getShowEcpm() != null) {
                    MediationAdEcpmInfo info = sBaseManager.getShowEcpm();
                    ecpm = info.getEcpm();
                    // The product value is passed as the appVersion argument and "1" as adType, so
                    // the uploaded record's appVersion field equals its product field.
                    PointService.sendTrack(info,UserReqBean.getInstance().product,"1");
                }
            }
        }
        if (listienerBack != null) {
            listienerBack.onRewardArrived(isRewardValid, ecpm);
        }

    }

    @Override
    public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

    }

    @Override
    public void onSkippedVideo() {
        Log.e("BTBaseView", "Callback --> rewardVideoAd has onSkippedVideo");
    }


}
