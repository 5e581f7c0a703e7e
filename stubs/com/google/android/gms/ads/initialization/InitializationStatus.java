// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads.initialization;

import java.util.Map;

/** The state of each adapter after initialization. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
