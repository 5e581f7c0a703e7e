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

    /**
     * When the current screen was entered (ms), or -1 when a caller cleared it. Java callers read
     * and write it as a field; setting the screen name stamps it.
     */
    @JvmField
    var screenStartTime: Long = 0

    /** The same stamp as [screenStartTime], under the name the Kotlin screens read. */
    var screenChangeTime: Long
        get() = screenStartTime
        set(value) {
            screenStartTime = value
        }

    /** The "pref_app" file behind every value here; Java callers read it as this field. */
    lateinit var preferences: SharedPreferences

    /** The same file as [preferences], under the name the Kotlin callers use. */
    var prefs: SharedPreferences
        get() = preferences
        set(value) {
            preferences = value
        }
    var country: String? = null
    var promoCode: String? = null
    var campaign: String? = null
    var source: String? = null
    var hostName: String? = null
    var rating: Double = 0.0
    var label: String? = null
    /** Currency of the attribution cost, sent as the "ua_currency" user property; in memory like the fields above. */
    var uaCurrency: String? = null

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

    // The elvis fallback only matters if a null string was stored; an absent key already
    // yields "".
    val currency: String
        get() = prefs.getString("currency", "") ?: ""

    /** The screen being shown, read as a property by Kotlin callers and by getNameScreen() from Java. */
    var nameScreen: String
        get() = prefs.getString("nameScreen", "none") ?: "none"
        set(value) = setNameScreenValue(value)

    var pdfHandle: Float
        get() = prefs.getFloat("pdf_handle", 0f)
        set(score) = setPdfHandleValue(score)

    var adLtv: Float
        get() = prefs.getFloat("adLtv", 0f)
        set(score) = setAdLtvValue(score)

    var iapLtv: Float
        get() = prefs.getFloat("iapLtv", 0f)
        set(score) = setIapLtvValue(score)

    /** Monthly premium purchases counted so far; a missing key reads as 0. */
    var iapPremiumCount: Int
        get() = prefs.getInt("iapPremiumCount", 0)
        set(count) = setIapPremiumCountValue(count)

    /** Remove-ads purchases counted so far; a missing key reads as 0. */
    var iapRemoveAdCount: Int
        get() = prefs.getInt("iapRemoveAdCount", 0)
        set(count) = setIapRemoveAdCountValue(count)

    /** Token of the last purchase seen, kept under "last_token". */
    var lastToken: String
        get() = prefs.getString("last_token", "") ?: ""
        set(value) = setLastTokenValue(value)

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

    private fun setIapPremiumCountValue(count: Int) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt("iapPremiumCount", count)
        editor.apply()
    }

    private fun setIapRemoveAdCountValue(count: Int) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putInt("iapRemoveAdCount", count)
        editor.apply()
    }

    fun setCurrency(value: String) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString("currency", value)
        editor.apply()
    }

    private fun setPdfHandleValue(score: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat("pdf_handle", score)
        editor.apply()
    }

    private fun setAdLtvValue(score: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()

        editor.putFloat("adLtv", score)
        editor.apply()
    }

    private fun setIapLtvValue(score: Float) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat("iapLtv", score)
        editor.apply()
    }

    private fun setLastTokenValue(value: String) {
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putString("last_token", value)
        editor.apply()
    }

    /** Records the screen now shown, as [nameScreen] does (stamps the start time, raises the index). */
    fun setCurrentScreen(name: String) {
        nameScreen = name
    }

    /** The screen now shown ([nameScreen]). */
    fun getCurrentScreen(): String = nameScreen

    /** The screen now shown ([nameScreen]), under the call form the home and editor screens use. */
    fun currentScreen(): String = nameScreen

    /** The screen now shown ([nameScreen]); ads report it as their placement. */
    fun getScreenName(): String = nameScreen

    /** The screen now shown ([nameScreen]), under the call form the banner listener uses. */
    fun screenName(): String = nameScreen

    /** The screen now shown ([nameScreen]), used as the key of its ad duration in AnalyticsLogger.eventMap. */
    fun placementKey(): String = nameScreen

    /** The screen now shown ([nameScreen]); revenue events prefix their placement with it. */
    fun getUserId(): String = nameScreen

    /** Lifetime ad revenue: the same stored total as [adLtv]. */
    fun getTotalRevenue(): Float = adLtv

    /** Stores the lifetime ad revenue into [adLtv]. */
    fun setTotalRevenue(total: Float) {
        adLtv = total
    }

    /**
     * Ad revenue gathered since the last "pdf_handle_bamboo" event: the same counter as
     * [pdfHandle], which AnalyticsLogger.logPdfBambooValue sends and zeroes.
     */
    fun getInternalRevenue(): Float = pdfHandle

    /** Stores the revenue gathered since the last report into [pdfHandle]. */
    fun setInternalRevenue(value: Float) {
        pdfHandle = value
    }

    /** Same counter as [getInternalRevenue]. */
    fun getAccumulatedRevenue(): Float = pdfHandle

    /** Same as [setInternalRevenue]. */
    fun setAccumulatedRevenue(value: Float) {
        pdfHandle = value
    }

    /** Stores the revenue currency into [currency]. */
    fun setCurrencyCode(code: String) {
        setCurrency(code)
    }

    /** Stores the token of the purchase just handled into [lastToken]. */
    fun setPurchaseToken(token: String) {
        lastToken = token
    }

    /**
     * Each call stamps screenChangeTime and raises the stored "screenIndex" by one, starting from
     * 0 when absent, so the first call stores 1.
     */
    private fun setNameScreenValue(value: String) {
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
