package cn.net.lorrevex.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.net.lorrevex.passenger.wxapi.WXEntryActivity;
import cn.net.lorrevex.passenger.wxutils.WeChat;

import com.alibaba.fastjson.JSON;
import com.base.adsdk.api.bean.UserReqBean;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import gateway.GatewayServer;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHarness.RecordingWebView.class, WeChatApp.Signatures.class},
        instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXApiImplComm")
public class WeChatTest extends AppHarness {

    private WXEntryActivity entry() {
        WeChat.getInstance().initialize(activity);
        return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
    }

    /** Logs in as the page does; WeChat answers with an auth code. */
    private SendAuth.Req login() {
        SendAuth.Req req = authorize();
        await(() -> pageGot("javascript:wxCallBack('aaca')"));
        return req;
    }

    private SendAuth.Req authorize() {
        WeChatApp.install();
        bridge().wxLogin("13800000000");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "auth-code-1";
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return new SendAuth.Req(sent.getExtras());
    }

    @Test
    public void userInfoIsEmptyBeforeLoginAndIdTokenAfter() {
        launch();
        assertEquals(",", bridge().getUserInfos("{}"));
        login();
        UserReqBean user = UserReqBean.getInstance();
        assertEquals(user.userId + "," + user.userToken, bridge().getUserInfos("{}"));
        assertTrue(bridge().getUserInfos("{}").matches("\\d+,[0-9a-f]{32}"));
    }

    @Test
    public void wxLoginSendsEncryptedCodeAndKeepsUserAfterRestart() throws Exception {
        launch();
        SendAuth.Req req = login();
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("13800000000", WXEntryActivity.phone);
        GatewayServer.Request sent = gateway.requests.stream()
                .filter(r -> r.path.equals("/th-api/user/wx/login")).findFirst().get();
        assertEquals(512, Base64.getDecoder().decode(JSON.parseObject(sent.body).getString("jstr")).length);
        String token = UserReqBean.getInstance().userToken;
        assertNotNull(token);
        setStatic(UserReqBean.class, "instance", null);
        assertEquals(token, UserReqBean.getInstance().userToken);
        assertTrue(UserReqBean.getInstance().userName.startsWith("wx_"));
    }

    @Test
    public void failedLoginReplyTellsThePage() {
        launch();
        gateway.maintenance = true;
        authorize();
        await(() -> pageGot("javascript:wxCallBack('error')"));
        assertNull(UserReqBean.getInstance().userToken);
    }

    @Test
    public void failedAuthReturnsRespAndResetsAmount() {
        launch();
        WXEntryActivity.tixamt = "5";
        WXEntryActivity entry = entry();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = -4;
        entry.onResp(resp);
        assertEquals(-4, JSON.parseObject(shadowOf(entry).getResultIntent().getStringExtra("resp")).getIntValue("errCode"));
        assertEquals("0", WXEntryActivity.tixamt);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void withdrawalOpensMerchantTransferInWeChat() {
        launch();
        login();
        bridge().wxTixian();
        await(() -> WeChatApp.lastCall("openBusinessView") != null);
        String[] call = WeChatApp.lastCall("openBusinessView");
        assertEquals("requestMerchantTransfer", call[2]);
        assertTrue(call[3].matches("mchId=1900000109&appId=YOUR_WX_APP_ID&package=ABC[0-9a-f]{32}"));
        assertEquals("0.3", WXEntryActivity.tixamt);
        assertTrue(gateway.requests.stream().anyMatch(r -> r.path.equals("/th-api/order/wx/submit")
                && UserReqBean.getInstance().userToken.equals(r.query.get("userToken"))));
    }

    @Test
    public void withdrawalWithoutTransferOrWithBrokenBodyTellsThePage() {
        launch();
        bridge().wxTixian();
        await(() -> loaded.stream().anyMatch(u -> u.startsWith("javascript:wxCallBack('{\\u0022") && u.contains("\\u0022status\\u0022:401")));
        gateway.maintenance = true;
        bridge().wxTixian();
        await(() -> pageGot("javascript:txcw('com.alibaba.fastjson.JSONException"));
        gateway.maintenance = false;
        ProductConst.requestUrl += "gone";
        bridge().wxTixian();
        await(() -> pageGot("javascript:txcw('retrofit2.adapter.rxjava2.HttpException: HTTP 404"));
        assertNull(WeChatApp.lastCall("openBusinessView"));
    }

    @Test
    public void businessViewResultGoesToPageAndPayResultsToast() {
        launch();
        WXEntryActivity entry = entry();
        WXOpenBusinessView.Resp view = new WXOpenBusinessView.Resp();
        view.extMsg = "it's done";
        entry.onResp(view);
        assertTrue(pageGot("javascript:wxCallBack('{"));
        assertTrue(loaded.get(loaded.size() - 1).contains("it\\'s done"));
        assertTrue(entry.isFinishing());
        String[] toasts = {"支付成功", "支付取消", "支付失败"};
        int[] codes = {0, -2, -1};
        for (int i = 0; i < codes.length; i++) {
            WXEntryActivity payEntry = entry();
            PayResp pay = new PayResp();
            pay.errCode = codes[i];
            payEntry.onResp(pay);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(payEntry.isFinishing());
        }
    }

    @Test
    public void wxPaySendsTheOrderAsPayReq() {
        launch();
        WeChatApp.install();
        bridge().wxPay("{\"appId\":\"wx-pay-app\",\"partnerId\":\"1900000109\",\"prepayId\":\"wx201410272009395522657a690389285100\","
                + "\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"5K8264ILTKCH16CQ\",\"timeStamp\":\"1412000000\",\"paySign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}");
        PayReq req = new PayReq();
        req.fromBundle(shadowOf(activity).getNextStartedActivity().getExtras());
        assertEquals("wx-pay-app", req.appId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("wx201410272009395522657a690389285100", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("5K8264ILTKCH16CQ", req.nonceStr);
        assertEquals("1412000000", req.timeStamp);
        assertEquals("C380BEC2BFD727A4B6845133519F3AD6", req.sign);
    }

    @Test
    public void customerServiceNeedsWeChatThenOpensIt() {
        launch();
        bridge().openWeChatCustomerService("corp-1", "https://work.weixin.qq.com/kfid/kf1");
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        WeChatApp.install();
        bridge().openWeChatCustomerService("corp-1", "https://work.weixin.qq.com/kfid/kf1");
        String[] call = WeChatApp.lastCall("openBusinessView");
        assertEquals("contact_service", call[2]);
        assertEquals("corpId=corp-1&url=https%3A%2F%2Fwork.weixin.qq.com%2Fkfid%2Fkf1", call[3]);
        bridge().openWxKfu();
        assertTrue(received("/sqx_fast/app/common/type/342"));
        assertNotNull(WeChatApp.lastCall("openCustomerServiceChat"));
    }

    @Test
    public void getReqReturnsBodyOrErrorText() {
        launch();
        assertEquals("342", JSON.parseObject(bridge().getReq(ProductConst.dxrequestUrl + "app/common/type/342"))
                .getJSONObject("data").getJSONObject("common").getString("type"));
        assertTrue(bridge().getReq(ProductConst.requestUrl + "no/such/path").contains("HTTP 404"));
    }
}
