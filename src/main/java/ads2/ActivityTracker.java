/*
 * Tracks foreground activities and decides, on each lifecycle start event, whether to show an app
 * open ad. The created, started and resumed callbacks sort each activity into a MainActivity,
 * AdActivity or other slot and mark it current, while stop and destroy release those references.
 * onStart picks a target activity from the slots and runs a chain of checks. It loads an ad when
 * none is ready and shows one only when all checks pass, and ScreenAnalyticsObserver reads the
 * same public fields.
 */
package ads2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.synedor.documentreader.wordoffice.MainActivity;
import com.synedor.documentreader.wordoffice.SplashActivity;
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;
import com.google.android.gms.ads.AdActivity;

public final class ActivityTracker implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * One-shot flag set elsewhere: onStart consumes it by skipping one display and resetting it to
     * false.
     */
    public static boolean skipNextStart = false;

    public Activity resumedActivity;
    public MainActivity mainActivity;
    public AdActivity adActivity;
    public Activity lastActivity;

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // All three callbacks update the slots identically, so each slot holds the latest matching
        // activity to reach any of these states.
        resumedActivity = activity;
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        } else if (activity instanceof AdActivity) {
            adActivity = (AdActivity) activity;
        } else {
            lastActivity = activity;
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        resumedActivity = activity;
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        } else if (activity instanceof AdActivity) {
            adActivity = (AdActivity) activity;
        } else {
            lastActivity = activity;
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        } else if (activity instanceof AdActivity) {
            adActivity = (AdActivity) activity;
        } else {
            lastActivity = activity;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // DO NOTHING
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        // Cleared only if this activity is still current, so an older activity stopping late
        // cannot wipe a newer one.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // DO NOTHING
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Releases every slot pointing at the destroyed activity so it is not kept or later used
        // to show an ad.
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
        if (mainActivity == activity) {
            mainActivity = null;
        }
        if (adActivity == activity) {
            adActivity = null;
        }
        if (lastActivity == activity) {
            lastActivity = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Fallback order is current, then last other, then main; after a non-main activity stops,
        // resumedActivity is null but lastActivity still holds it until it is destroyed, so it is
        // chosen.
        Activity activity = resumedActivity;
        if (activity == null) {
            activity = lastActivity;
        }
        if (activity == null) {
            activity = mainActivity;
        }
        if (activity == null || adActivity != null) {
            // DO NOTHING
        } else if (activity instanceof SplashActivity) {
            // DO NOTHING
        } else if (activity instanceof HandleFileActivity) {
            // DO NOTHING
        } else if (activity instanceof AdActivity) {
            // DO NOTHING
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            // DO NOTHING
        } else if (!AppOpenAds.isAvailable()) {
            // No ad ready: starts a load with a null callback and shows nothing on this start.
            AppOpenAds.load(activity.getApplicationContext(), null);
        } else if (InterstitialAds.showing) {
            // DO NOTHING
        } else if (skipNextStart) {
            skipNextStart = false;
        } else {
            AdStateController.setActive(false);
            AppOpenAds.show(activity, new AppResumeCallback());
        }
    }
}
