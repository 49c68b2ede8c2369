/*
 * Opens WeChat customer-service chats and makes a blocking gateway GET. openWxKfu sends a chat
 * request built from fixed ids, then fetches a ProductConst.dxrequestUrl path through getReq and
 * logs the reply. openWeChatCustomerService first checks that the WeChat package is installed,
 * then hands the caller's corpId and url to WeChat.getInstance(). getReq builds an ApiService from
 * the shared AppGateWayNetWorkManager Retrofit and waits for the first response.
 */
package cn.net.lorrevex.passenger.jsbg;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.net.lorrevex.passenger.MainActivity;
import cn.net.lorrevex.passenger.ProductConst;
import cn.net.lorrevex.passenger.wxapi.ApiService;
import cn.net.lorrevex.passenger.wxutils.WeChat;

import com.base.adsdk.api.AppGateWayNetWorkManager;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

public class WxInterface {
    /**
     * Every exception, from the send or from the request, is swallowed without logging, and getReq
     * blocks the calling thread until the reply arrives.
     */
    public static void openWxKfu(Activity activity) {
        try {
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_CORP_ID"; //企业ID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; //客服URL地址
            iwxapi.sendReq(req);

            // Runs after sendReq, so the chat request has already been sent whether or not this
            // lookup succeeds.
            String url = ProductConst.dxrequestUrl+"/app/common/type/342";
            String typeResp = getReq(url);
            Log.d("wx",typeResp);

        } catch (Exception e) {
        }

    }

    public static void openWeChatCustomerService(MainActivity mainActivity, String corpId, String url) {
        // 检查微信是否安装
        if (!isWeChatInstalled(mainActivity)) {
            Toast.makeText(mainActivity, "请先安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        //跳转微信
        WeChat.getInstance().openCustomerService(mainActivity,  corpId, url);
    }

    // 检查微信是否安装
    private static boolean isWeChatInstalled(MainActivity mainActivity) {
        try {
            // getPackageInfo throws NameNotFoundException when the package cannot be found, which
            // maps to false.
            mainActivity.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //同步请求指定URL并返回响应内容，失败时返回null
    public static String getReq(String url){
        // Each call fetches the shared gateway manager and builds a fresh ApiService from its
        // Retrofit.
        AppGateWayNetWorkManager wayNetWorkManage = AppGateWayNetWorkManager.getWayNetWorkManage();
        Retrofit retrofit = wayNetWorkManage.initRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        Observable<ResponseBody> observable = apiService.wxFundQy(url)
                .subscribeOn(Schedulers.io());  // 网络调用线程
        try {
            // subscribeOn moves the network work to the io scheduler, but blockingFirst still
            // waits on the caller's thread for the first item; an error or an empty stream throws
            // and yields null.
            ResponseBody responseBody  = observable.blockingFirst();
            // string() reads the whole body and closes it.
            return responseBody.string();
        } catch (Exception e) {
            Log.e("RxBlocking", "Error", e);
            return null;
        }
    }

}
