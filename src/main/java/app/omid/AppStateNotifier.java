/*
 * Tracks a boolean app state and, on each change from false to true, records the time; when
 * hasSessions is set, every session in SessionRegistry.listeners gets a copy of that time as its
 * last activity.
 */
package app.omid;

import java.util.Collections;
import java.util.Date;

import adsession.SessionEntry;
import app.files2.AppUtils;
import common.StateBase;

public final class AppStateNotifier implements StateListener {
    public static final AppStateNotifier instance;

    public StateBase listener;
    public boolean lastState;
    public Date lastChangeTime;
    public AppUtils sessions;
    public boolean hasSessions;

    static {
        final StateBase base = new StateBase(2);
        final AppStateNotifier notifier = new AppStateNotifier();
        notifier.sessions = new AppUtils(24);
        notifier.listener = base;
        instance = notifier;
    }

    @Override
    public void onStateChanged(boolean state) {
        if (!lastState && state) {
            final Date now = new Date();

            // The time only moves forward: a clock reading not after the stored time leaves it and
            // the sessions unchanged.
            if (lastChangeTime == null || now.after(lastChangeTime)) {
                lastChangeTime = now;

                if (hasSessions) {
                    for (final Object item : Collections.unmodifiableCollection(SessionRegistry.instance.listeners)) {
                        final SessionEntry session = (SessionEntry) item;
                        // Each session gets its own clone so none can alter the shared Date.
                        session.bridgeSession.setLastActivity(lastChangeTime != null ? (Date) lastChangeTime.clone() : null);
                    }
                }
            }
        }

        lastState = state;
    }
}
