/*
 * Sends app analytics events to Firebase Analytics and keeps per-day running tallies of ad
 * impression values and PDF-handle values in AppPreferences. Every event passes through logEvent,
 * which first reloads user properties from preferences and pushes them to Firebase, so each event
 * goes out with current values. An impression flows from logEventAdImpression into
 * updateValueCountAdImpression, which stores its value in the next numbered slot. It then reaches
 * logEventCoundAdImpression, which emits milestone events summing recent slots. logEventPdfHandle
 * takes the same route through the PDF-handle counterparts, and both tallies reset on their first
 * update of a new calendar day.
 */
package com.briteto.tracking

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.synedor.documentreader.wordoffice.common.App
import com.synedor.documentreader.wordoffice.pref.PreferencesManager
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import java.util.Calendar
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.random.Random

object TrackingManager {
    private const val TAG = "TrackingManager"
    @JvmField
    var adDurationAsScreen: MutableMap<String, Long> = mutableMapOf() //adDuration as a Screen

    //user properties
    var currentScreen = ""

    /**
     * These fields are read from preferences once, when the object is first initialised, and are
     * overwritten on every setUserProperties call. Between events they can therefore lag behind
     * what preferences hold.
     */
    var isIapUser = AppPreferences.getInstance().isIapUser
    var screenIndex = AppPreferences.getInstance().screenIndex

    var totalInterCount = AppPreferences.getInstance().totalInterCount

    var totalRewardCount = AppPreferences.getInstance().totalRewardCount

    var adLtv = AppPreferences.getInstance().adLtv //Revenue ADs for user

    var iapLtv = AppPreferences.getInstance().iapLtv //Revenue IAPs for user

    var iapMonthlyTotal = AppPreferences.getInstance().iapMonthlyCount //count Monthly IAP for user

    var iapYearlyTotal = AppPreferences.getInstance().iapYearlyCount

    var currency = AppPreferences.getInstance().currency
    /**
     * Object initialisation calls App.getMyApp() here, so the first touch of TrackingManager runs
     * that call.
     */
    var languageSelected = PreferencesManager.getString(App.getMyApp(), "pref_language")

    val AD_DURATION_KEY = "AD_DURATION_KEY"
    val PRE_SCREEN_KEY = "PRE_SCREEN_KEY"
    val PRE_SCREEN_DURATION_KEY = "PRE_SCREEN_DURATION_KEY"


    // Khởi tạo FirebaseAnalytics một lần
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Single sink for every event here. An exception from the property refresh, the lazy Firebase
     * lookup or logEvent itself is caught and printed, so such a failure drops that event without
     * reaching the caller.
     */
    fun logEvent(name: String, bundle: Bundle?) {
        try {
            setUserProperties()
            firebaseAnalytics.logEvent(name, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun logEventScreenGo(prevScreen: String, screenName: String, adDuration: Long, prevScreenDuration: Long) {
        // Both durations go in as Long values, in whatever unit the caller measured.
        val params = bundleOf(
            "prev_screen" to prevScreen,
            "screen_name" to screenName,
            "ad_duration" to adDuration,
            "prev_screen_duration" to prevScreenDuration
        )
        logEvent("screen_go", params)
    }

    @JvmStatic
    fun logEventScreenExit(prevScreen: String, prevScreenDuration: Long) {
        val params = bundleOf(
            "prev_screen" to prevScreen,
            "prev_screen_duration" to prevScreenDuration
        )
        logEvent("screen_exit", params)
    }

    @JvmStatic
    fun logEventScreenReopen(prevScreen: String) {
        // The prevScreen argument is sent under the screen_name key, not prev_screen.
        val params = bundleOf(
            "screen_name" to prevScreen
        )
        logEvent("screen_reopen", params)
    }

    @JvmStatic
    fun logEventAdImpression(adFormat: String, fullAdapterClassName: String?, adUnitId: String?, placement: String, value: Double) {
        // ad_platform is the same fixed label for every impression; only ad_network varies, by the
        // adapter that served the ad.
        val adplatform = "Admob"
        // Matches by exact string equality, so a value is recognised only if it equals a listed
        // string in full. Any other value, including null, gets the fallback label. The same table
        // appears in logEventAdClick, and both must be changed together so impression and click
        // events agree.
        val adNetwork = when (fullAdapterClassName) {
            "com.google.ads.mediation.facebook.FacebookAdapter", "com.google.ads.mediation.facebook.FacebookMediationAdapter" -> "facebook"
            "com.google.ads.mediation.applovin.ApplovinAdapter", "com.google.ads.mediation.applovin.AppLovinMediationAdapter" -> "applovin"
            "com.google.ads.mediation.mintegral.MintegralMediationAdapter", "com.mbridge.msdk" -> "mintegral"
            "com.google.ads.mediation.unity.UnityMediationAdapter", "com.google.ads.mediation.unity.UnityAdapter" -> "unity"
            "com.vungle.mediation.VungleInterstitialAdapter", "com.vungle.mediation.VungleAdapter" -> "vungle"
            "com.google.ads.mediation.inmobi.InMobiAdapter" -> "inmobi"
            "com.google.ads.mediation.fyber.FyberMediationAdapter" -> "fyber"
            "com.google.ads.mediation.ironsource.IronSourceAdapter", "com.google.ads.mediation.ironsource.IronSourceRewardedAdapter" -> "ironsource"
            "com.google.ads.mediation.pangle.PangleMediationAdapter", "com.pangle.ads" -> "pangle"
            "com.google.ads.mediation.adcolony.AdColonyMediationAdapter","com.jirbo.adcolony.AdColonyAdapter" -> "adcolony"
            else -> "admob"
        }

        // is_show is always 1. adUnitId may be null and is then stored in the bundle as null.
        val params = bundleOf(
            "ad_format" to adFormat,
            "ad_platform" to adplatform,
            "ad_network" to adNetwork,
            "ad_unit_id" to adUnitId,
            "is_show" to 1,
            "placement" to placement,
            "value" to value
        )

        logEvent("ad_impression_2", params)

        // isTrackingIAAByCount returns true unconditionally, so every impression also sends
        // ad_impression_3 and feeds its value into the daily impression tally.
        if (isTrackingIAAByCount()) {
            try {
                val params1 = bundleOf(
                    "ad_format" to adFormat,
                    "ad_platform" to adplatform,
                    "ad_network" to adNetwork,
                    "ad_unit_id" to adUnitId,
                    "is_show" to 1,
                    "placement" to placement,
                    "value" to value
                )
                logEvent("ad_impression_3", params1)
                // The Double value is narrowed to Float before being stored. An exception here is
                // caught locally, so the already-sent ad_impression_2 is unaffected.
                updateValueCountAdImpression(value.toFloat())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Gate for the counting block in logEventAdImpression; it returns true unconditionally.
     */
    fun isTrackingIAAByCount(): Boolean {
        return true
    }

    @JvmStatic
    fun logEventAdClick(adFormat: String, fullAdapterClassName: String?, adUnitId: String?, placement: String) {
        val adplatform = "Admob"
        // Same adapter-to-network table as in logEventAdImpression.
        val adNetwork = when (fullAdapterClassName) {
            "com.google.ads.mediation.facebook.FacebookAdapter", "com.google.ads.mediation.facebook.FacebookMediationAdapter" -> "facebook"
            "com.google.ads.mediation.applovin.ApplovinAdapter", "com.google.ads.mediation.applovin.AppLovinMediationAdapter" -> "applovin"
            "com.google.ads.mediation.mintegral.MintegralMediationAdapter", "com.mbridge.msdk" -> "mintegral"
            "com.google.ads.mediation.unity.UnityMediationAdapter", "com.google.ads.mediation.unity.UnityAdapter" -> "unity"
            "com.vungle.mediation.VungleInterstitialAdapter", "com.vungle.mediation.VungleAdapter" -> "vungle"
            "com.google.ads.mediation.inmobi.InMobiAdapter" -> "inmobi"
            "com.google.ads.mediation.fyber.FyberMediationAdapter" -> "fyber"
            "com.google.ads.mediation.ironsource.IronSourceAdapter", "com.google.ads.mediation.ironsource.IronSourceRewardedAdapter" -> "ironsource"
            "com.google.ads.mediation.pangle.PangleMediationAdapter", "com.pangle.ads" -> "pangle"
            "com.google.ads.mediation.adcolony.AdColonyMediationAdapter","com.jirbo.adcolony.AdColonyAdapter" -> "adcolony"
            else -> "admob"
        }

        // Click events carry no is_show or value parameters, unlike impressions.
        val params = bundleOf(
            "ad_format" to adFormat,
            "ad_platform" to adplatform,
            "ad_network" to adNetwork,
            "ad_unit_id" to adUnitId,
            "placement" to placement
        )

        logEvent("ad_click_2", params)
    }

    @JvmStatic
    fun logEventButtonClick(buttonName: String, screenName: String) {
        val params = bundleOf(
            "button_name" to buttonName,
            "screen_name" to screenName
        )
        logEvent("button_click", params)
    }


    @JvmStatic
    fun logEventElementShow(elementName: String, screenName: String) {
        val params = bundleOf(
            "element_name" to elementName,
            "screen_name" to screenName
        )
        logEvent("element_show", params)
    }




    @JvmStatic
    fun logEventIapShow(placement: String, iapType: String) {
        // pack_name is the same fixed string naming both trial packs on every call, whatever the
        // arguments.
        val params = bundleOf(
            "placement" to placement,
            "iap_type" to iapType,
            "pack_name" to "monthly_trial,yearly_trial"
        )
        logEvent("iap_show", params)
    }

    @JvmStatic
    fun logEventIapClick(placement: String, iapType: String, packName: String) {
        val params = bundleOf(
            "placement" to placement,
            "iap_type" to iapType,
            "pack_name" to packName
        )
        logEvent("iap_click", params)
    }

    @JvmStatic
    fun logEventIapTrial(placement: String, iapType: String, packName: String, price: String, currency: String) {
        // price is put as a String here but as a Long in logEventIapPurchase, so the parameter's
        // type differs between iap_trial and iap_purchase.
        val params = bundleOf(
            "placement" to placement,
            "iap_type" to iapType,
            "pack_name" to packName,
            "price" to price,
            "currency" to currency
        )
        logEvent("iap_trial", params)
    }

    @JvmStatic
    fun logEventToolPDFClick(evName: String, tool_name: String) {
        // The event name comes from the caller; the only parameter is tool_name.
        val params = bundleOf(
            "tool_name" to tool_name
        )
        logEvent(evName, params)
    }

    fun logEventIapPurchase(placement: String, iapType: String, packName: String, price: Long, currency: String) {
        val params = bundleOf(
            "placement" to placement,
            "iap_type" to iapType,
            "pack_name" to packName,
            "price" to price,
            "currency" to currency
        )
        logEvent("iap_purchase", params)
    }

    @JvmStatic
    fun logEventButtonClick(buttonName: String, screenName: String, fileSize: String) {
        // The fileSize argument is sent under the key details_file.
        val params = bundleOf(
            "button_name" to buttonName,
            "screen_name" to screenName,
            "details_file" to fileSize
        )
        logEvent("button_click", params)
    }

    @JvmStatic
    fun logEventFeatureSave(feature_name: String) {
        // Sends under feature_end with only feature_name, the same event name that
        // logEventFeatureEnd uses with more parameters.
        val params = bundleOf(
            "feature_name" to feature_name
        )
        logEvent("feature_end", params)
    }

    @JvmStatic
    fun logEventFeatureStart(feature_name: String, subfeature_name: String) {
        val params = bundleOf(
            "feature_name" to feature_name,
            "subfeature_name" to subfeature_name
        )
        logEvent("feature_start", params)
    }

    @JvmStatic
    fun logEventFeatureEnd(feature_name: String, subfeature_name: String, status: String) {
        val params = bundleOf(
            "feature_name" to feature_name,
            "subfeature_name" to subfeature_name,
            "status" to status
        )
        logEvent("feature_end", params)
    }

    @JvmStatic
    fun logEventCountPdfHandle(currency: String) {
        // For each i from 2 to min(count, 15) that divides today's PDF-handle count, logs
        // "<word>_pdf_handle" with the sum of the last i stored values. For example, count 6 gives
        // i=2 summing slots 5..6, i=3 summing 4..6, and i=6 summing 1..6. A count of 0 or 1 logs
        // nothing, and count 20 fires only two, four, five and ten.
        val totalPdfHandle = AppPreferences.getInstance().pdfHandleValueCount
        if (totalPdfHandle >= 2) {
            val targetMax = minOf(totalPdfHandle, 15) // Maximum target is 15
            for (i in 2..targetMax) {
                if (totalPdfHandle % i == 0) {
                    // Runs once per matching divisor, and logEvent then runs it again before
                    // sending.
                    setUserProperties()
                    // When i equals the count, the else range (count-i+1)..count is also 1..i, so
                    // both branches sum the same slots.
                    if (totalPdfHandle == i) {
                        val totalimpressionValue = (1..i).map { time ->
                            AppPreferences.getInstance().getPdfHandleValueByTime(time)
                        }.sum()

                        val eventName = "${numberToWord(i)}_pdf_handle"
                        val params = bundleOf(
                            "value" to totalimpressionValue.toDouble(),
                            "currency" to currency
                        )
                        logEvent(eventName, params)
                        // Diagnostic output only, at error level under the tag ad_impression_4.
                        Log.e("ad_impression_4", "Logging PdfHandle $i with value: $totalimpressionValue")
                    } else {
                        val totalimpressionValue = ((totalPdfHandle - i + 1)..totalPdfHandle).map { time ->
                            AppPreferences.getInstance().getPdfHandleValueByTime(time)
                        }.sum()

                        val eventName = "${numberToWord(i)}_pdf_handle"
                        val params = bundleOf(
                            "value" to totalimpressionValue.toDouble(),
                            "currency" to currency
                        )
                        logEvent(eventName, params)
                        Log.e("ad_impression_4", "Logging pdfHandle $i with value: $totalimpressionValue")
                    }
                }
            }
        }
    }

    @JvmStatic
    fun updateValueCountPdfHandle(adValue: Float) {
        // Appends adValue as the next numbered slot of today's PDF-handle series and then
        // re-evaluates the milestones. On a new day the count drops to 0 and old slots are zeroed
        // first, so the new value lands in slot 1.
        val lastdayLogTime = AppPreferences.getInstance().lastTimeLogPdfHandleValue
        val totalCount = AppPreferences.getInstance().pdfHandleValueCount

        // The comparison must use the stored time before it is overwritten below; reversing the
        // order would make every call look same-day.
        if (!isSameDay(lastdayLogTime, System.currentTimeMillis())) {
            Log.e("ad_impression_4", "Reset pdfHandle Count and Value by day")
            // Reset pdfHandle Value; LogTime
            AppPreferences.getInstance().pdfHandleValueCount = 0
            // With an old count of 0 the range 1..0 is empty and nothing is cleared.
            for (i in 1..totalCount) {
                AppPreferences.getInstance().setPdfHandleValueByTime(i, 0f)
            }
        }

        //--------------------- Update the pdfHandle ADvalue
        AppPreferences.getInstance().lastTimeLogPdfHandleValue = System.currentTimeMillis()
        AppPreferences.getInstance().pdfHandleValueCount = AppPreferences.getInstance().pdfHandleValueCount + 1

        val pdfHandleValueCount = AppPreferences.getInstance().pdfHandleValueCount

        Log.e("ad_impression_4", "At PdfHandle $pdfHandleValueCount : $adValue ")
        if (pdfHandleValueCount >= 1) {
            AppPreferences.getInstance().setPdfHandleValueByTime(pdfHandleValueCount, adValue)
        }

        // Milestones are evaluated right after each append, using the currency held in
        // preferences.
        logEventCountPdfHandle(AppPreferences.getInstance().currency)
    }

    @JvmStatic
    fun logEventPdfHandle() {
        // Reports the resettable ad LTV accumulated since the previous call and feeds it into the
        // PDF-handle tally. It then zeroes that LTV so the next call reports only newly added
        // revenue.
        val adLtv = AppPreferences.getInstance().resettableAdLtv
        val params = bundleOf(
            "value" to adLtv.toDouble(),
            "currency" to AppPreferences.getInstance().currency
        )
        logEvent("pdf_handle_bamboo", params)
        try {
            updateValueCountPdfHandle(adLtv)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The reset runs even if the tally update threw, because that exception is caught just
        // above.
        AppPreferences.getInstance().resettableAdLtv = 0.0f
    }

    @JvmStatic
    fun updateValueCountAdImpression(adValue: Float) {
        // Same daily-reset-then-append scheme as updateValueCountPdfHandle, but for impressions.
        // For example, a third impression today worth 0.02 sets the count to 3 and slot 3 to 0.02,
        // then logs three_ad_impression with slots 1..3 summed.
        val lastdayLogTime = AppPreferences.getInstance().lastTimeLogTimeImpression
        val totalCount = AppPreferences.getInstance().adImpressionCount

        // The stored time is compared before it is overwritten below, so the reset fires only on
        // the first impression of a new day.
        if (!isSameDay(lastdayLogTime, System.currentTimeMillis())) {
            // Reset ad impression count and values
            AppPreferences.getInstance().adImpressionCount = 0
            for (i in 1..totalCount) {
                AppPreferences.getInstance().setImpressionValueByTime(i, 0f)
            }
        }

        //--------------------- Update the ad impression value
        AppPreferences.getInstance().lastTimeLogTimeImpression = System.currentTimeMillis()
        AppPreferences.getInstance().adImpressionCount = AppPreferences.getInstance().adImpressionCount + 1

        val adImpressionCount = AppPreferences.getInstance().adImpressionCount

        if (adImpressionCount >= 1) {
            AppPreferences.getInstance().setImpressionValueByTime(adImpressionCount, adValue)
        }

        logEventCoundAdImpression(AppPreferences.getInstance().currency)
    }

    @JvmStatic
    fun logEventCoundAdImpression(currency: String) {
        // Same divisor scheme as logEventCountPdfHandle, over impression slots. For example, count
        // 12 fires two (slots 11..12), three (10..12), four (9..12), six (7..12) and twelve
        // (1..12).
        val totalAd = AppPreferences.getInstance().adImpressionCount

        if (totalAd >= 2) {
            val targetMax = minOf(totalAd, 15) // Maximum target is 15
            for (i in 2..targetMax) {
                if (totalAd % i == 0) {
                    setUserProperties()
                    if (totalAd == i) {
                        val totalimpressionValue = (1..i).map { time ->
                            AppPreferences.getInstance().getImpressionValueByTime(time)
                        }.sum()

                        val eventName = "${numberToWord(i)}_ad_impression"
                        val params = bundleOf(
                            "value" to totalimpressionValue.toDouble(),
                            "currency" to currency
                        )
                        logEvent(eventName, params)

                        // The six milestone also emits three scaled copies of its sum, ×2, ×2.5
                        // and ×3. For example, a sum of 0.10 gives 0.2, 0.25 and 0.3.
                        if (i == 6) {
                            val avgImpPerDay = (totalimpressionValue * 2)
                            logEvent("six_ad_impression_ltv", bundleOf("value" to avgImpPerDay.toDouble(), "currency" to currency))

                            val avgImpPerDay25 = (totalimpressionValue * 2.5)
                            logEvent("six_ad_impression_ltv_25", bundleOf("value" to avgImpPerDay25, "currency" to currency))

                            val avgImpPerDay30 = (totalimpressionValue * 3)
                            logEvent("six_ad_impression_ltv_30", bundleOf("value" to avgImpPerDay30.toDouble(), "currency" to currency))
                        }
                    } else {
                        val totalimpressionValue = ((totalAd - i + 1)..totalAd).map { time ->
                            AppPreferences.getInstance().getImpressionValueByTime(time)
                        }.sum()

                        val eventName = "${numberToWord(i)}_ad_impression"
                        val params = bundleOf(
                            "value" to totalimpressionValue.toDouble(),
                            "currency" to currency
                        )
                        logEvent(eventName, params)

                        // numberToWord(i) is "six" only when i is 6, so this is the same condition
                        // as in the branch above, applied to a trailing window.
                        if (numberToWord(i) == "six") {
                            val avgImpPerDay = (totalimpressionValue * 2)
                            logEvent("six_ad_impression_ltv", bundleOf("value" to avgImpPerDay.toDouble(), "currency" to currency))

                            val avgImpPerDay25 = (totalimpressionValue * 2.5)
                            logEvent("six_ad_impression_ltv_25", bundleOf("value" to avgImpPerDay25, "currency" to currency))

                            val avgImpPerDay30 = (totalimpressionValue * 3)
                            logEvent("six_ad_impression_ltv_30", bundleOf("value" to avgImpPerDay30.toDouble(), "currency" to currency))
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares calendar year and day-of-year in the device's default time zone, so days roll over
     * at local midnight. For example, 23:59 and 00:01 the next day give false.
     */
    fun isSameDay(timeStamp1: Long, timeStamp2: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = timeStamp1
        val calendar2 = Calendar.getInstance()
        calendar2.timeInMillis = timeStamp2
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
    }

    // Reloads the user properties from preferences and pushes them to Firebase Analytics
    fun setUserProperties() {
        // Refreshes the public fields as well as Firebase, so other readers see the values as of
        // the latest event.
        currentScreen = AppPreferences.getInstance().nameScreen
        isIapUser = AppPreferences.getInstance().isIapUser
        screenIndex = AppPreferences.getInstance().screenIndex
        totalInterCount = AppPreferences.getInstance().totalInterCount
        totalRewardCount = AppPreferences.getInstance().totalRewardCount
        adLtv = AppPreferences.getInstance().adLtv
        iapLtv = AppPreferences.getInstance().iapLtv
        iapMonthlyTotal = AppPreferences.getInstance().iapMonthlyCount
        iapYearlyTotal = AppPreferences.getInstance().iapYearlyCount
        currency = AppPreferences.getInstance().currency
        languageSelected = PreferencesManager.getString(App.getMyApp(), "pref_language")
        // Each value is sent as a string; numbers go through toString, so a Float LTV of 1.5 is
        // sent as "1.5".
        firebaseAnalytics.setUserProperty("current_screen", currentScreen)
        firebaseAnalytics.setUserProperty("is_iap_user_n", isIapUser.toString())
        firebaseAnalytics.setUserProperty("screen_index_n", screenIndex.toString())
        firebaseAnalytics.setUserProperty("total_inter_count_n", totalInterCount.toString())
        firebaseAnalytics.setUserProperty("total_reward_count_n", totalRewardCount.toString())
        firebaseAnalytics.setUserProperty("ad_ltv_n", adLtv.toString())
        firebaseAnalytics.setUserProperty("iap_ltv_n", iapLtv.toString())
        firebaseAnalytics.setUserProperty("iap_mo_premium_count_n", iapMonthlyTotal.toString())
        firebaseAnalytics.setUserProperty("iap_year_premium_count_n", iapYearlyTotal.toString())
        firebaseAnalytics.setUserProperty("currency", currency)
        // The ua_* values are read from preferences on each call rather than cached in fields.
        firebaseAnalytics.setUserProperty("ua_network", AppPreferences.getInstance().uaNetwork)
        firebaseAnalytics.setUserProperty("ua_campaign", AppPreferences.getInstance().uaCampaign)
        firebaseAnalytics.setUserProperty("ua_adgroup", AppPreferences.getInstance().uaAdgroup)
        firebaseAnalytics.setUserProperty("ua_creative", AppPreferences.getInstance().uaCreative)
        firebaseAnalytics.setUserProperty("ua_tracker_name", AppPreferences.getInstance().uaTrackerName)
        firebaseAnalytics.setUserProperty("ua_cost_type", AppPreferences.getInstance().uaCostType)
        firebaseAnalytics.setUserProperty("ua_amount_n", AppPreferences.getInstance().uaAmount.toString())
        firebaseAnalytics.setUserProperty("ua_currency", AppPreferences.getInstance().adjustCurrency)
    }

    /**
     * Callers here pass only 2..15, so their event names always use words; other inputs fall back
     * to decimal digits.
     */
    fun numberToWord(n: Int): String {
        return when (n) {
            0 -> "zero"
            1 -> "one"
            2 -> "two"
            3 -> "three"
            4 -> "four"
            5 -> "five"
            6 -> "six"
            7 -> "seven"
            8 -> "eight"
            9 -> "nine"
            10 -> "ten"
            11 -> "eleven"
            12 -> "twelve"
            13 -> "thirteen"
            14 -> "fourteen"
            15 -> "fifteen"
            else -> n.toString()
        }
    }

    fun randomFloat(): Float {
        // nextInt(1, 11) excludes the upper bound and yields 1..10, and dividing by 100f gives
        // 0.01..0.10 in steps of 0.01. For example, 7 gives 0.07.
        return Random.nextInt(1, 11) / 100.toFloat()
    }
}
