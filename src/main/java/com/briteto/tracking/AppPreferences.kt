/*
 * Persists tracking counters, lifetime-value totals, screen navigation state and purchase data in
 * the private AppPreferences SharedPreferences file, one key per property. Each get reads the
 * stored value fresh, and each set writes through the androidx edit extension, which applies
 * asynchronously. Per-day values use keys built from TrackingManager.numberToWord and a suffix.
 * One shared instance comes from getInstance, and building it copies the Adjust attribution into
 * plain in-memory fields. Premium status lives in Prefs instead.
 */
package com.briteto.tracking

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.adjust.sdk.Adjust
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.common.Prefs

class AppPreferences(var context: Context) {
    private val mSharedPreferences: SharedPreferences =
        context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE)

    /**
     * These counters read 0 until first written, and each setter replaces the stored value, so an
     * increment is a read-modify-write done by the caller.
     */
    var pdfHandleValueCount: Int
        get() = mSharedPreferences.getInt("pdfHandleValueCount", 0)
        set(count) {
            mSharedPreferences.edit {
                putInt("pdfHandleValueCount", count)
            }
        }

    var adImpressionCount: Int
        get() = mSharedPreferences.getInt("adImpressionCount", 0)
        set(count) {
            mSharedPreferences.edit {
                putInt("adImpressionCount", count)
            }
        }

    /**
     * Stored under the iapPremiumCount key rather than a key matching the property name.
     */
    var iapMonthlyCount: Int
        get() = mSharedPreferences.getInt("iapPremiumCount", 0)
        set(count) {
            mSharedPreferences.edit {
                putInt("iapPremiumCount", count)
            }
        }

    /**
     * Stored under the iapRemoveAdCount key.
     */
    var iapYearlyCount: Int
        get() = mSharedPreferences.getInt("iapRemoveAdCount", 0)
        set(count) {
            mSharedPreferences.edit {
                putInt("iapRemoveAdCount", count)
            }
        }

    var totalInterCount: Int
        get() = mSharedPreferences.getInt("totalInterCount", 0)
        set(count) {
            mSharedPreferences.edit {
                putInt("totalInterCount", count)
            }
        }

    var totalRewardCount: Int
        get() = mSharedPreferences.getInt("totalRewardCount", 0)
        set(count) {
            mSharedPreferences.edit {
                putInt("totalRewardCount", count)
            }
        }

    var adLtv: Float
        get() = mSharedPreferences.getFloat("adLtv", 0f)
        set(count) {
            mSharedPreferences.edit {
                putFloat("adLtv", count)
            }
        }

    /**
     * Stored under the pdf_handle key; the per-day values use keys ending in _pdf_handle, so the
     * two never share a key.
     */
    var resettableAdLtv: Float
        get() = mSharedPreferences.getFloat("pdf_handle", 0f)
        set(count) {
            mSharedPreferences.edit {
                putFloat("pdf_handle", count)
            }
        }

    var iapLtv: Float
        get() = mSharedPreferences.getFloat("iapLtv", 0f)
        set(count) {
            mSharedPreferences.edit {
                putFloat("iapLtv", count)
            }
        }

    var lastTimeLogTimeImpression: Long
        get() = mSharedPreferences.getLong("lastTimeLogTimeImpression", 0)
        set(count) {
            mSharedPreferences.edit {
                putLong("lastTimeLogTimeImpression", count)
            }
        }

    var lastTimeLogPdfHandleValue: Long
        get() = mSharedPreferences.getLong("lastTimeLogPdfHandleValue", 0)
        set(count) {
            mSharedPreferences.edit {
                putLong("lastTimeLogPdfHandleValue", count)
            }
        }

    var nameScreen: String
        get() = mSharedPreferences.getString("nameScreen", "none") ?: "none"
        set(name) {
            // Besides saving the name, each assignment stamps lastTimeGoToScreen in memory and
            // bumps screenIndex, which commits through its own separate edit; for example, an
            // index of 3 becomes 4 before the name is written.
            mSharedPreferences.edit {
                lastTimeGoToScreen = System.currentTimeMillis()
                screenIndex = screenIndex + 1
                putString("nameScreen", name)
            }
        }
    var screenIndex: Int
        get() = mSharedPreferences.getInt("screenIndex", 0)
        set(count) {
            mSharedPreferences.edit {
                putInt("screenIndex", count)
            }
        }
    /**
     * Kept only in memory: -1 until nameScreen is first assigned on this instance.
     */
    var lastTimeGoToScreen: Long = -1
    /**
     * Attribution fields: the init block fills them once, and they are never written to
     * preferences.
     */
    var uaNetwork = ""
    var uaCampaign = ""
    var uaAdgroup = ""
    var uaCreative = ""
    var uaTrackerName = ""
    var uaCostType = ""
    var uaAmount = 0.0
    var adjustCurrency = ""
    /**
     * Reads -1 when no update time has been saved yet.
     */
    var lastTimeUpdateIAP: Long
        get() = mSharedPreferences.getLong("last_time_update_iap", -1)
        set(lastTimeUpdateIAP) {
            mSharedPreferences.edit { putLong("last_time_update_iap", lastTimeUpdateIAP) }
        }
    var currency: String
        get() = mSharedPreferences.getString("currency", "") ?: ""
        set(currency) {
            mSharedPreferences.edit {
                putString("currency", currency)
            }
        }
    var lastPurchaseToken: String
        get() = mSharedPreferences.getString("last_token", "") ?: ""
        set(token) {
            mSharedPreferences.edit {
                putString("last_token", token)
            }
        }
    /**
     * Reads premium from Prefs on every access, so the value is never kept in this preferences
     * file.
     */
    val isIapUser: Int
        get() = Prefs(App.getMyApp()).premium

    fun setIapUser(type: Int) {
        Prefs(App.getMyApp()).premium = type
    }

    /**
     * The key is TrackingManager.numberToWord(dayNo) followed by _ad_impression, so each day
     * number keeps its own value, and an unset day reads 0.
     */
    fun setImpressionValueByTime(dayNo: Int, value: Float) {
        mSharedPreferences.edit {
            putFloat(TrackingManager.numberToWord(dayNo) + "_ad_impression", value)
        }
    }

    fun getImpressionValueByTime(dayNo: Int): Float {
        return mSharedPreferences.getFloat(TrackingManager.numberToWord(dayNo) + "_ad_impression", 0f)
    }

    fun setPdfHandleValueByTime(dayNo: Int, value: Float) {
        mSharedPreferences.edit {
            putFloat(TrackingManager.numberToWord(dayNo) + "_pdf_handle", value)
        }
    }

    fun getPdfHandleValueByTime(dayNo: Int): Float {
        return mSharedPreferences.getFloat(TrackingManager.numberToWord(dayNo) + "_pdf_handle", 0f)
    }

    /**
     * Unlike the float values, an unset day defaults to true, so a day stays loggable until it is
     * marked false.
     */
    fun setAvailableToLog(dayNo: Int, status: Boolean) {
        mSharedPreferences.edit {
            putBoolean(TrackingManager.numberToWord(dayNo) + "_isAvailableToLog", status)
        }
    }

    fun isAvailableToLog(dayNo: Int): Boolean {
        return mSharedPreferences.getBoolean(TrackingManager.numberToWord(dayNo) + "_isAvailableToLog", true)
    }

    companion object {
        private var instance: AppPreferences? = null

        /**
         * Created on the first call with App.getMyApp() as context and reused after that, so all
         * callers share one attribution snapshot and one in-memory screen time.
         */
        @JvmStatic
        fun getInstance(): AppPreferences {
            if (instance == null) {
                instance = AppPreferences(App.getMyApp())
            }
            return instance!!
        }
    }

    /**
     * Runs after the field initializers above and overwrites their defaults; a null attribution
     * leaves empty strings and 0.0.
     */
    init {
        uaNetwork = Adjust.getAttribution()?.network ?: ""
        uaCampaign = Adjust.getAttribution()?.campaign ?: ""
        uaAdgroup = Adjust.getAttribution()?.adgroup ?: ""
        uaCreative = Adjust.getAttribution()?.creative ?: ""
        uaTrackerName = Adjust.getAttribution()?.trackerName ?: ""
        uaCostType = Adjust.getAttribution()?.costType ?: ""
        uaAmount = Adjust.getAttribution()?.costAmount ?: 0.0
        adjustCurrency = Adjust.getAttribution()?.costCurrency ?: ""
    }

}
