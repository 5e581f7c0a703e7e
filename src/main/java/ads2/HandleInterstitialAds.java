/*
 * Holds one interstitial ad in static state, kept apart from InterstitialAds and read from the
 * inter_handle_h ad unit preference. load starts an AdMob request that InterstitialLoadCallback
 * handles with mode 1; AdCallback kind 0 clears the ad, sets enabled to 0 and reloads after the ad
 * closes.
 */
package ads2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.widget.ViewDragUtils;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Date;

public abstract class HandleInterstitialAds {
    public static InterstitialAd ad;
    public static boolean loading;
    public static boolean showing;
    public static long loadedAt = 0;
    public static int enabled = 1;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final com.applovin.impl.sdk.AdFlagTask reloadTask = new com.applovin.impl.sdk.AdFlagTask(4);

    public static void load(Context context, AdLoadedCallback templateView) {
        // No request is made, and the callback completes at once, while a request is in flight, an
        // ad is showing, or an ad no older than 1800000 ms is held. The age test is inclusive
        // here, while isReady rejects only ages above 1800000.
        if (loading || showing || ad != null && new Date().getTime() - loadedAt <= 1800000) {
            if (templateView != null) templateView.onComplete();
            return;
        }
        ad = null;
        loading = true;
        String id = "YOUR_HANDLE_INTERSTITIAL_AD_UNIT_ID";
        try {
            String head = ViewDragUtils.getPreferenceString(App.context, "inter_handle_h");
            if (!TextUtils.isEmpty(head)) id = head;
        } catch (Exception e) {
            e.printStackTrace();
        }
        InterstitialAd.load(context, id, new AdRequest.Builder().build(), new InterstitialLoadCallback(templateView, 1));
    }

    public static boolean isReady() {
        return !loading && !showing && enabled != 0 && ad != null && !(new Date().getTime() - loadedAt > 1800000);
    }
}
