// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no network; every load reports "no fill".
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

/** Answer to {@link RewardedAd#load}. */
public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
