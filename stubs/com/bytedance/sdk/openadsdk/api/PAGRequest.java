// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api): no ads are served.
package com.bytedance.sdk.openadsdk.api;

import java.util.Map;

/** A Pangle ad request; carries extra key/value info (e.g. the AdMob watermark). */
public class PAGRequest {
    private Map<String, Object> extraInfo;

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, Object> extraInfo) {
        this.extraInfo = extraInfo;
    }
}
