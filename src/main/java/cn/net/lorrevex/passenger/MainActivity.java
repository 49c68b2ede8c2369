/*
 * Hosts a full-screen WebView page and bridges it to native features. onCreate fills the shared
 * UserReqBean, then asks AdInit.initcsj for a config; its success callback either starts the ad
 * SDKs and location and loads a fixed page, or loads the URL from the config, and both paths end
 * in initWebView. The page calls native code through AndroidInterface. Native results go back by
 * loading "javascript:" URLs into the static webView: location goes to dws, and picked images go
 * to a named callback. This class only reads currentImageCallback and currentMaxCount, in
 * onActivityResult; they are public static so other code can set them before the picker returns.
 */
package cn.net.lorrevex.passenger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.net.lorrevex.passenger.jsbg.AdJsService;
import cn.net.lorrevex.passenger.jsbg.AndroidCommonService;
import cn.net.lorrevex.passenger.jsbg.ImageService;
import cn.net.lorrevex.passenger.jsbg.WxInterface;
import cn.net.lorrevex.passenger.jsbg.WxTixianService;
import cn.net.lorrevex.passenger.wxapi.ApiService;
import cn.net.lorrevex.passenger.wxapi.WXEntryActivity;
import cn.net.lorrevex.passenger.wxapi.WxPayService;
import cn.net.lorrevex.passenger.wxutils.WeChat;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.base.adsdk.ad.AdInit;
import com.base.adsdk.ad.AdService;
import com.base.adsdk.ad.gd.GdLocationManager;
import com.base.adsdk.ad.intface.CallBackInf;
import com.base.adsdk.api.AppGateWayNetWorkManager;
import com.base.adsdk.api.ConfigDBean;
import com.base.adsdk.api.DeviceIdHelper;
import com.base.adsdk.api.SpUtils;
import com.base.adsdk.api.bean.UserReqBean;
import com.base.adsdk.rsp.WxPayReq;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

public class MainActivity extends AppCompatActivity {
    /**
     * Set when location starts, either in the config callback or in the permission result;
     * onDestroy releases it only if it was set.
     */
    GdLocationManager mLocationManager;
    /**
     * Used for the location permission request as well as the phone one;
     * onRequestPermissionsResult tells them apart by whether CALL_PHONE is among the requested
     * permissions.
     */
    private static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 1001;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 1002;
    private static final int GALLERY_REQUEST_CODE = 1003; // 图片选择请求码
    /**
     * Static so that gdCal, which is static and holds no activity reference, can reach the page;
     * onDestroy destroys it and sets it to null.
     */
    public static WebView webView;
    public static Handler mHandler = new Handler(Looper.getMainLooper());

    // 存储当前图片选择的回调函数名和最大数量
    public static String currentImageCallback;
    /**
     * Upper bound on how many images a multi-select result may return; it starts at 9, the same
     * limit the one-argument chooseImage passes.
     */
    public static int currentMaxCount = 9;


    /**
     * Order matters here. The application is given to AdService and the request bean is filled and
     * updated before initcsj runs, so its request sees them. webView is looked up before the
     * callback, which uses it.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_main);
        AdService.getInstance().application=this.getApplication();

        UserReqBean req=UserReqBean.getInstance();
        req.appVersion= ProductConst.appversion;
        req.sdkVersion= ProductConst.sdkVersion;
        req.channel=ProductConst.channel;
        req.hostUrl= ProductConst.requestUrl;
        req.product= ProductConst.product;
        req.isPersion= ProductConst.isPersion;
        req.isDebug= ProductConst.isDebug;
        // Applies the fields set above to the bean, so it must come after all of them.
        req.updReqBean();

        // AdService keeps its own debug flag, separate from req.isDebug copied above.
        AdService.getInstance().isDebug=false;
        webView = findViewById(R.id.webView);
        AdInit.initcsj(new CallBackInf<ConfigDBean.DataBean.AdCfgRspBean>() {
            @Override
            public void success(ConfigDBean.DataBean.AdCfgRspBean byBean) {
                // Any isSd value other than 1 takes the full path: request fine location if it is
                // missing, start both ad SDKs and location, then load the fixed ceshiapp page. A
                // value of 1 loads the config's hurl and starts neither ads nor location here.
                if(byBean.getIsSd()!=1){
                    // Location starts below even without permission; when a grant arrives,
                    // onRequestPermissionsResult starts it again with gdCal.
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                CALL_PHONE_PERMISSION_REQUEST_CODE);
                    }
                    AdService.getInstance().initAd(getApplication(),"YOUR_CSJ_APP_ID","滴选极速版");//穿山甲
                    AdInit.initJuLiang(MainActivity.this,"YOUR_JULIANG_APP_ID",ProductConst.channel);//聚量
                    (mLocationManager = GdLocationManager.getInstance(MainActivity.this)).initGd(gdCal);
                    // The current time in milliseconds is appended as the query value a, so the
                    // URL differs on every launch.
                    String ceshiUrl = "https://app.passenger.example/ceshiapp/index.html#/?a="+System.currentTimeMillis();
                    initWebView(webView,ceshiUrl);
                }else{
                    // 如果是第一运行
                    if (!"1".equalsIgnoreCase(SpUtils.getString(AdService.getInstance().application, "arreeg","3"))
                            && "3".equalsIgnoreCase(SpUtils.getString(AdService.getInstance().application, "arreeg","3"))){
                        // arreeg defaults to 3 when unset, so the two checks together mean it
                        // still holds 3. homeUrl is saved only then, before agreeToHomePage writes
                        // 1; after that, the saved homeUrl stays fixed even if the config's hurl
                        // changes.
                        SpUtils.setString(AdService.getInstance().application, "homeUrl", byBean.getHurl());
                    }
                    // Always loads the config's current hurl, whatever homeUrl holds.
                    String url = byBean.getHurl();
                    initWebView(webView, url);
                }

            }

            @Override
            public void failed(ConfigDBean.DataBean.AdCfgRspBean byBean) {
                // On failure nothing is loaded into the WebView; this log line is the only effect.
                Log.d("adSdk",byBean.toString());
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Location and phone requests share one code, so the permission list decides. A list
        // without CALL_PHONE is the location request, and a grant starts location with gdCal.
        if (requestCode == CALL_PHONE_PERMISSION_REQUEST_CODE && !Arrays.asList(permissions).contains(Manifest.permission.CALL_PHONE)) {
            // Only the first result is checked; each request made in this class asks for a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                (mLocationManager = GdLocationManager.getInstance(this)).initGd(gdCal);
            } else {
                Toast.makeText(this, "未获取定位权限，功能可能受限", Toast.LENGTH_SHORT).show();
            }
        }  else if (requestCode == CALL_PHONE_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予
                Toast.makeText(this, "拨打电话权限已获取", Toast.LENGTH_SHORT).show();
            } else {
                // 权限被拒绝
                Toast.makeText(this, "拨打电话权限被拒绝，无法拨打电话", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // Only the user is told; nothing is retried or called back to the page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予
                Toast.makeText(this, "存储权限已获取", Toast.LENGTH_SHORT).show();
            } else {
                // 权限被拒绝
                Toast.makeText(this, "存储权限被拒绝，无法访问相册", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Called once per onCreate, from either config path. Settings and the AndroidInterface bridge
     * are applied before loadUrl. The two clients are set just after, while the load is already
     * queued.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void initWebView(WebView webView, String siUrl) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Every page the WebView shows can call these methods under the name AndroidInterface; the
        // client below sends navigation to other hosts out to the browser.
        webView.addJavascriptInterface(new AndroidInterface(), "AndroidInterface");
        // 启用 JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 加载 H5 页面
        webView.loadUrl(siUrl);
        // 设置 WebViewClient 和 WebChromeClient
        // AndroidInterface 与定位只留给本应用的站点（正在加载的首页和已同意的首页）：其他站点交给浏览器打开，也不给定位
        List<String> appHosts = Arrays.asList(Uri.parse(siUrl).getHost(),
                Uri.parse(SpUtils.getString(AdService.getInstance().application, "homeUrl", siUrl)).getHost());
        // The host of siUrl and the host of the saved homeUrl (falling back to siUrl) are the app
        // hosts. A URL with no host, such as a javascript: URL, or with an app host stays in the
        // WebView. Any other URL goes to openBrowser, and returning true keeps the current page.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (host == null || appHosts.contains(host)) {
                    return false;
                }
                AndroidCommonService.openBrowser(MainActivity.this, url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation only when the origin's host is an app host. The final false
                // means the answer is not retained, so each new prompt is decided again.
                callback.invoke(origin, appHosts.contains(Uri.parse(origin).getHost()), false);
            }
        });

    }

    /**
     * Shared by both places that start location. On success, obj's text is inserted between single
     * quotes as the argument to the page function dws; failures are ignored.
     */
    private static CallBackInf gdCal=new CallBackInf() {
        @Override
        public void success(Object obj) {
            webView.loadUrl("javascript:dws('" + obj + "')");
        }
        @Override
        public void failed(Object obj) {

        }
    };

    /**
     * Acts only on GALLERY_REQUEST_CODE, and each outcome calls the page once. It sends success
     * with a JSON array of ImageService.ImageData, error when no image could be read, and cancel
     * when the result is not RESULT_OK. With no currentImageCallback, tphd and onImagesSelected
     * are both called instead. RESULT_OK with null data calls nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("Gallery", "onActivityResult - requestCode: " + requestCode +
                ", resultCode: " + resultCode + ", data: " + (data != null ? "not null" : "null"));

        if (requestCode == GALLERY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 处理图片数据
                    List<ImageService.ImageData> imageDataList = new ArrayList<>();

                    // ClipData is checked first because a multi-select result carries its images
                    // there; getData is the single-pick case.
                    if (data.getClipData() != null) {
                        // 多选的情况
                        int count = data.getClipData().getItemCount();
                        Log.d("Gallery", "选择了 " + count + " 张图片，限制数量: " + currentMaxCount);

                        // 限制处理的图片数量
                        int processCount = Math.min(count, currentMaxCount);

                        // Example: 12 images picked with currentMaxCount 9 reads items 0 to 8 and
                        // then shows the toast. An image that fails to read is skipped, not
                        // replaced, so the list can end up shorter than processCount.
                        for (int i = 0; i < processCount; i++) {
                            Uri imageUri = data.getClipData().getItemAt(i).getUri();
                            ImageService.ImageData imageData = ImageService.getImageDataFromURI(this, imageUri);
                            if (imageData != null) {
                                imageDataList.add(imageData);
                                Log.d("Gallery", "图片数据 " + (i + 1) + ": Base64长度 " + imageData.base64Data.length());
                            }
                        }

                        if (count > currentMaxCount) {
                            Toast.makeText(this, "最多只能选择 " + currentMaxCount + " 张图片，已自动截取前 " + currentMaxCount + " 张", Toast.LENGTH_LONG).show();
                        }
                    } else if (data.getData() != null) {
                        // 单选的情况
                        Uri imageUri = data.getData();
                        ImageService.ImageData imageData = ImageService.getImageDataFromURI(this, imageUri);
                        if (imageData != null) {
                            imageDataList.add(imageData);
                            Log.d("Gallery", "单张图片数据: Base64长度 " + imageData.base64Data.length());
                        }
                    }

                    if (!imageDataList.isEmpty()) {
                        // Gson turns the list into a JSON array. It is placed between single
                        // quotes in the javascript: URL, so the page receives it as a string
                        // argument.
                        String imageDataJson = new Gson().toJson(imageDataList);

                        // 使用自定义回调函数，如果没有则使用默认的
                        if (currentImageCallback != null && !currentImageCallback.isEmpty()) {
                            webView.loadUrl("javascript:" + currentImageCallback + "('success', '图片选择成功', '" + imageDataJson + "')");
                            Log.d("Gallery", "使用自定义回调函数: " + currentImageCallback);
                        } else {
                            // 保持向后兼容
                            webView.loadUrl("javascript:tphd('success', '图片选择成功', '" + imageDataJson + "')");
                            // Both default functions get the same JSON, so pages that define
                            // either one receive the images.
                            webView.loadUrl("javascript:onImagesSelected('" + imageDataJson + "')");
                            Log.d("Gallery", "使用默认回调函数（兼容模式）");
                        }

                        Log.d("Gallery", "返回图片数据给H5: " + imageDataJson);
                    } else {
                        // 处理没有图片数据的情况，确保错误回调被调用
                        Log.w("Gallery", "没有获取到有效的图片数据");
                        Toast.makeText(this, "没有选择到有效的图片", Toast.LENGTH_SHORT).show();

                        if (currentImageCallback != null && !currentImageCallback.isEmpty()) {
                            webView.loadUrl("javascript:" + currentImageCallback + "('error', '没有选择到有效的图片', '')");
                            Log.d("Gallery", "调用错误回调: " + currentImageCallback);
                        } else {
                            webView.loadUrl("javascript:tphd('error')");
                            webView.loadUrl("javascript:onImagesSelected('error')");
                            Log.d("Gallery", "使用默认错误回调（兼容模式）");
                        }
                    }
                }
            } else {
                // Any result other than RESULT_OK, including the user backing out of the picker,
                // is treated as a cancel.
                Log.d("Gallery", "用户取消选择图片");

                // 确保用户取消时调用取消回调
                if (currentImageCallback != null && !currentImageCallback.isEmpty()) {
                    webView.loadUrl("javascript:" + currentImageCallback + "('cancel', '用户取消选择', '')");
                    Log.d("Gallery", "调用取消回调: " + currentImageCallback);
                } else {
                    webView.loadUrl("javascript:tphd('cancel')");
                    webView.loadUrl("javascript:onImagesSelected('cancel')");
                    Log.d("Gallery", "使用默认取消回调（兼容模式）");
                }
            }
        }
    }

    /**
     * The WebView's history is walked first; back leaves the activity only from the first page.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Because webView is static, it is set to null after destroy so the destroyed view is no
        // longer reachable through the field.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (mLocationManager != null) {
            // mLocationManager is set only on paths that start location, hence the null check.
            mLocationManager.destroyLocation();
        }
    }

    /**
     * The page calls these methods through the JavascriptInterface bridge, on a WebView background
     * thread rather than the main thread. Each one forwards to a jsbg, wxapi or wxutils helper or
     * reads shared state, and strings it returns go straight back to the page.
     */
    public class AndroidInterface {
        @JavascriptInterface
        public void showRewardVideo(String adId) {
            AdJsService.showRewardVideo(MainActivity.this,adId);
        }

        @JavascriptInterface
        public void openWeChatCustomerService(String corpId, String url) {
            WxInterface.openWeChatCustomerService(MainActivity.this,corpId,url);
        }

        @JavascriptInterface
        public void callPhone(String phoneNumber) {
            AndroidCommonService.callPhone(MainActivity.this,phoneNumber);
        }

        @JavascriptInterface
        public void wxLogin(String phone) {
            // The phone number is stored in WXEntryActivity's static field before login starts, so
            // it is in place when wxLogin runs.
            WXEntryActivity.phone=phone;
            WeChat.getInstance().wxLogin(MainActivity.this);
        }

        @JavascriptInterface
        public void exitApp() {
            // finish comes first so the activity closes normally; the process is killed 300 ms
            // later.
            finish(); // 先关闭当前 Activity
            new Handler().postDelayed(() -> {
                Process.killProcess(Process.myPid());
                System.exit(0);
            }, 300); // 延迟300ms执行
        }

        @JavascriptInterface
        public String agreeToHomePage() {
            // Writing 1 stops onCreate from overwriting homeUrl on later starts. The method then
            // requests fine location if it is missing and returns the saved homeUrl, or an empty
            // string if none was saved.
            SpUtils.setString(AdService.getInstance().application, "arreeg", "1");
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        MainActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        CALL_PHONE_PERMISSION_REQUEST_CODE);
            }
            return SpUtils.getString(AdService.getInstance().application, "homeUrl", "");
        }

        @JavascriptInterface
        public String getUserInfos(String jsonstr) {
            // A token longer than one character counts as logged in and yields "userId,userToken",
            // for example "42,abc". Otherwise the page gets ",", so splitting on the comma always
            // gives two fields. jsonstr is only logged.
            if (UserReqBean.getInstance().userToken != null && UserReqBean.getInstance().userToken.length() > 1) {
                String loginStr = UserReqBean.getInstance().userId + "," + UserReqBean.getInstance().userToken;
                Log.e("getUserInfos", jsonstr);
                return loginStr;
            }
            return ",";
        }

        @JavascriptInterface
        public void logError(String message) {
            Log.e("JS_ERROR", message); // 输出到 Android Logcat
        }

        @JavascriptInterface
        public void openWxKfu() {
            WxInterface.openWxKfu(MainActivity.this);
        }

        @JavascriptInterface
        public void wxTixian() { //微信提现
            WxTixianService.wxTixian(MainActivity.this);
        }

        @JavascriptInterface
        public String getReq(String reqBodyJson) {
            String response;
            // The wxFundQy call is subscribed on the io scheduler, while blockingFirst holds the
            // bridge thread until the first body arrives.
            Observable<ResponseBody> observable = AppGateWayNetWorkManager.getWayNetWorkManage().initRetrofit().create(ApiService.class).wxFundQy(reqBodyJson)
                    .subscribeOn(Schedulers.io());
            try {
                // The page gets the response body text, or on any failure the exception's
                // toString; it can tell them apart only by content.
                response = observable.blockingFirst().string();
            } catch (Exception e) {
                Log.e("RxBlocking", "Error", e);
                response = e.toString();
            }
            return response;
        }

        @JavascriptInterface
        public void wxPay(String info) {
            Log.d("wx支付", info);
            // fastjson parses the page's JSON into WxPayReq, and WxPayService sends the payment
            // request with it.
            WxPayReq wxPayInfo= JSON.parseObject(info, WxPayReq.class);
            WxPayService.sendWxPay(wxPayInfo,MainActivity.this);
        }

        @JavascriptInterface
        public String ulocation() {
            String locationStr="";
            // With an instance present, the last known location is returned as
            // "latitude,longitude", for example "31.23,121.47"; without one, the static
            // locationStr is returned.
            if(GdLocationManager.getInstance() !=null){
                AMapLocation lastLocation=GdLocationManager.getInstance().getLastKnownLocation();
                locationStr = lastLocation.getLatitude()+","+lastLocation.getLongitude();
            }else{
                locationStr=GdLocationManager.locationStr;
            }
            return locationStr;
        }

        @JavascriptInterface
        public String channel() {
            return ProductConst.channel;
        }

        @JavascriptInterface
        public String imei() {
            return DeviceIdHelper.getDeviceIMEI();
        }

        @JavascriptInterface
        public void openBrowser(String openUrl){
            AndroidCommonService.openBrowser(MainActivity.this,openUrl);
        }

        /**
         * JavaScript picks the overload by argument count; this one takes both the limit and the
         * callback name.
         */
        @JavascriptInterface
        public void chooseImage(int count, String callbackName){
            ImageService.chooseImage(MainActivity.this,count,callbackName);
        }

        @JavascriptInterface
        public void chooseImage(String callbackName) {
            // The one-argument form always uses 9 as the limit.
            chooseImage(9, callbackName);
        }

        @JavascriptInterface
        public void downloadImageToGallery(String imageUrl, String callbackName) {
            ImageService.downloadImageToGallery(MainActivity.this,imageUrl,callbackName);
        }
    }
}
