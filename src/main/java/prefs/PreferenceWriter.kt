package prefs

/**
 * A store of boolean flags by key; app.common.DispatchRunnable kind 23 clears one off the main
 * thread by writing false under its key.
 */
interface PreferenceWriter {
    /** Stores [value] under [key]. */
    fun put(key: String?, value: Boolean)
}
