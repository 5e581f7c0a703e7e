// Stands in for Firebase Crashlytics' settings JSON transform interface
// (settings.SettingsJsonTransform); Crashlytics is not served from Maven Central.
package crashsettings;

import clock.CurrentTimeProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the settings JSON of one settings version into {@link Settings}. */
public interface SettingsJsonParser {
    Settings parse(CurrentTimeProvider currentTimeProvider, JSONObject json) throws JSONException;
}
