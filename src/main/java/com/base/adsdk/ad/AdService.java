/*
 * A singleton that owns the ad SDK loader and a static cache of loaded reward-video ads. initAd
 * must run first: it stores the Application used by other classes and creates mTTAdNative, and
 * until then the load methods return without loading. loadAd fills the cache. showAd takes the
 * cache head or, when the cache is empty, starts a load that shows the ad on arrival. In both
 * cases it schedules a refill once the cache is empty. Each step reports an event through
 * PointService.
 */
package com.base.adsdk.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.base.adsdk.api.bean.UserReqBean;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.ArrayList;
import java.util.List;

public class AdService {
    private TTAdNative mTTAdNative;
    private AdLoadListener mAdLoadListener;
    private static final String TAG = "adSdk";
    /**
     * A process-wide queue of ready ads. Cached loads append to the end, show-on-load inserts at
     * index 0, and showAd removes index 0.
     */
    public static List<TTRewardVideoAd> adList = new ArrayList<>();
    /**
     * This handler is bound to the main looper, so delayed refills run on the main thread.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true, the load callbacks also show toasts.
     */
    public boolean isDebug = false;


    public Application application;

    /**
     * Writes to the singleton rather than this, so it only takes effect when called on the
     * instance from getInstance(), which is the one the other methods use.
     */
    public void initAd(Application context, String appId, String appName) {
        AdService.getInstance().application = context;
        TTAdManagerHolder.init(context.getApplicationContext(), appId, appName);
        TTAdManagerHolder.start(context.getApplicationContext());
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(context);
        AdService.getInstance().mTTAdNative = ttAdManager.createAdNative(context);
    }

    /**
     * isOpen chooses PRELOAD over LOAD. The slot is muted and uses orientation 1.
     */
    public void loadAd(String code_id, boolean isOpen) {
        PointService.sendEvent("loadAd ", code_id + "@" + adList.size());
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(code_id)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).build())
                .setOrientation(1);

        if (isOpen) {
            builder.setAdLoadType(TTAdLoadType.PRELOAD);
        } else {
            builder.setAdLoadType(TTAdLoadType.LOAD);
        }
        AdSlot adSlot = builder.build();
        // The slot is built and the event sent before this check, so a call before initAd still
        // reports "loadAd" but loads nothing.
        if (mTTAdNative == null) {
            return;
        }
        // isShow is false with no activity or host, so a loaded ad is only cached, and load errors
        // reach no host callback.
        this.mAdLoadListener = new AdLoadListener(false, null, null);
        mTTAdNative.loadRewardVideoAd(adSlot, this.mAdLoadListener);
    }

    /**
     * The code id comes from UserReqBean.rewardId, so initcsj needs to have filled it for this to
     * request the configured slot.
     */
    public void loadShowAd(Activity activity, ListienerBack listienerBack) {
        PointService.sendEvent("zjloadShowAd ", UserReqBean.getInstance().rewardId + "@" + adList.size());
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setOrientation(1)
                .setCodeId(UserReqBean.getInstance().rewardId)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        //请求广告
        if (mTTAdNative == null) {
            return;
        }
        // With isShow true, the loaded ad is put at the cache head and showAd runs again. This
        // time showAd finds it and shows it with the same activity and host.
        this.mAdLoadListener = new AdLoadListener(true, activity, listienerBack);
        mTTAdNative.loadRewardVideoAd(adSlot, this.mAdLoadListener);
    }

    public void showAd(Activity activity, ListienerBack listienerBack) {
        Log.e(TAG, "当前缓存数量为 " + adList.size());
        PointService.sendEvent("showAd ", "" + adList.size());
        // Example: with two cached ads, the older one is removed and shown, one remains, and no
        // refill is scheduled.
        if (adList.size() > 0) {
            TTRewardVideoAd rewardAdInfo = adList.remove(0);
            AdLifeListener adLifeListener = new AdLifeListener(rewardAdInfo, activity, listienerBack);
            rewardAdInfo.setRewardAdInteractionListener(adLifeListener);
            rewardAdInfo.showRewardVideoAd(activity);
        } else {
            loadShowAd(activity, listienerBack);
        }
        // This runs after either branch. Taking the last cached ad (1 becomes 0) schedules a
        // preload 500 ms later. An empty cache also schedules one while the show-on-load request
        // is pending, so two loads can be in flight.
        if (adList.size() < 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(UserReqBean.getInstance().rewardId, true);
                }
            }, 500);
        }
    }


    private static AdService adService;

    /**
     * Lazily creates the single instance on the first call, checking again under the class lock.
     */
    public static AdService getInstance() {
        if (adService == null) {
            synchronized (AdService.class) {
                if (adService == null) {
                    adService = new AdService();
                }
            }
        }
        return adService;
    }

    /**
     * One listener per load request. isShow true puts the loaded ad at the front of adList, where
     * showAd takes it from; false caches it.
     */
    public static class AdLoadListener implements TTAdNative.RewardVideoAdListener {
        private TTRewardVideoAd mAd;
        private boolean isShow = false;
        private ListienerBack listienerBack;
        private Activity activity;

        public AdLoadListener(boolean isShow, Activity activity, ListienerBack listienerBack) {
            this.isShow = isShow;
            this.listienerBack = listienerBack;
            this.activity = activity;
        }

        @Override
        public void onError(int code, String message) {
            Log.e(TAG, "Callback --> onError: " + code + ", " + message);
            // Toasts appear only in debug mode. Their context is the Application stored by initAd.
            if (AdService.getInstance().isDebug) {
                TToast.show(AdService.getInstance().application, message);
            }
            // Reports the failure as code@message, for example "-1@timeout".
            PointService.sendEvent("onError ", code + "@" + message);
            // A load started to show an ad right away tells its host listener that it failed.
            if (listienerBack != null) {
                listienerBack.onError();
            }

        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) {
            Log.e(TAG, "Callback --> onRewardVideoCached");
            if (AdService.getInstance().isDebug) {
                TToast.show(AdService.getInstance().application, "onRewardVideoCached：");
            }
            // This callback only logs and reports; it does not change adList.
            PointService.sendEvent("onRewardVideoCached ", "adListSize=" + adList.size());
        }


        @Override
        public void onRewardVideoCached() {

        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            Log.e(TAG, "Callback --> onRewardVideoAdLoad");
            if (AdService.getInstance().isDebug) {
                TToast.show(AdService.getInstance().application, "onRewardVideoAdLoad");
            }
            this.mAd = ad;
            if (isShow) {
                // The ad is inserted at index 0 so that the immediate showAd call removes this ad
                // rather than an older cached one.
                adList.add(0, mAd);
                AdService.getInstance().showAd(activity, listienerBack);
            } else {
                // On the cache path, the show eCPM is read only for logging; the value fetched on
                // the next line is discarded.
                MediationBaseManager sBaseManager = mAd.getMediationManager();
                sBaseManager.getShowEcpm().getEcpm();
                Log.d("adSdkEE", sBaseManager.getShowEcpm() + "");

                adList.add(mAd);
            }
            // The reported size includes the ad just added. On the show path it is read after
            // showAd has already removed that ad.
            PointService.sendEvent("onRewardVideoAdLoad ", "adListSize=" + adList.size());
        }
    }
}
