// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads;

/** Told the value of each paid impression. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
