/*
 * Retrofit declaration of three gateway calls; wxFundQy and tixian take a full URL on each call,
 * while wxLogin's path is resolved against the Retrofit base URL.
 */
package cn.net.lorrevex.passenger.wxapi;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's own calls to its gateway.
 */
public interface ApiService {
    @GET
    Observable<ResponseBody> wxFundQy(@Url String url);

    @POST
    Observable<ResponseBody> tixian(@Url String url, @Body RequestBody body);

    @POST("user/wx/login")
    Observable<ResponseBody> wxLogin(@Body RequestBody body);
}
