// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads;

/** A failed load; the stand-in reports only {@link AdRequest#ERROR_CODE_NO_FILL}. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The "no fill" answer every load gets here. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** No response came (no server was asked), so there is no response info. */
    public ResponseInfo getResponseInfo() {
        return null;
    }
}
