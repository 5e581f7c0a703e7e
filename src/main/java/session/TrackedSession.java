package session;

import android.view.View;

import bridge.BridgeState;

import java.lang.ref.WeakReference;

/**
 * One measured ad session: its id, the state of the script bridge that reports on it, and the ad
 * view it watches. The registries list live sessions; the notifiers walk them to pass on app
 * state (foreground, device lock, focus, view hierarchy).
 */
public final class TrackedSession {
    /** Session id, matched against the ids a hierarchy task was made for. */
    public final String id;
    /** The script bridge of this session. */
    public final BridgeState bridgeState;
    /** The ad view; weak, so a session never keeps a closed screen alive. */
    public final WeakReference<View> viewRef;

    public TrackedSession(String id, BridgeState bridgeState, View view) {
        this.id = id;
        this.bridgeState = bridgeState;
        this.viewRef = new WeakReference<>(view);
    }
}
