/*
 * ForegroundObserver subclass with one shared instance, built with mode 1. notifyState uses
 * JsBridge to send setState, with "foregrounded" or "backgrounded" and the session id, to every
 * web session whose view can still be reached. hasFocusedView reports whether any registered view
 * session currently holds window focus.
 */
package app.visibility;

import android.view.View;
import android.webkit.WebView;

import bridge.BridgeState;
import core.ForegroundObserver;
import session.TrackedSession;

import java.util.Collection;
import java.util.Collections;

public final class ForegroundNotifier extends ForegroundObserver {

    public static final ForegroundNotifier INSTANCE = new ForegroundNotifier(1);

    public ForegroundNotifier(int mode) {
        super(mode);
    }

    @Override
    public final void notifyState(boolean state) {
        Collection<TrackedSession> webSessionUnmodifiable = Collections.unmodifiableCollection(SessionRegistry.INSTANCE.webSessions);
        for (TrackedSession webSession : webSessionUnmodifiable) {
            BridgeState state1 = webSession.bridgeState;
            // Sessions whose webViewRef yields null are skipped.
            if ((state1.webViewRef.get() != null)) {
                String value = state ? "foregrounded" : "backgrounded";
                WebView webView = state1.getWebView();
                // callBridge either runs the script at once or posts it, depending on the calling
                // thread.
                JsBridge.INSTANCE.callBridge(webView, "setState", value, state1.sessionId);
            }
        }
    }

    /**
     * Returns true if any tracked view currently has window focus.
     */
    @Override
    public final boolean hasFocusedView() {

        Collection<TrackedSession> viewSessions = Collections.unmodifiableCollection(SessionRegistry.INSTANCE.viewSessions);
        for (TrackedSession viewSession : viewSessions) {
            View view = (View) viewSession.viewRef.get();
            // Views that are gone are skipped; the first focused view ends the search.
            if (view == null) {
                continue;
            }

            if (view.hasWindowFocus()) {
                return true;
            }
        }

        return false;
    }
}
