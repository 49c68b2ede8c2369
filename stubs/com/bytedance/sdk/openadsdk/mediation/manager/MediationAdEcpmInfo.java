/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which is not served by any registry.
 * Only the members this project calls; see README.md.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * What a shown ad is worth: its slot (the code id), request id, network and ecpm.
 */
public class MediationAdEcpmInfo {
    private final String slotId;
    private final String requestId;
    private final String sdkName;
    private final String ecpm;

    public MediationAdEcpmInfo(String slotId, String requestId, String sdkName, String ecpm) {
        this.slotId = slotId;
        this.requestId = requestId;
        this.sdkName = sdkName;
        this.ecpm = ecpm;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSdkName() {
        return sdkName;
    }

    /**
     * Always empty here, unlike the SDK, which gives the adapter's network name for a custom
     * network.
     */
    public String getCustomSdkName() {
        return "";
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getChannel() {
        return sdkName;
    }

    @Override
    public String toString() {
        return sdkName + "@" + slotId + " ecpm=" + ecpm;
    }
}
