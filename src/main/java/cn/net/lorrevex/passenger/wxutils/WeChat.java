/*
 * Wraps the WeChat SDK for login, merchant transfer confirmation and opening customer service. A
 * single instance is shared through getInstance. It holds the IWXAPI that WXEntryActivity uses to
 * dispatch replies, and the last login code, which WXEntryActivity stores. wxLogin, wxConfirm and
 * the SDK customer service path each call initialize first, so api is replaced by a new client for
 * ProductConst.wxAppid on every request. Replies never come back to these methods; they arrive at
 * WXEntryActivity.
 */
package cn.net.lorrevex.passenger.wxutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.net.lorrevex.passenger.ProductConst;
import cn.net.lorrevex.passenger.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChat {
    /**
     * Set by WXEntryActivity after a successful login reply; empty until then.
     */
    private String code="";

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 功能：私有化枚举
     * 作用：使用枚举构建单例模式
     */
    private enum InstanceHolder{
        /**
         * The constant is built once, when InstanceHolder is first used, so the JVM's class
         * initialization yields one WeChat even if the first calls are concurrent.
         */
        INSTANCE;
        private WeChat weChat = null;
        InstanceHolder() {
            weChat = new WeChat();
        }
        private WeChat getSingleton(){
            return weChat;
        }
    }
    public static WeChat getInstance(){
        return InstanceHolder.INSTANCE.getSingleton();
    }

    /**
     * Null until initialize runs, and getApi returns it as it is.
     */
    private IWXAPI api;

    public IWXAPI getApi() {
        return api;
    }

    public void initialize(Context context) {
        String appId = ProductConst.wxAppid;
        api = WXAPIFactory.createWXAPI(context, appId,true);
        api.registerApp(appId);
    }

    public void wxLogin(Context context) {
        initialize(context);
        final SendAuth.Req req = new SendAuth.Req();
        // The state string is sent as it is, and WeChat echoes it back in the login reply.
        req.scope = "snsapi_userinfo";
        req.state = "goldenballhall";
        api.sendReq(req);
    }

    public void wxConfirm(String mchId,String appId,String pack,String amt,Context context) {
        Log.d("wx确认开始 ","wxConfirm: "+mchId+" "+appId+" "+pack);
        initialize(context);
        api.getWXAppSupportAPI();
        WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
        req.businessType = "requestMerchantTransfer";
        // The amount goes into extInfo and WXEntryActivity.tixamt. The result comes back as a
        // business view reply, which WXEntryActivity forwards to the page.
        req.extInfo = amt;
        WXEntryActivity.tixamt=amt;
        try {
            // The parts are joined as given, so mchId "m1", appId "a1" and pack "p" give
            // "mchId=m1&appId=a1&package=p".
            req.query = "mchId=" + mchId + "&appId=" + appId + "&package="
                    + pack;
            // 发送商家转账确认请求
            Log.d("wx支付",api.sendReq(req)+"");
        } catch (Exception e) {

        }
    }

    /**
     * 打开微信客服页面
     * @param context 上下文
     * @param corpId 企业ID
     * @param url 客服链接
     */
    public void openCustomerService(Context context, String corpId, String url) {
        // The SDK path counts as done only when sendReq returns true. A false result or an
        // exception falls back to launching WeChat's main screen.
        try {
            // 先使用微信SDK方式打开
            if (openWeChatBySDK(context, corpId, url)) {
                return;
            }

            // 失败则直接打开微信主页面
            openWeChatDirectly(context);

        } catch (Exception e) {
            Log.e("WeChat", "打开微信客服异常", e);
            openWeChatDirectly(context);
        }
    }

    /**
     * 打开微信官方账号客服功能
     */
    private boolean openWeChatOfficialCustomerService(Context context) {
        try {
            // 打开微信主页面，用户可以搜索公众号或联系客服
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent != null) {
                // NEW_TASK lets startActivity work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                // 显示提示给用户
                Toast.makeText(context, "已打开微信，请搜索公众号或联系客服", 
                             Toast.LENGTH_LONG).show();
                return true;
            }
        } catch (Exception e) {
            Log.e("WeChat", "打开微信官方客服失败", e);
        }
        return false;
    }

    /**
     * 使用URL Scheme打开微信客服
     */
    private boolean openWeChatByUrlScheme(Context context, String corpId, String url) {
        try {
            StringBuilder schemeUrl = new StringBuilder("weixin://dl/business/?t=contact_service");

            if (corpId != null && !corpId.isEmpty()) {
                schemeUrl.append("&corpId=").append(corpId);
            }

            if (url != null && !url.isEmpty()) {
                schemeUrl.append("&url=").append(Uri.encode(url));
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(schemeUrl.toString()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            Log.d("WeChat", "使用URL Scheme打开微信客服: " + schemeUrl.toString());
            // true only means startActivity did not throw; with no app handling the scheme it
            // throws ActivityNotFoundException and the method returns false.
            return true;

        } catch (Exception e) {
            Log.e("WeChat", "URL Scheme方式失败", e);
            return false;
        }
    }

    /**
     * 使用微信SDK方式打开客服
     */
    private boolean openWeChatBySDK(Context context, String corpId, String url) {
        try {
            initialize(context);

            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            req.businessType = "contact_service"; // 打开客服业务

            // 构建附加参数
            StringBuilder query = new StringBuilder();
            if (corpId != null && !corpId.isEmpty()) {
                query.append("corpId=").append(corpId);
            }
            if (url != null && !url.isEmpty()) {
                // "&" goes only between two parts: corpId "c1" with url "a b" gives
                // corpId=c1&url=a%20b, url alone gives url=a%20b, and neither gives an empty
                // query.
                if (query.length() > 0) query.append("&");
                query.append("url=").append(Uri.encode(url));
            }

            req.query = query.toString();
            req.extInfo = "customer_service";

            Log.d("WeChat", "SDK方式 - businessType: " + req.businessType + ", query: " + req.query);

            boolean result = api.sendReq(req);
            Log.d("WeChat", "SDK方式发送结果: " + result);
            return result;

        } catch (Exception e) {
            Log.e("WeChat", "SDK方式失败", e);
            return false;
        }
    }

    /**
     * 直接打开微信主页面，用户自行联系客服
     */
    private void openWeChatDirectly(Context context) {
        try {
            // This is the same launch as openWeChatOfficialCustomerService, but without a result;
            // a null intent only shows the not-installed toast.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Toast.makeText(context, "已打开微信，请手动联系客服",
                             Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "微信未安装，请先安装微信",
                             Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("WeChat", "直接打开微信失败", e);
            Toast.makeText(context, "无法打开微信，请检查微信是否已安装",
                         Toast.LENGTH_SHORT).show();
        }
    }

}
