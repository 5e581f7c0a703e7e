/*
 * Tells each session with a reachable WebView whether the device is locked, calling
 * setDeviceLockState only when the combined lock state changes.
 */
package app.omid;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Collections;

import adsession.SessionEntry;
import app.util.ref.WeakObjectRef;
import webview.bridge.BridgeSession;

public final class LockStateNotifier {
    public static final LockStateNotifier instance;

    public WeakReference listeners;
    public boolean locked;
    public boolean unlocked;

    static {
        final LockStateNotifier notifier = new LockStateNotifier();
        notifier.locked = false;
        notifier.unlocked = false;
        instance = notifier;
    }

    public void notifyLockState(boolean screenLocked, boolean keyguardLocked) {
        // Either flag counts as locked, so going from screen locked to both locked sends nothing.
        boolean temp = keyguardLocked | screenLocked;
        boolean temp2 = locked | unlocked;

        if (temp != temp2) {
            boolean temp3 = keyguardLocked | screenLocked;
            // The two flags are stored separately, but only their OR is compared on the next call.
            locked = keyguardLocked;
            unlocked = screenLocked;

            for (final Object item : Collections.unmodifiableCollection(SessionRegistry.instance.sessions)) {
                final BridgeSession bridgeSession = ((SessionEntry) item).bridgeSession;

                if (((WeakObjectRef) bridgeSession.webViewRef).get() != null) {
                    final String state = temp3 ? "locked" : "unlocked";
                    final WebView webView = bridgeSession.getWebView();
                    OmidBridge.instance.callBridge(webView, "setDeviceLockState", state);
                }
            }
        }
    }
}
