/*
 * Stand-in for AppLog (com.bytedance.applog), which is not served by any registry.
 * Only the members this project calls; see README.md.
 */
package com.bytedance.applog.alink;

import java.util.Map;

public interface IALinkListener {
    void onALinkData(Map<String, String> routingInfo, Exception exception);

    void onAttributionData(Map<String, String> routingInfo, Exception exception);

    void onAttributionFailedCallback(Exception exception);
}
