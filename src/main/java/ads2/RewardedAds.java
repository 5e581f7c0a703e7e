/*
 * Loads one rewarded ad into static state through RewardedLoadCallback, using the reward_h
 * preference as the ad unit id when that preference is non-empty.
 */
package ads2;

import android.content.Context;
import android.text.TextUtils;

import app.widget.ViewDragUtils;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;


import java.util.Date;

public abstract class RewardedAds {
    public static RewardedAd ad;
    public static boolean loading;
    public static boolean showing;
    public static boolean pending;
    public static long loadedAt = 0;

    public static void load(Context context, AdLoadedCallback callback) {
        // Unlike the interstitial loaders, an early return here does not call the callback. A
        // fresh ad, no older than 1800000 ms, also skips the request without notice. Only
        // RewardedLoadCallback receives the callback.
        if (loading || showing) {
            return;
        }
        if (ad == null || new Date().getTime() - loadedAt > 1800000) {
            ad = null;
            loading = true;
            String id = "YOUR_REWARDED_AD_UNIT_ID";
            try {
                String head = ViewDragUtils.getPreferenceString(App.context, "reward_h");
                if (!TextUtils.isEmpty(head)) id = head;
            } catch (Exception e) {
                e.printStackTrace();
            }
            RewardedAd.load(context, id, new AdRequest.Builder().build(), new RewardedLoadCallback(callback));
        }
    }
}
