/*
 * Starts a WeChat payment from a server-supplied order. Each PayReq field is copied from WxPayReq,
 * with sign taken from getPaySign. The request goes through a new IWXAPI created and registered
 * for the order's own app id, not the shared client in WeChat.
 */
package cn.net.lorrevex.passenger.wxapi;

import android.content.Context;

import com.base.adsdk.rsp.WxPayReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxPayService {

    public static void sendWxPay(WxPayReq wxRet, Context context){
        PayReq request = new PayReq();
        request.appId = wxRet.getAppId();
        request.partnerId = wxRet.getPartnerId();
        request.prepayId= wxRet.getPrepayId();
        request.packageValue = wxRet.getPackageValue();
        request.nonceStr= wxRet.getNonceStr();
        request.timeStamp= wxRet.getTimeStamp();
        request.sign= wxRet.getPaySign();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, wxRet.getAppId(), true);
        wxApi.registerApp(wxRet.getAppId());

        wxApi.sendReq(request);
    }
}
