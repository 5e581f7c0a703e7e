package transform

import clock.CurrentTimeProvider
import crashsettings.Settings
import crashsettings.SettingsJsonParser
import org.json.JSONObject

/**
 * A settings-JSON reader of the crash reporter; kind names the format. Kind 17 reads settings
 * version 3 (the one app.pdf.storage.TaggedHolder.parseSettings picks for "settings_version" 3).
 */
class SettingsTransform(@JvmField val kind: Int) : SettingsJsonParser {

    /**
     * Version 3: the settings expire at "expires_at" when the JSON has it, else "cache_duration"
     * seconds (3600 when absent) after now. Example: no expires_at, cache_duration 60, now 1000
     * gives expiresAt 61000.
     */
    override fun parse(clock: CurrentTimeProvider, json: JSONObject): Settings {
        val cacheDuration = json.optInt("cache_duration", 3600)
        val expiresAt = if (json.has("expires_at")) {
            json.optLong("expires_at")
        } else {
            clock.getCurrentTimeMillis() + cacheDuration * 1000L
        }
        return Settings(expiresAt)
    }
}
