package crashsettings

import clock.CurrentTimeProvider
import org.json.JSONObject

/** Turns one version of the crash reporter's settings JSON into [Settings]. */
interface SettingsJsonParser {
    /** Reads [json]; [clock] dates settings that carry no expiry of their own. */
    fun parse(clock: CurrentTimeProvider, json: JSONObject): Settings
}
