/*
 * Holds one OkHttpClient, with a 15 s connect timeout and a 30 s read timeout, that is shared by
 * every Retrofit built here. initRetrofit builds a new Retrofit on each call from the current
 * hostUrl, so hostUrl must be set before the first call; Retrofit rejects a null base URL.
 */
package com.base.adsdk.api;

import com.base.adsdk.api.bean.UserReqBean;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Builds the Retrofit client for the app's gateway at UserReqBean.hostUrl.
 */
public class AppGateWayNetWorkManager {
    private static AppGateWayNetWorkManager manager;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized AppGateWayNetWorkManager getWayNetWorkManage() {
        if (manager == null) {
            manager = new AppGateWayNetWorkManager();
        }
        return manager;
    }

    public Retrofit initRetrofit() {
        // hostUrl is read at build time, so a Retrofit built earlier keeps the old host.
        return new Retrofit.Builder()
                .baseUrl(UserReqBean.getInstance().hostUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
