/*
 * Singleton that tracks whether the app is in the foreground. On each switch from background to
 * foreground it records the time and, while active is set, hands a copy of that time to the
 * BridgeState of every registered view session. foreground is updated on every call, so two true
 * calls in a row count as one transition.
 */
package app.visibility;

import bridge.BridgeState;
import core.ForegroundObserver;
import geometry.AngleSnapper;
import session.TrackedSession;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public final class AppStateNotifier implements ForegroundListener {

    public static final AppStateNotifier INSTANCE;

    public Date lastForegroundTime;
    public boolean foreground;
    public AngleSnapper cache;
    public ForegroundObserver dateSource;
    public boolean active;

    static {
        ForegroundObserver dateSource = new ForegroundObserver(1);
        AppStateNotifier instance = new AppStateNotifier();
        instance.cache = new AngleSnapper(20);
        instance.dateSource = dateSource;
        INSTANCE = instance;
    }

    @Override
    public final void onForegroundChanged(boolean foreground) {
        // Only a background-to-foreground transition records a new timestamp.
        if (!this.foreground && foreground) {
            Date currentDate = new Date();
            // The time only moves forward: if the clock reads the same as the stored time or
            // earlier, nothing is recorded or sent.
            if (this.lastForegroundTime == null || currentDate.after(this.lastForegroundTime)) {
                this.lastForegroundTime = currentDate;
                // When active is false the time is still recorded, but no session is told.
                if (this.active) {
                    // Iterates a read-only view of the live list, not a copy.
                    Collection<TrackedSession> viewSessionsUnmodifiable = Collections.unmodifiableCollection(SessionRegistry.INSTANCE.viewSessions);
                    for (TrackedSession viewSession : viewSessionsUnmodifiable) {
                        BridgeState state = viewSession.bridgeState;
                        Date lastForegroundTime = this.lastForegroundTime;
                        // Each session gets its own clone, so changing it cannot alter
                        // lastForegroundTime.
                        state.setForegroundDate(lastForegroundTime != null ? (Date) lastForegroundTime.clone() : null);
                    }
                }
            }
        }

        this.foreground = foreground;
    }
}
