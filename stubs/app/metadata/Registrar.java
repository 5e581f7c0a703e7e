// Stand-in for Firebase Crashlytics' MetaDataStore (which writes a session's keys next to its crash
// reports), under the name app.back.TaskRunner kind 8 calls it by. Crashlytics reports nothing in
// this build, so the keys are not written.
package app.metadata;

import java.util.Map;

public final class Registrar {
    /**
     * Writes the custom keys of [sessionId] (the internal ones when [internal]); nothing is
     * reported in this build, so they are dropped.
     */
    public void persist(String sessionId, Map<String, ?> keys, boolean internal) {
    }
}
