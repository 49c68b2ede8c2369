/*
 * Holds build-wide values. onCreate copies them into the request bean, and channel is also given
 * to the ad SDK and the page. requestUrl is joined from hostUrl and hostUrlMd once, at class load,
 * so later changes to either field do not change it.
 */
package cn.net.lorrevex.passenger;

public class ProductConst {
    public static String appName = "dxcx";
    public static String hostUrl = "http://api.passenger.example/";
    public static String hostUrlMd = "th-api/";
    public static String product = "dxcx";
    public static String sdkVersion = "1.0.2";
    public static String appversion = "1.0.1";
    public static String requestUrl = hostUrl + hostUrlMd;
    public static String dxrequestUrl = "http://wx.passenger.example/sqx_fast/";
    public static String channel = "dx-app-3838";
    public static String wxAppid = "YOUR_WX_APP_ID";
    public static String wxPayAppid = "YOUR_WX_APP_ID";
    public static Boolean isDebug = false;
    public static Boolean isPersion = true;
}
