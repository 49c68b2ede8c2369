/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served by any registry.
 * Only the members this project calls; see README.md.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD, PRELOAD
}
