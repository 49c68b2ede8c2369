/*
 * Receives the replies the WeChat SDK delivers to the app and routes them by type. onCreate and
 * onNewIntent hand the launching intent to the shared IWXAPI from WeChat, which calls back onReq
 * or onResp. WeChat.initialize must already have run, or getApi returns null. Business view
 * replies go to the web page as JSON, payment replies become a toast, and the rest are treated as
 * login replies whose code goes to BindWX.bind.
 */
package cn.net.lorrevex.passenger.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.net.lorrevex.passenger.MainActivity;
import cn.net.lorrevex.passenger.wxutils.WeChat;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {



    /**
     * Shared with other classes: BindWX.bind puts phone into its request.
     */
    public static  String phone="";

    /**
     * WeChat.wxConfirm sets tixamt, and a non-OK reply in the login branch resets it to "0".
     */
    public static  String tixamt="0";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WeChat.getInstance().getApi();
        api.handleIntent(getIntent(),this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the activity is reused.
        setIntent(intent);
        IWXAPI api = WeChat.getInstance().getApi();
        api.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("微信回调", "type=" + baseResp.getType() + ", errCode=" + baseResp.errCode);
        if (baseResp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {// 业务视图回调，结果交给网页
            // Backslashes and single quotes are escaped because the JSON is placed inside a
            // single-quoted JavaScript string argument.
            String resp = JSON.toJSONString(baseResp).replace("\\", "\\\\").replace("\'","\\\'");
            // The page's wxCallBack receives the whole serialized reply, whatever its errCode.
            MainActivity.webView.loadUrl("javascript:wxCallBack('"+resp+"')");
            finish();
        } else if(baseResp.getType()== ConstantsAPI.COMMAND_PAY_BY_WX){//支付
            // Only ERR_OK and ERR_USER_CANCEL get their own message; every other code shows the
            // failure toast.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            finish();
        }else{
            if (baseResp.errCode==BaseResp.ErrCode.ERR_OK) {
                // Every type not matched above reaches this cast, which reads the reply as the
                // result of a SendAuth login request.
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                if (resp != null && resp.code!=null) {
                    // The code is kept in the WeChat singleton and then exchanged with the server;
                    // bind's reply arrives after the finish() below has run.
                    WeChat.getInstance().setCode(resp.code);
                    BindWX.bind(resp.code,this);
                }
            }else {
                // A failed or cancelled login still returns RESULT_OK, with the serialized reply
                // under "resp".
                Intent intent=new Intent();
                intent.putExtra("resp",JSON.toJSONString(baseResp));
                setResult(RESULT_OK,intent);
                tixamt="0";
            }
            finish();
        }
    }


}
