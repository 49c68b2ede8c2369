/*
 * Plain bean of four string fields for a merchant transfer; absent fields stay null, and amt is
 * text, so any arithmetic needs the caller to parse it.
 */
package com.base.adsdk.rsp;

/**
 * The merchant transfer that a withdrawal order opens in WeChat.
 */
public class WxTransRst {
    private String mchId;
    private String appId;
    private String pkgInfo;
    private String amt;

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkgInfo() {
        return pkgInfo;
    }

    public void setPkgInfo(String pkgInfo) {
        this.pkgInfo = pkgInfo;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }
}
