/*
 * Reports window focus to web sessions. onStateChanged tells each session in
 * SessionRegistry.sessions whose WebView is still reachable that it is foregrounded or
 * backgrounded. hasWindowFocus is true if any view in SessionRegistry.listeners has window focus.
 */
package app.omid;

import android.view.View;
import android.webkit.WebView;

import adsession.SessionEntry;
import app.util.ref.WeakObjectRef;
import common.StateBase;
import webview.bridge.BridgeSession;

import java.util.Collections;

public final class FocusStateListener extends StateBase {
    public static final FocusStateListener instance = new FocusStateListener(2);

    @Override
    public void onStateChanged(boolean windowFocus) {
        for (final Object item : Collections.unmodifiableCollection(SessionRegistry.instance.sessions)) {
            final BridgeSession session = ((SessionEntry) item).bridgeSession;

            // Sessions whose WebView has been garbage collected are skipped.
            if (((WeakObjectRef) session.webViewRef).get() != null) {
                final String state = windowFocus ? "foregrounded" : "backgrounded";
                final WebView webView = session.getWebView();
                OmidBridge.instance.callBridge(webView, "setState", state, session.sessionId);
            }
        }
    }

    @Override
    public boolean hasWindowFocus() {
        for (final Object item : Collections.unmodifiableCollection(SessionRegistry.instance.listeners)) {
            final SessionEntry entry = (SessionEntry) item;
            final View hostView = (View) entry.viewRef.get();
            // One focused view is enough; entries whose view is gone do not count.
            if (hostView != null && hostView.hasWindowFocus()) {
                return true;
            }
        }
        return false;
    }

    public FocusStateListener(int kind) {
        super(kind);
    }
}
