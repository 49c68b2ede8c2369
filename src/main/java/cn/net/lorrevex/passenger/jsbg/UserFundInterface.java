/*
 * Exposes getFundInfos to WebView JavaScript; it always returns an empty string.
 */
package cn.net.lorrevex.passenger.jsbg;

import android.webkit.JavascriptInterface;

public class UserFundInterface {
    @JavascriptInterface
    public String getFundInfos(){
        return "";
    }
}
