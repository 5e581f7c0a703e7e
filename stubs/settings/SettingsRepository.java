// Stand-in for the settings store of an outside SDK (its background steps are kinds 4 and 5 of
// app.work.dispatch.TaskRunnable; nothing in the app creates one). The SDK is not part of the app:
// no settings are fetched, stored or reported.
package settings;

import app.pdf.storage.SettingsResult;
import callbacks.UpdateCallback;

public final class SettingsRepository {
    private SettingsRepository() {
    }

    /** The step that would hand a fetched result to its listener; there is no fetch to report. */
    public static void onResult(SettingsRepository repository, SettingsResult result, ResultListener listener) {
    }

    /** The step that would apply an update request; nothing is stored. */
    public static void onUpdate(SettingsRepository repository, UpdateRequest request, UpdateCallback callback) {
    }
}
