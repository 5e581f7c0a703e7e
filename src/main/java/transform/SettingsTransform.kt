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
     * gives expiresAt 61000. The session limits, feature flags and on-demand upload pacing come
     * from "session", "features" and the "on_demand_*" keys, with the defaults' values when absent.
     */
    override fun parse(clock: CurrentTimeProvider, json: JSONObject): Settings {
        val cacheDuration = json.optInt("cache_duration", 3600)
        val expiresAt = if (json.has("expires_at")) {
            json.optLong("expires_at")
        } else {
            clock.getCurrentTimeMillis() + cacheDuration * 1000L
        }
        val session = json.optJSONObject("session") ?: JSONObject()
        val features = json.optJSONObject("features") ?: JSONObject()
        return Settings(
            expiresAt,
            Settings.SessionData(session.optInt("max_custom_exception_events", 8), session.optInt("max_complete_sessions_count", 2)),
            Settings.FeatureFlagData(features.optBoolean("collect_reports", true), features.optBoolean("collect_anrs", false), features.optBoolean("collect_build_ids", false)),
            json.optDouble("on_demand_upload_rate_per_minute", 10.0),
            json.optDouble("on_demand_backoff_base", 1.2),
            json.optInt("on_demand_backoff_step_duration_seconds", 60),
        )
    }
}
