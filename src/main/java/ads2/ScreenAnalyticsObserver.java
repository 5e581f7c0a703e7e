/*
 * Logs screen analytics when the observed lifecycle starts and stops, using the shared
 * ActivityTracker to decide whether a start counts as a reopen and AppSession for the current
 * screen name and its start time.
 */
package ads2;

import android.app.Activity;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.analytics2.AnalyticsLogger;

import com.synedor.documentreader.wordoffice.SplashActivity;
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity;

import kotlin.Pair;

import document.scanner.util.ScannerUtils;

import session.AppSession;

public final class ScreenAnalyticsObserver implements DefaultLifecycleObserver {

    public final ActivityTracker tracker;

    public ScreenAnalyticsObserver(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        // No reopen event while the last other activity is the splash or file-handling screen, or
        // when the tracker holds no activity at all; a null lastActivity with a live MainActivity
        // still logs.
        Activity activity = tracker.lastActivity;
        if (activity != null && activity instanceof SplashActivity) {
            // DO NOTHING
        } else if (activity == null && tracker.mainActivity == null && tracker.adActivity == null) {
            // DO NOTHING
        } else if (activity instanceof HandleFileActivity) {
            // DO NOTHING
        } else {
            Pair[] docRanges = new Pair[]{
                    new Pair("screen_name", AppSession.getInstance().getScreenName())
            };
            AnalyticsLogger.logEvent(ScannerUtils.bundleFromPairs(docRanges), "screen_reopen");
        }
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        long startTime = AppSession.getInstance().screenStartTime;
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - startTime;
        // -1 marks an unset start time, so the duration is reported as 0; otherwise start 1000 and
        // now 4500 gives 3500 ms.
        if (startTime == -1) {
            diff = 0;
        }
        Pair[] docRanges = new Pair[]{
                new Pair("prev_screen", AppSession.getInstance().getScreenName()),
                new Pair("prev_screen_duration", diff)
        };
        AnalyticsLogger.logEvent(ScannerUtils.bundleFromPairs(docRanges), "screen_exit");
    }
}
