package app.analytics2

import android.content.SharedPreferences

/**
 * Holds in-memory analytics fields and reads and writes SharedPreferences. Assign prefs before any
 * getter or setter runs, because reading an unset lateinit property throws
 * UninitializedPropertyAccessException.
 */
class AppPrefs {

    companion object {
        @JvmField
        var instance: AppPrefs? = null
    }

    var screenChangeTime: Long = 0
    lateinit var prefs: SharedPreferences
    var country: String? = null
    var promoCode: String? = null
    var campaign: String? = null
    var source: String? = null
    var hostName: String? = null
    var rating: Double = 0.0
    var label: String? = null

    /**
     * The key is AnalyticsLogger.intToWord(screenIndex) plus "_pdf_handle". It is separate from the
     * unindexed "pdf_handle" key, and a missing key reads as 0.
     */
    fun getPdfHandle(screenIndex: Int): Float {
        return prefs.getFloat(AnalyticsLogger.intToWord(screenIndex) + "_pdf_handle", 0f)
    }

    fun getAdImpression(screenIndex: Int): Float {
        return prefs.getFloat(AnalyticsLogger.intToWord(screenIndex) + "_ad_impression", 0f)
    }

    fun getCurrency(): String {
        // The elvis fallback only matters if a null string was stored; an absent key already
        // yields "".
        return prefs.getString("currency", "") ?: ""
    }

    fun getNameScreen(): String {
        return prefs.getString("nameScreen", "none") ?: "none"
    }

    fun getPdfHandle(): Float {
        return prefs.getFloat("pdf_handle", 0f)
    }

    fun getAdLtv(): Float {
        return prefs.getFloat("adLtv", 0f)
    }

    fun getIapLtv(): Float {
        return prefs.getFloat("iapLtv", 0f)
    }

    fun setPdfHandle(screenIndex: Int, score: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat(AnalyticsLogger.intToWord(screenIndex) + "_pdf_handle", score)
        editor.apply()
    }

    fun setAdImpression(screenIndex: Int, value: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat(AnalyticsLogger.intToWord(screenIndex) + "_ad_impression", value)
        editor.apply()
    }

    fun setIapPremiumCount(count: Int) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt("iapPremiumCount", count)
        editor.apply()
    }

    fun setIapRemoveAdCount(count: Int) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt("iapRemoveAdCount", count)
        editor.apply()
    }

    fun setCurrency(value: String) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString("currency", value)
        editor.apply()
    }

    fun setPdfHandle(score: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat("pdf_handle", score)
        editor.apply()
    }

    fun setAdLtv(score: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()

        editor.putFloat("adLtv", score)
        editor.apply()
    }

    fun setIapLtv(score: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat("iapLtv", score)
        editor.apply()
    }

    fun setLastToken(value: String) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString("last_token", value)
        editor.apply()
    }

    /**
     * Each call stamps screenChangeTime and raises the stored "screenIndex" by one, starting from
     * 0 when absent, so the first call stores 1.
     */
    fun setNameScreen(value: String) {
        val editor: SharedPreferences.Editor = prefs.edit()
        screenChangeTime = System.currentTimeMillis()
        // apply() updates the in-memory map at once, so this read sees earlier increments even
        // before they reach disk.
        val screenIndex : Int = prefs.getInt("screenIndex", 0)
        val editor2: SharedPreferences.Editor = prefs.edit()
        editor2.putInt("screenIndex", screenIndex + 1)
        editor2.apply()
        editor.putString("nameScreen", value)
        editor.apply()
    }
}
