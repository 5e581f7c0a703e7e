// Stand-in for androidx.core.app.ActivityRecreator.LifecycleCheckCallbacks (private in core): the
// activity-lifecycle watcher of a recreation; only what app.tasks2.TaskRunnable (kinds 5, 6) uses.
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /** The activity being recreated, cleared once it is gone. */
    public Object listener;

    public LifecycleCallbacks(Activity activity) {
        this.listener = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /** The watched activity is gone: nothing is left to watch. */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (listener == activity) {
            listener = null;
        }
    }
}
