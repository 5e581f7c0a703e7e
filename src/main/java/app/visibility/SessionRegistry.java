/*
 * Singleton holding the two session lists the notifiers read: webSessions receive bridge messages,
 * and viewSessions supply focus state and foreground times.
 */
package app.visibility;

import session.TrackedSession;

import java.util.ArrayList;

public final class SessionRegistry {

    public static final SessionRegistry INSTANCE = new SessionRegistry();

    public final ArrayList<TrackedSession> webSessions = new ArrayList<>();
    public final ArrayList<TrackedSession> viewSessions = new ArrayList<>();
}
