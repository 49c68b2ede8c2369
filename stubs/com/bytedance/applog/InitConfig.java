/*
 * Stand-in for AppLog (com.bytedance.applog), which is not served by any registry.
 * Only the members this project calls; see README.md.
 */
package com.bytedance.applog;

public class InitConfig {
    final String aid;

    /**
     * The channel is dropped here, unlike AppLog's InitConfig, which keeps it.
     */
    public InitConfig(String aid, String channel) {
        this.aid = aid;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setAutoTrackEnabled(boolean enabled) {
    }

    public void enableDeferredALink() {
    }
}
