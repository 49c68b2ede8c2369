/*
 * Sends analytics to the backend through CarRepository. Each call builds a new repository and
 * subscribes once, running the request on an io thread and observing it on the main thread.
 * sendEvent posts an action name and a free-form string and ignores the outcome. sendTrack builds
 * a JSON record from a shown ad's eCPM info plus ids from UserReqBean and DeviceIdHelper, uploads
 * it with upEcpm, and logs the response body or the error. Neither method keeps the Disposable, so
 * requests run on regardless of the caller's lifecycle.
 */
package com.base.adsdk.ad;

import android.util.Log;

import com.base.adsdk.api.CarRepository;
import com.base.adsdk.api.DeviceIdHelper;
import com.base.adsdk.api.bean.UserReqBean;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PointService {


    /**
     * Callers pass an action label, often with a trailing space, and a payload joined with "@".
     * For example, loadAd with two cached ads sends "loadAd " and "codeId@2".
     */
    public static void sendEvent(String action, String putData) {
        CarRepository carRepository = new CarRepository();
        carRepository.sendData(action, putData).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.e("", "");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("", "");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The product, userId and oaid fields are read from UserReqBean. The appVersion and adType
     * fields come from the arguments. Fields with no source are sent as empty strings.
     */
    public static void sendTrack(MediationAdEcpmInfo showEcpmInfo,String appVersion,String adType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", UserReqBean.getInstance().product);
            jsonObject.put("adType", adType);
            // tmpClt is the client's epoch time in milliseconds when the record was built.
            jsonObject.put("tmpClt", System.currentTimeMillis());
            jsonObject.put("requestId", showEcpmInfo.getRequestId());
            jsonObject.put("userId", UserReqBean.getInstance().userId);
            jsonObject.put("pkg_channel", showEcpmInfo.getChannel());
            jsonObject.put("imei", DeviceIdHelper.getDeviceIMEI());
            jsonObject.put("oaid", UserReqBean.getInstance().oaid);
            jsonObject.put("caid", "");
            jsonObject.put("android_id", DeviceIdHelper.getDeviceId(AdService.getInstance().application));
            jsonObject.put("mac", "");
            jsonObject.put("distinctId", "");
            jsonObject.put("pos_id", showEcpmInfo.getSlotId());
            jsonObject.put("dsp_type", showEcpmInfo.getSdkName());
            jsonObject.put("ad_ecpm", showEcpmInfo.getEcpm());
            jsonObject.put("ad_type", "");
            jsonObject.put("sdkVerison", "andorid");
            jsonObject.put("appVersion", appVersion);
            jsonObject.put("tm_client", "");
            jsonObject.put("ip", "");
            jsonObject.put("extend1", "");

            jsonObject.put("yewuType", 1);

        } catch (JSONException e) {
            // A JSON build failure is rethrown unchecked on the caller's thread, and nothing is
            // uploaded.
            throw new RuntimeException(e);
        }

        CarRepository carRepository = new CarRepository();
        carRepository.upEcpm(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() consumes the body, and read failures are dropped.
                            Log.e("adSdk", responseBody.string());
                        } catch (IOException e) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("adSdk", e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
