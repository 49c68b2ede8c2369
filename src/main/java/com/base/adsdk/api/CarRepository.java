/*
 * Each method reads the shared UserReqBean when it is called and returns a cold Observable from
 * Retrofit, so nothing is sent until a caller subscribes. The Api proxy is built when a
 * CarRepository is constructed, so it keeps the hostUrl current at that moment even if hostUrl
 * changes later.
 */
package com.base.adsdk.api;

import com.base.adsdk.api.bean.UserReqBean;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The SDK's calls to the app's gateway: ad config, tracking events and ecpm reports.
 */
public class CarRepository {

    interface Api {
        @GET("ad/cfg")
        Observable<ResponseBody> adCfgs(@Query("product") String product, @Query("channel") String channel);

        @POST("point/event")
        Observable<ResponseBody> sendData(@Body RequestBody body);

        @POST("ecpm/upload")
        Observable<ResponseBody> upEcpm(@Body RequestBody body);
    }

    /**
     * Built once per repository instance; a new repository is needed to pick up a new host.
     */
    private final Api api = AppGateWayNetWorkManager.getWayNetWorkManage().initRetrofit().create(Api.class);

    public Observable<ResponseBody> getAdCfgs() {
        UserReqBean req = UserReqBean.getInstance();
        return api.adCfgs(req.product, req.channel);
    }

    /**
     * putData is added as a string property, so JSON passed in arrives as escaped text inside the
     * body, not as a nested object.
     */
    public Observable<ResponseBody> sendData(String action, String putData) {
        UserReqBean req = UserReqBean.getInstance();
        JsonObject jo = new JsonObject();
        jo.addProperty("product", req.product);
        jo.addProperty("channel", req.channel);
        jo.addProperty("userId", req.userId);
        jo.addProperty("bd_did", req.bdDid);
        jo.addProperty("action", action);
        jo.addProperty("putData", putData);
        return api.sendData(json(jo.toString()));
    }

    public Observable<ResponseBody> upEcpm(JSONObject jsonObject) {
        // The caller's JSONObject is sent as it stands; product and user fields are not added here
        // as they are in sendData.
        return api.upEcpm(json(jsonObject.toString()));
    }

    private static RequestBody json(String text) {
        // The media type carries no charset, so OkHttp encodes the text as UTF-8 and appends that
        // charset to the header.
        return RequestBody.create(MediaType.parse("application/json"), text);
    }
}
