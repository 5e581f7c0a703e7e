// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads;

/** Which network served an ad; never filled here. */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }

    public String getResponseId() {
        return null;
    }
}
