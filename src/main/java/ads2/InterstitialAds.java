/*
 * Manages the main interstitial ad. load fetches one into static state through
 * InterstitialLoadCallback with mode 0, and isReady decides whether that ad may be shown. show
 * displays the ad with an InterstitialCallback, which pauses this class for 30 seconds and reloads
 * after the ad closes. show completes the caller's callback directly when ads are turned off, when
 * no ad is ready or when showing throws; otherwise InterstitialCallback completes it when the ad
 * closes or fails to show.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.ads2.MultiCallback;
import app.browse.SplashAdCallback;
import app.widget.ViewDragUtils;
import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import session.AppSession;

import java.util.Date;

public abstract class InterstitialAds {
    public static InterstitialAd ad;
    public static boolean loading;
    public static boolean showing;
    public static long loadedAt = 0;
    /**
     * isReady requires a non-zero value. InterstitialCallback sets it to 0 on dismissal and posts
     * reloadTask after 30000 ms.
     */
    public static int enabled = 1;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final com.applovin.impl.sdk.AdFlagTask reloadTask = new com.applovin.impl.sdk.AdFlagTask(3);

    public static void load(Context context, SplashAdCallback templateView) {
        // Same early-return rule as HandleInterstitialAds.load: a busy, showing or fresh state
        // completes the callback at once. Otherwise the callback is handed to
        // InterstitialLoadCallback.
        if (loading || showing || ad != null && new Date().getTime() - loadedAt <= 1800000) {
            if (templateView != null) templateView.onComplete();
            return;
        }
        ad = null;
        loading = true;
        String id = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        try {
            String head = ViewDragUtils.getPreferenceString(App.context, "inter_h");
            if (!TextUtils.isEmpty(head)) id = head;
        } catch (Exception e) {
            e.printStackTrace();
        }
        InterstitialAd.load(context, id, new AdRequest.Builder().build(), new InterstitialLoadCallback(templateView, 0));
    }

    public static boolean isReady() {
        // With loadedAt = T, a check at T + 1800000 still passes and one at T + 1800001 fails. A
        // zero enabled value, a pending load or an ad on screen also fail the check.
        return !loading && !showing && enabled != 0 && ad != null && !(new Date().getTime() - loadedAt > 1800000);
    }

    public static void show(Activity activity, AdLoadedCallback callback, String str) {
        try {
            Context context = App.context;
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.app_name), Context.MODE_PRIVATE);
            sharedPref.edit();
            int premium = sharedPref.getInt("Premium", 0);

            Context context2 = App.context;
            SharedPreferences sharedPref1 = context2.getSharedPreferences(
                    context2.getString(R.string.app_name), Context.MODE_PRIVATE);
            sharedPref1.edit();
            boolean val = sharedPref1.getBoolean("RemoveAd", false);
            if (premium == 1) {
                callback.onComplete();
                return;
            }
            if (val) {
                callback.onComplete();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The screen name is read before showing and becomes the key under which
        // InterstitialCallback records how long the ad stayed on screen.
        if (isReady()) {
            try {
                // Str names the placement; it is passed to the paid-event listener and appended in
                // the click log.
                ad.setOnPaidEventListener(new MultiCallback(str, 22));
                final String key = AppSession.getInstance().getScreenName();
                ad.setFullScreenContentCallback(new InterstitialCallback(callback, key, activity, str));
                ad.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onComplete();
            }
        } else {
            // When no ad is ready, a load with no callback is started for a later call, and the
            // caller continues without an ad.
            load(activity.getApplicationContext(), null);
            callback.onComplete();
        }
    }
}
