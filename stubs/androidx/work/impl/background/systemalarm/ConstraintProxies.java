// Not a stand-in: opens to app.work.dispatch.TaskRunnable (kind 1, the proxy update that
// WorkManager's ConstraintProxyUpdateReceiver runs) the receiver's package-private log tag and the
// four proxy receivers, whose outer class ConstraintProxy is package-private in work-runtime.
package androidx.work.impl.background.systemalarm;

public final class ConstraintProxies {
    private ConstraintProxies() {
    }

    /** The receiver's log tag. */
    public static final String TAG = ConstraintProxyUpdateReceiver.TAG;

    public static final Class<?> BATTERY_NOT_LOW = ConstraintProxy.BatteryNotLowProxy.class;
    public static final Class<?> BATTERY_CHARGING = ConstraintProxy.BatteryChargingProxy.class;
    public static final Class<?> STORAGE_NOT_LOW = ConstraintProxy.StorageNotLowProxy.class;
    public static final Class<?> NETWORK_STATE = ConstraintProxy.NetworkStateProxy.class;
}
