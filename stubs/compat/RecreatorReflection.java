// Stand-in for androidx.core.app.ActivityRecreator's reflective handles (private in core): the
// ActivityThread methods that stop an activity, looked up once; null when the platform lacks them.
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class RecreatorReflection {
    private RecreatorReflection() {
    }

    /** ActivityThread.performStopActivity(IBinder, boolean, String), or null. */
    public static final Method stopWithReason = find(IBinder.class, boolean.class, String.class);
    /** ActivityThread.performStopActivity(IBinder, boolean), or null. */
    public static final Method stopLegacy = find(IBinder.class, boolean.class);

    private static Method find(Class<?>... parameterTypes) {
        try {
            Method method = Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("performStopActivity", parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
