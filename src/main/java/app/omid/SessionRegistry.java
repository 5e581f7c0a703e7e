/*
 * Shared singleton holding the two lists that the omid state notifiers iterate: sessions and
 * listeners.
 */
package app.omid;

import java.util.ArrayList;

public final class SessionRegistry {
    public static final SessionRegistry instance = new SessionRegistry();

    public final ArrayList sessions = new ArrayList();
    public final ArrayList listeners = new ArrayList();
}
