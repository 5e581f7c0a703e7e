package core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the app's activities and reports when the app as a whole comes to the foreground (an
 * activity started) or leaves it (the last one stopped). Register it with
 * {@link Application#registerActivityLifecycleCallbacks}; subclasses pass the state on in
 * {@link #notifyState} and say in {@link #hasFocusedView} whether a watched view has focus.
 * {@code mode} tells the owners' instances apart.
 */
public class ForegroundObserver implements Application.ActivityLifecycleCallbacks {

    public final int mode;
    /** True while at least one activity is started. */
    public boolean foreground;
    private int started;

    public ForegroundObserver(int mode) {
        this.mode = mode;
    }

    /** Called when the foreground state changes; the base class only records it. */
    public void notifyState(boolean state) {
        this.foreground = state;
    }

    /** Whether a view watched by this observer has window focus; none for the base class. */
    public boolean hasFocusedView() {
        return false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            notifyState(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            // A view that still has focus keeps the app counted as visible.
            notifyState(hasFocusedView());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
