/*
 * Singleton that keeps two lock flags and treats the device as locked when either one is true.
 * updateLockState compares the combined value before and after the call. Only when that value
 * changes are both flags stored and setDeviceLockState sent, with "locked" or "unlocked", to every
 * web session whose view can still be reached.
 */
package app.visibility;

import android.webkit.WebView;

import bridge.BridgeState;
import session.TrackedSession;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;

/** Notifies registered webViews when the device's lock state changes. */
public final class LockStateNotifier {

    public static final LockStateNotifier INSTANCE;

    public boolean lockedA, lockedB;
    public WeakReference viewRef;

    static {
        LockStateNotifier instance = new LockStateNotifier();
        instance.lockedA = false;
        instance.lockedB = false;
        INSTANCE = instance;
    }

    public final void updateLockState(boolean lockedA, boolean lockedB) {
        boolean storedLocked = this.lockedB || this.lockedA;
        boolean newLocked = lockedB || lockedA;

        // The flags are stored only on a combined change: stored (true, false) followed by a call
        // with (false, true) keeps lockedA true, since both pairs read as locked.
        if (newLocked != storedLocked) {
            this.lockedA = lockedA;
            this.lockedB = lockedB;

            Collection<TrackedSession> webSessions = Collections.unmodifiableCollection(SessionRegistry.INSTANCE.webSessions);
            for (TrackedSession webSession : webSessions) {
                BridgeState state = webSession.bridgeState;
                boolean locked = lockedB || lockedA;
                if ((state.webViewRef.get() != null)) {
                    String deviceLockState = locked ? "locked" : "unlocked";
                    WebView webView = state.getWebView();
                    // Unlike setState, this call passes no session id.
                    JsBridge.INSTANCE.callBridge(webView, "setDeviceLockState", deviceLockState);
                }
            }

        }
    }

}
