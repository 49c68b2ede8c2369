/*
 * Exchanges a WeChat authorization code for an app user session. bind builds a JSON request from
 * the code, the product and channel constants, the phone number held in WXEntryActivity.phone and
 * device identifiers. It passes that JSON through RsaClientUtil.encodeReq and posts the result
 * through ApiService.wxLogin. The call runs on the io scheduler and the reply is handled on the
 * main thread, where saveUser copies the user into the shared UserReqBean and the result is
 * reported to the page in MainActivity.webView.
 */
package cn.net.lorrevex.passenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.net.lorrevex.passenger.MainActivity;
import cn.net.lorrevex.passenger.ProductConst;

import com.alibaba.fastjson.JSON;
import com.base.adsdk.api.AppGateWayNetWorkManager;
import com.base.adsdk.api.DeviceIdHelper;
import com.base.adsdk.api.bean.UserReqBean;
import com.base.adsdk.api.rsa.RsaClientUtil;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BindWX {


    /**
     * On success the stored user is replaced and the page's wxCallBack gets 'aaca'; on a failed
     * request or reply it gets 'error'.
     */
    public static void bind(String authCode,Activity activity){
        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("authCode",authCode);
        jsonObject.addProperty("product",ProductConst.product);
        jsonObject.addProperty("channel",ProductConst.channel);
        jsonObject.addProperty("os", "android");
        jsonObject.addProperty("source", "");
        // phone is the static field on WXEntryActivity; it is an empty string unless other code
        // sets it.
        jsonObject.addProperty("phone", WXEntryActivity.phone);
        jsonObject.addProperty("oaid", UserReqBean.getInstance().oaid);
        jsonObject.addProperty("imei", DeviceIdHelper.getDeviceIMEI());
        jsonObject.addProperty("distinctId", "");

        // The plain JSON is never sent; only the string returned by encodeReq goes out, wrapped as
        // the single field jstr.
        String string = jsonObject.toString();
        String jstr = RsaClientUtil.encodeReq(string);
        JsonObject encryptedBody=new JsonObject();
        encryptedBody.addProperty("jstr",jstr);
        RequestBody requestBody=RequestBody.create(MediaType.parse("application/json"),encryptedBody.toString());
        Log.d("wxLogin","wxLogin request sent");
        // bind returns as soon as the request is subscribed; the consumers below run later, when
        // the reply or an error arrives.
        AppGateWayNetWorkManager.getWayNetWorkManage()
                .initRetrofit()
                .create(ApiService.class)
                .wxLogin(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {

                    // The body can be read only once, so the text is kept to be both parsed and
                    // returned in the result intent.
                    String respText = responseBody.string();
                    // If parsing or saveUser throws here, RxJava passes the exception to the error
                    // consumer, so the page gets 'error' instead.
                    saveUser(JSON.parseObject(respText,WXLoginData.class));
                    MainActivity.webView.loadUrl("javascript:wxCallBack('aaca')");

                    Intent intent=new Intent();
                    intent.putExtra("resp",respText);
                    activity.setResult(Activity.RESULT_OK,intent);
                }, throwable -> {
                    Log.d("wxLogin",throwable.getMessage());
                    MainActivity.webView.loadUrl("javascript:wxCallBack('error')");
                });

    }

    /**
     * Writes data.user's token, id and name into the process-wide UserReqBean, then calls
     * updReqBean. The id becomes a string by concatenation, so 42 becomes "42".
     */
    private static void saveUser(WXLoginData wxLoginData) {
        UserReqBean sBean = UserReqBean.getInstance();
        // 登录成功
        sBean.userToken = wxLoginData.getData().getUser().getAuthToken();
        sBean.userId = wxLoginData.getData().getUser().getId()+"";
        sBean.userName = wxLoginData.getData().getUser().getUserName();
        sBean.updReqBean();
    }
}
