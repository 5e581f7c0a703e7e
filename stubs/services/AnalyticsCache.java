// Stand-in for Firebase's request-deduplicating cache (the pending-task map of
// RequestDeduplicator), which is not rebuilt here.
package services;

import java.util.HashMap;
import java.util.Map;

/** Tasks in flight by key, so a second request for the same key joins the first; guard with this. */
public class AnalyticsCache {
    public final Map<String, Object> pending = new HashMap<>();
}
