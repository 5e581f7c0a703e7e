package adsession;

import android.view.View;

import webview.bridge.BridgeSession;

import java.lang.ref.WeakReference;

/**
 * One measured ad session in the session registry: its id, the script bridge that reports on it,
 * and the ad view it watches. The state notifiers walk the registry's entries to pass app state
 * (foreground, device lock, focus, view hierarchy) to each session's bridge.
 */
public final class SessionEntry {
    /** Session id, matched against the ids a hierarchy update was made for. */
    public final String id;
    /** The script bridge of this session. */
    public final BridgeSession bridgeSession;
    /** The ad view; weak, so a session never keeps a closed screen alive. */
    public final WeakReference<View> viewRef;

    public SessionEntry(String id, BridgeSession bridgeSession, View view) {
        this.id = id;
        this.bridgeSession = bridgeSession;
        this.viewRef = new WeakReference<>(view);
    }
}
