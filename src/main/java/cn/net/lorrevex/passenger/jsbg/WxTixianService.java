/*
 * Submits a withdrawal order to the gateway and routes the reply. wxTixian builds the submit URL
 * from ProductConst plus the token and device id held by UserReqBean, posts a fixed JSON body and
 * handles the reply on the main thread. A reply carrying data.tixianRstVo.wxTransRst goes to
 * WeChat.getInstance().wxConfirm. Any other reply is passed raw to the page function wxCallBack,
 * and parse or network failures go to the page function txcw.
 */
package cn.net.lorrevex.passenger.jsbg;

import android.util.Log;

import cn.net.lorrevex.passenger.MainActivity;
import cn.net.lorrevex.passenger.ProductConst;
import cn.net.lorrevex.passenger.wxapi.ApiService;
import cn.net.lorrevex.passenger.wxutils.WeChat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.adsdk.api.AppGateWayNetWorkManager;
import com.base.adsdk.api.bean.UserReqBean;
import com.base.adsdk.rsp.WxTransRst;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

public class WxTixianService {
    public static void wxTixian(MainActivity mainActivity) {
        //提现订单生成后，拉起微信零钱页进行提现
        String userToken = UserReqBean.getInstance().userToken;
        // Query values are concatenated as they are, so a null userToken or bdDid appears in the
        // URL as the text null.
        String wxurl= ProductConst.requestUrl+"/order/wx/submit?product="+ProductConst.product+"&channel="+ProductConst.channel+"&userToken="+userToken
                +"&bd_did="+ UserReqBean.getInstance().bdDid;
        JsonObject jo = new JsonObject();
        // The body is always the same one-field JSON object, sent with a JSON content type.
        jo.addProperty("jstr", "encodedString");

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jo.toString());
        // 获取Retrofit客户端实例
        AppGateWayNetWorkManager netWorkManage = AppGateWayNetWorkManager.getWayNetWorkManage();
        Retrofit retrofit = netWorkManage.initRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        // The network call runs on the io scheduler and the result is observed on the main thread,
        // so the WebView calls below run on the UI thread.
        apiService.tixian(wxurl, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    try {
                        // string() reads and closes the body, so it can be read only once.
                        String string = responseBody.string();
                        //当提现订单生成后，需要在此对json作整理并进行拉起微信零钱页
                        JSONObject json = JSON.parseObject(string);
                        // All three levels must be present. A null data or tixianRstVo makes the
                        // chained lookup throw, and an empty reply parses to null; both end in the
                        // catch and are reported through txcw.
                        if (json.containsKey("data") && json.getJSONObject("data").containsKey("tixianRstVo")
                                && json.getJSONObject("data").getJSONObject("tixianRstVo").get("wxTransRst") != null) {
                            WxTransRst wxTransRst = json.getJSONObject("data").getJSONObject("tixianRstVo").getObject("wxTransRst",WxTransRst.class);
                            // wxConfirm receives the merchant id, app id, package info and the
                            // amount converted to text.
                            WeChat.getInstance().wxConfirm(wxTransRst.getMchId(), wxTransRst.getAppId(), wxTransRst.getPkgInfo(),
                                    ""+wxTransRst.getAmt(), mainActivity);
                        }else {
                            //处理状态
                            String js = "javascript:wxCallBack("+jsString(string)+")";
                            // When no transfer info is present, the raw reply text, quoted by
                            // jsString, goes to wxCallBack.
                            MainActivity.webView.loadUrl(js);
                        }
                    } catch (Exception e) {
                        Log.d("错误异常",e.toString());
                        // String.valueOf(e) yields the exception class and message, which txcw
                        // receives as one string.
                        String js = "javascript:txcw("+jsString(String.valueOf(e))+")";
                        MainActivity.webView.loadUrl(js);
                    }
                }, throwable -> MainActivity.webView.loadUrl("javascript:txcw(" + jsString(String.valueOf(throwable)) + ")"));
    }

    // 将文本转为JavaScript字符串字面量
    private static String jsString(String s) {
        // Escapes the same way as ImageService.jsString; null becomes an empty literal.
        if (s == null) {
            return "''";
        }
        StringBuilder sb = new StringBuilder("'");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == '<' || c == '>'
                    || c == '%' || c == '&' || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(java.util.Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
}
