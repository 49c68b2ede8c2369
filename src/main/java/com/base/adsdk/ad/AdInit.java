/*
 * Fetches the remote ad configuration and copies its ad slot ids into the shared UserReqBean
 * singleton before handing the config to the caller, and separately sets up the AppLog analytics
 * SDK and an OAID lookup. initcsj runs the request on an RxJava io thread and delivers it on the
 * main thread, so the callback runs there. initJuLiang stores the OAID and the device id both in
 * preferences through SpUtils and in UserReqBean, calling updReqBean after each change. Both
 * callbacks read AdService.getInstance().application, so AdService.initAd should already have run.
 */
package com.base.adsdk.ad;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.base.adsdk.ad.intface.CallBackInf;
import com.base.adsdk.api.CarRepository;
import com.base.adsdk.api.ConfigDBean;
import com.base.adsdk.api.SpUtils;
import com.base.adsdk.api.bean.UserReqBean;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.IGetter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AdInit {

    /**
     * The callback runs only when the body is non-empty, the status is 200, and both data and
     * adCfgRsp are present. Every other outcome returns silently or only logs, so the caller gets
     * no failure signal.
     */
    public static void initcsj(CallBackInf callBack) {
        CarRepository carRepository = new CarRepository();
        carRepository.getAdCfgs().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody body) {
                        try {
                            // string() reads and consumes the response stream, so the body can be
                            // read only once; its IOException is the one caught below.
                            String str = body.string();
                            if (str == null || str.equals("")) {
                                return;
                            }
                            ConfigDBean contentBean = JSON.parseObject(str, ConfigDBean.class);
                            // Any parsed response whose status is not 200 stops here, and
                            // UserReqBean keeps its previous ids.
                            if (contentBean == null || contentBean.getStatus() != 200) {
                                return;
                            }
                            ConfigDBean.DataBean contentData = contentBean.getData();
                            if (contentData == null) {
                                return;
                            }
                            ConfigDBean.DataBean.AdCfgRspBean adCfgRspBean = contentData.getAdCfgRsp();
                            if (adCfgRspBean == null) {
                                return;
                            }
                            String insertId = adCfgRspBean.getInsertId();
                            String juliangId = adCfgRspBean.getJuliangId();
                            String ttid = adCfgRspBean.getTtid();
                            String rewardId = adCfgRspBean.getRewardId();

                            // The four ids go into the singleton, followed by updReqBean, before
                            // the caller is told. Later requests, and AdService (which reads
                            // rewardId), then see the new values.
                            UserReqBean userReqBean= UserReqBean.getInstance();
                            userReqBean.rewardId=rewardId;
                            userReqBean.juliangId = juliangId;
                            userReqBean.ttid = ttid;
                            userReqBean.insertId = insertId;
                            userReqBean.updReqBean();
                            callBack.success(adCfgRspBean);

                        } catch (IOException e) {
                            Log.d("adSdk", e.toString());
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Request failures arrive here, and so do runtime exceptions thrown inside
                        // the success consumer, such as a parse error. They are only logged.
                        Log.d("adSdk", throwable.toString());
                    }
                });
    }

    /**
     * 初始化巨量配置
     */
    public static void initJuLiang(Activity activity, String aid, String channel) {
        // The OAID lookup runs only on devices that support it, and its result arrives
        // asynchronously. Until it arrives, UserReqBean.oaid keeps whatever value it had.
        if (DeviceID.supportedOAID(activity.getApplication())) {
            DeviceID.getOAID(activity.getApplication(), new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    Log.d("oaid存储", "oadi存储");
                    SpUtils.setString(AdService.getInstance().application, "OAID", result);
                    UserReqBean.getInstance().oaid = result;
                    UserReqBean.getInstance().updReqBean();
                }

                // Lookup errors are ignored, so oaid keeps its prior value and nothing is
                // persisted.
                @Override
                public void onOAIDGetError(Exception error) {

                }
            });
        }


        // The caller passes aid and channel. Every setting on config, and the listener and
        // observer registrations below, happen before AppLog.init reads the config at the end.
        final InitConfig config = new InitConfig(aid, channel);
        // 设置服务地址
        config.setUriConfig(0);
        // 设置是否加密上报数据，true为加密，false为不加密
        AppLog.setEncryptAndCompress(true);

        // 是否在控制台输出日志
        config.setLogEnable(false);
        // 启动应用内深度链接
        AppLog.setALinkListener(new IALinkListener() {
            @Override
            public void onALinkData(Map<String, String> linkData, Exception e) {

            }

            @Override
            public void onAttributionData(Map<String, String> linkData, Exception e) {

            }

            @Override
            public void onAttributionFailedCallback(Exception e) {

            }
        });

        // 监听id读取的回调
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String ssid, String clientUdid, String openUdid) {
                // 已获取到ssid、clientUdid、openUdid
                Log.d("adSdk", ssid + clientUdid + openUdid);
            }


            // The id is read from AppLog.getDid() rather than from the newBdDid argument, which is
            // only logged. It is then persisted under "bd_did" and the request params are
            // refreshed.
            @Override
            public void onRemoteIdGet(boolean remoteBdDidGet, String oldBdDid, String newBdDid, String oldSsId, String newSsId, String oldIid, String newIid) {
                // 获取到bd_did后保存并更新请求参数
                String bdDid = AppLog.getDid();
                Log.d("bddid", "获取bdDid成功" + newBdDid);
                SpUtils.setString(AdService.getInstance().application, "bd_did", bdDid);
                UserReqBean.getInstance().bdDid = bdDid;
                UserReqBean.getInstance().updReqBean();
            }

            @Override
            public void onRemoteConfigGet(boolean remoteConfigGet, JSONObject config) {
                // 远程配置获取回调
                Log.d("adSdk", "onRemoteConfigGet");
            }


            @Override
            public void onRemoteAbConfigGet(boolean remoteAbConfigGet, JSONObject config) {
                // 远程试验获取之后的回调
                Log.d("adSdk", "onRemoteAbConfigGet");
            }

            @Override
            public void onAbVidsChange(String abVids, String abSdkVersion) {
                // 试验参数更新回调
                Log.d("adSdk", "onAbVidsChange");
            }
        });

        config.setAutoStart(true);

        // 开启自动采集
        config.setAutoTrackEnabled(true);

        config.enableDeferredALink();
        // Init is called only after the config is complete and both listeners are registered. The
        // activity is passed both as the context and as the third argument.
        AppLog.init(activity, config, activity);

        //注册attribution
        AppLog.setHeaderInfo("csj_attribution", 1);

    }
}
