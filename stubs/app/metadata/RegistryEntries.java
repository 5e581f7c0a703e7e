// Stand-in for Firebase Crashlytics' KeysMap (the custom keys reported with a crash), under the
// name app.back.TaskRunner kind 8 reads it by. Only the member it reads is kept.
package app.metadata;

import java.util.HashMap;
import java.util.Map;

/** The custom keys and their values; guarded by this object's lock. */
public final class RegistryEntries {
    public final Map<String, String> entries = new HashMap<>();
}
