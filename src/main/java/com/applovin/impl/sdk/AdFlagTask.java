package com.applovin.impl.sdk;

import ads2.ActivityTracker;
import ads2.AppOpenAds;
import ads2.HandleInterstitialAds;
import ads2.InterstitialAds;

/**
 * One Runnable for the ad cool-downs and the app-open bridge, told apart by the kind given to the
 * constructor.
 * <ul>
 *   <li>3, 4, 5: the reloadTask of InterstitialAds, HandleInterstitialAds and AppOpenAds. A shown
 *   ad sets that class's enabled to 0 and posts the task 30 s (app-open: 120 s) later; running it
 *   sets enabled back to 1, ending the cool-down.</li>
 *   <li>6: installed in ExternalOpenAdsBridge by App. Callers run it just before they send the
 *   user to another app (a file picker, a share sheet), so the app-open ad is not shown when the
 *   user comes back.</li>
 * </ul>
 */
public final class AdFlagTask implements Runnable {
    public final int kind;

    public AdFlagTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                InterstitialAds.enabled = 1;
                return;
            case 4:
                HandleInterstitialAds.enabled = 1;
                return;
            case 5:
                AppOpenAds.enabled = 1;
                return;
            default:
                // ActivityTracker resets the flag after skipping one start.
                ActivityTracker.skipNextStart = true;
        }
    }
}
