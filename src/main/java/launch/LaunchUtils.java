package launch;

import android.app.Activity;

/**
 * Checks around starting work from an activity.
 */
public final class LaunchUtils {
    private LaunchUtils() {
    }

    /**
     * True while the activity can still show something: it is neither finishing nor destroyed.
     * The reader exit flow loads an exit ad only then, since an ad shown over a dying activity
     * would have no window to attach to.
     */
    public static boolean isActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
