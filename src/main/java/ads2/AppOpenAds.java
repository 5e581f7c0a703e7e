/*
 * Keeps at most one AdMob app-open ad in static state, loads it on demand and shows it over an
 * activity. While one request is in flight, load queues callers in pendingLoadCallbacks;
 * AppOpenLoadCallback stores the result and calls notifyPending, which releases the queued
 * callers. Before displaying, show checks the Premium and RemoveAd preferences, the enabled flag
 * and isAvailable, and it hands the lifecycle events to AdCallback with kind 1. The state is
 * touched on the main thread, and load reposts itself there when called from another thread.
 */
package ads2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.synedor.documentreader.wordoffice.R;
import com.synedor.documentreader.wordoffice.common.App;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.task2.TaskRunner;
import app.widget.ViewDragUtils;

import java.util.ArrayList;
import java.util.Date;

public abstract class AppOpenAds {
    public static AppOpenAd appOpenAd = null;
    public static boolean showing;
    public static boolean loading = false;
    /**
     * Holds the callers waiting on the current request. notifyPending empties it after a success,
     * a failure or a load that could not start.
     */
    public static final ArrayList<AdLoadedCallback> pendingLoadCallbacks = new ArrayList();
    /**
     * Wall-clock milliseconds when the current ad arrived. Ads older than 1800000 ms (30 minutes)
     * count as expired.
     */
    public static long loadedAt = 0;
    /**
     * Must be exactly 1 for show to display an ad. AdCallback sets it to 0 after a dismissal and
     * posts reloadTask after 120000 ms.
     */
    public static int enabled = 1;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final com.applovin.impl.sdk.AdFlagTask reloadTask = new com.applovin.impl.sdk.AdFlagTask(5);

    public static void notifyPending() {
        loading = false;
        // The list is copied before it is cleared, so a callback that calls load again queues
        // itself for the next request instead of running in this loop.
        ArrayList callbacks = new ArrayList(AppOpenAds.pendingLoadCallbacks);
        pendingLoadCallbacks.clear();
        for (Object callback : callbacks) {
            ((AdLoadedCallback) callback).onComplete();
        }
    }

    public static void load(Context context, final AdLoadedCallback template) {
        final Context applicationContext = context.getApplicationContext();
        // Off the main thread, the call is reposted to the main handler through TaskRunner with
        // the application context.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new TaskRunner(1, applicationContext, template));
            return;
        }
        // While an ad is on screen, or a fresh ad is held (for example one loaded 600000 ms ago,
        // which is under 1800000), the caller completes at once without being queued.
        if (showing) {
            if (template != null) {
                template.onComplete();
            }
            return;
        }
        if (appOpenAd != null && new Date().getTime() - loadedAt < 1800000) {
            if (template != null) {
                template.onComplete();
            }
            return;
        }
        // A null callback is allowed; it can still trigger a load, but nothing is notified.
        if (template != null) {
            pendingLoadCallbacks.add(template);
        }
        // Only the first caller starts a request; later callers wait in the queue for the same
        // result.
        if (loading) {
            return;
        }
        loading = true;
        // An expired ad is dropped before the request, so isAvailable stays false until the new ad
        // arrives.
        appOpenAd = null;
        Log.d("OpenAds", "Loading app-open ad");
        AppOpenLoadCallback loadCallback = new AppOpenLoadCallback();
        try {
            String id = "YOUR_APP_OPEN_AD_UNIT_ID";
            try {
                // A non-empty stored open_h preference replaces the default ad unit id.
                String head = ViewDragUtils.getPreferenceString(App.context, "open_h");
                if (!TextUtils.isEmpty(head)) id = head;
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppOpenAd.load(applicationContext, id, new AdRequest.Builder().build(), loadCallback);
        } catch (RuntimeException error) {
            Log.w("OpenAds", "Unable to start app-open ad load", error);
            AppOpenAds.notifyPending();
        }
    }

    public static boolean isAvailable() {
        // An ad loaded at time T is available until T + 1799999 ms, as long as it is not on
        // screen.
        return appOpenAd != null && !showing && new Date().getTime() - loadedAt < 1800000;
    }

    public static void show(final Activity activity, final AdLoadedCallback template) {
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
            // Premium set to 1 or RemoveAd set to true completes the callback without showing. If
            // reading the preferences fails, the error is printed and the show continues.
            if (premium == 1) {
                template.onComplete();
                return;
            }
            if (val) {
                template.onComplete();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (enabled != 1){
            template.onComplete();
            return;
        }
        if (!isAvailable()) {
            template.onComplete();
            return;
        }
        // Showing is set before show so that a load or a second show arriving before the SDK
        // reports the ad is refused.
        appOpenAd.setFullScreenContentCallback(new AdCallback(template, activity, 1));
        showing = true;
        try {
            appOpenAd.show(activity);
        } catch (RuntimeException e) {
            showing = false;
            appOpenAd = null;
            Log.w("OpenAds", "Unable to show app-open ad", e);
            template.onComplete();
        }
    }
}
