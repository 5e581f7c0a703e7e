// Stands in for Firebase Crashlytics' analytics event receiver (AnalyticsEventReceiver), under the
// name the app's copy (app.bridge.TaggedHolder) imports: Firebase Analytics hands it each logged
// event so Crashlytics can keep it as a breadcrumb. No analytics run, so no event arrives.
package analytics;

import android.os.Bundle;

/** Hears Firebase Analytics events. */
public interface EventReceiver {
    /** Event {@code name} was logged with {@code params}. */
    void onEvent(Bundle params, String name);
}
