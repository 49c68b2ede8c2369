/*
 * The fields are public and mutable: a caller changes them and then calls updReqBean to persist
 * them, and changes not followed by that call are lost on restart. Storing and restoring both run
 * fastjson over the whole object.
 */
package com.base.adsdk.api.bean;

import com.alibaba.fastjson.JSON;
import com.base.adsdk.ad.AdService;
import com.base.adsdk.api.SpUtils;

/**
 * The request parameters shared by every gateway call. updReqBean stores all fields together, and
 * the singleton starts from what was stored, so a login outlives a restart.
 */
public class UserReqBean {
    private static final String KEY = "UserReqBean";
    private static UserReqBean instance;

    public String appVersion;
    public String sdkVersion;
    public String channel;
    public String hostUrl;
    public String product;
    public Boolean isPersion;
    public Boolean isDebug;
    public String rewardId;
    public String juliangId;
    public String ttid;
    public String insertId;
    public String oaid;
    public String bdDid;
    public String userToken;
    public String userId;
    public String userName;

    public static synchronized UserReqBean getInstance() {
        if (instance == null) {
            // The stored copy needs AdService's application, which MainActivity sets first.
            String stored = AdService.getInstance().application == null ? null
                    : SpUtils.getString(AdService.getInstance().application, KEY, null);
            // If this first runs before the application is set, an empty bean is cached, and the
            // stored copy is not read for the rest of the process.
            instance = stored == null ? new UserReqBean() : JSON.parseObject(stored, UserReqBean.class);
        }
        return instance;
    }

    public void updReqBean() {
        // Without an application the call stores nothing and reports nothing.
        if (AdService.getInstance().application != null) {
            SpUtils.setString(AdService.getInstance().application, KEY, JSON.toJSONString(this));
        }
    }
}
