// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads.initialization;

/** The state of one mediation adapter. */
public interface AdapterStatus {
    String getDescription();
}
