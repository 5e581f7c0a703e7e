/*
 * Sends analytics events and user properties to Firebase Analytics. Each event helper builds a
 * Bundle and passes it to logEvent, which first refreshes the cached preference fields, pushes
 * them as user properties, and then logs the event. Ad impression values and pdf-handle values are
 * also stored per day in numbered preference slots with a running counter. After each new value,
 * the code logs the sum of the latest slots for every count from 2 to 15 that divides the counter.
 * logPdfBambooValue feeds the pdf-handle path: it reports the accumulated pdfHandle preference and
 * then zeroes it.
 */
package app.analytics2

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import androidx.core.content.edit
import androidx.core.os.bundleOf
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.google.firebase.analytics.FirebaseAnalytics
import session.AppSession
import java.util.Calendar

/**
 * A process-wide singleton. Its init block and lazy analytics instance both read App.instance, so
 * App.instance must be set before this object is first touched.
 */
object AnalyticsLogger {
    @JvmField
    val eventMap = mutableMapOf<Any, Any>()

    /**
     * Created on the first getAnalytics call, not when the object loads. Every event and user
     * property in this object goes through this one instance.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(App.instance) }
    fun getAnalytics(): FirebaseAnalytics {
        return firebaseAnalytics
    }

    /**
     * Cached copies of preference values. logUserProperties rewrites them before every event, so
     * they only reflect storage as of the last logEvent call or the object's init.
     */
    var currentScreen = ""
    var premiumState = 0
    var screenIndex = 0
    var totalInterCount = 0
    var totalRewardCount = 0
    var adLtv = 0f
    var iapLtv = 0f
    var iapPremiumCount = 0
    var iapRemoveAdCount = 0
    var currency = ""

    /**
     * Loads the cached fields once when the object is first accessed, using the same keys and
     * sources as logUserProperties. Later refreshes happen only through logUserProperties.
     */
    init {
        val appPrefs = AppSession.appPrefs()
        val context = App.instance
        val pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
        val prefEditor: SharedPreferences.Editor = pref.edit()

        // This value comes from a separate preferences file named by the app_name string resource,
        // not from AppSession's prefs.
        premiumState = pref.getInt("Premium", 0)

        screenIndex = appPrefs.prefs.getInt("screenIndex", 0)
        totalInterCount = appPrefs.prefs.getInt("totalInterCount", 0)
        totalRewardCount = appPrefs.prefs.getInt("totalRewardCount", 0)
        adLtv = appPrefs.adLtv
        iapLtv = appPrefs.iapLtv
        iapPremiumCount = appPrefs.prefs.getInt("iapPremiumCount", 0)
        iapRemoveAdCount = appPrefs.prefs.getInt("iapRemoveAdCount", 0)
        currency = appPrefs.currency

        val langPrefSharedPref = context.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE)
        langPrefSharedPref.getString("pref_language", "")!!
    }

    /**
     * Compares calendar year and day-of-year in the default time zone, so 23:59 and 00:01 on the
     * next day count as different days. A timestamp of 0 falls in 1970, so it never matches a
     * current time; the daily counters below rely on this on their first run.
     */
    fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        val cal1 = Calendar.getInstance()
        cal1.timeInMillis = timestamp1
        val cal2 = Calendar.getInstance()
        cal2.timeInMillis = timestamp2
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    @JvmStatic
    fun logEvent(bundle: Bundle, key: String) {
        // Any exception from the property refresh or the logging call is printed and swallowed, so
        // callers never see a failure from logEvent.
        try {
            logUserProperties()
            getAnalytics().logEvent(key, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Logs an ad click under the event name ad_click_2. The placement is passed through unchanged.
     */
    @JvmStatic
    fun logAdClick(adFormat: String?, adapter: String?, adUnitId: String?, placement: String) {
        val adPlatform = "Admob"
        // Maps the mediation adapter class name to a short network label. A null or unlisted
        // adapter falls to the else label, so a new adapter class must be added here or it will be
        // reported under the default. The same table is repeated in logAdImpression, so both
        // copies must be kept in step.
        val adNetwork: String = when (adapter) {
            "com.google.ads.mediation.facebook.FacebookAdapter","com.google.ads.mediation.facebook.FacebookMediationAdapter" -> "facebook"
            "com.google.ads.mediation.ironsource.IronSourceAdapter","com.google.ads.mediation.ironsource.IronSourceRewardedAdapter" -> "ironsource"
            "com.google.ads.mediation.mintegral.MintegralMediationAdapter","com.mbridge.msdk" -> "mintegral"
            "com.google.ads.mediation.applovin.AppLovinMediationAdapter","com.google.ads.mediation.applovin.ApplovinAdapter" -> "applovin"
            "com.google.ads.mediation.adcolony.AdColonyMediationAdapter","com.jirbo.adcolony.AdColonyAdapter" -> "adcolony"
            "com.google.ads.mediation.fyber.FyberMediationAdapter" -> "fyber"
            "com.google.ads.mediation.pangle.PangleMediationAdapter","com.pangle.ads" -> "pangle"
            "com.google.ads.mediation.unity.UnityMediationAdapter","com.google.ads.mediation.unity.UnityAdapter" -> "unity"
            "com.vungle.mediation.VungleInterstitialAdapter","com.vungle.mediation.VungleAdapter" -> "vungle"
            "com.google.ads.mediation.inmobi.InMobiAdapter" -> "inmobi"
            else -> "admob"
        }
        val bundle =
            bundleOf(
                Pair("ad_format", adFormat),
                Pair("ad_platform", adPlatform),
                Pair("ad_network", adNetwork),
                Pair("ad_unit_id", adUnitId),
                Pair("placement", placement)
            )
        logEvent(bundle, "ad_click_2")
    }

    /**
     * Logs the impression twice, as ad_impression_2 and ad_impression_3, with identical bundles.
     * It then feeds the value into the daily multi-impression sums.
     */
    @JvmStatic
    fun logAdImpression(
        adFormat: String?,
        adapter: String?,
        adUnitId: String?,
        placement: String,
        valueMicros: Double
    ) {
        val adPlatform = "Admob"
        val isShow = 1
        val adNetwork: String = when (adapter) {
            "com.google.ads.mediation.facebook.FacebookAdapter","com.google.ads.mediation.facebook.FacebookMediationAdapter" -> "facebook"
            "com.google.ads.mediation.ironsource.IronSourceAdapter","com.google.ads.mediation.ironsource.IronSourceRewardedAdapter" -> "ironsource"
            "com.google.ads.mediation.mintegral.MintegralMediationAdapter","com.mbridge.msdk" -> "mintegral"
            "com.google.ads.mediation.applovin.AppLovinMediationAdapter","com.google.ads.mediation.applovin.ApplovinAdapter" -> "applovin"
            "com.google.ads.mediation.adcolony.AdColonyMediationAdapter","com.jirbo.adcolony.AdColonyAdapter" -> "adcolony"
            "com.google.ads.mediation.fyber.FyberMediationAdapter" -> "fyber"
            "com.google.ads.mediation.pangle.PangleMediationAdapter","com.pangle.ads" -> "pangle"
            "com.google.ads.mediation.unity.UnityMediationAdapter","com.google.ads.mediation.unity.UnityAdapter" -> "unity"
            "com.vungle.mediation.VungleInterstitialAdapter","com.vungle.mediation.VungleAdapter" -> "vungle"
            "com.google.ads.mediation.inmobi.InMobiAdapter" -> "inmobi"
            else -> "admob"
        }
        val bundle =
            bundleOf(
                Pair("ad_format", adFormat),
                Pair("ad_platform", adPlatform),
                Pair("ad_network", adNetwork),
                Pair("ad_unit_id", adUnitId),
                Pair("is_show", isShow),
                Pair("placement", placement),
                Pair<String, Double>("value", valueMicros)
            )
        // A failure here is swallowed inside logEvent, so the steps below still run.
        logEvent(bundle, "ad_impression_2")
        // logEvent already catches its own errors, so this catch only guards logAdImpressionValue
        // and its preference reads and writes.
        try {
            val bundle2 =
                bundleOf(
                    Pair("ad_format", adFormat),
                    Pair("ad_platform", adPlatform),
                    Pair("ad_network", adNetwork),
                    Pair("ad_unit_id", adUnitId),
                    Pair("is_show", isShow),
                    Pair("placement", placement),
                    Pair<String, Double>("value", valueMicros)
                )
            logEvent(bundle2, "ad_impression_3")
            // Narrows the Double back to Float before storing it in the numbered impression slots.
            logAdImpressionValue(valueMicros.toFloat())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The paid-event form the ad revenue listeners call: the value comes in dollars as a Float and
     * is reported exactly as [logAdImpression] reports it.
     */
    fun logAdRevenue(adFormat: String?, adapter: String?, adUnitId: String?, placement: String, value: Float) {
        // Widens the Float to Double for the event bundles. logAdImpression narrows it back to
        // Float for the slot storage.
        logAdImpression(adFormat, adapter, adUnitId, placement, value.toDouble())
    }

    /**
     * Either name may be null; bundleOf stores a null entry for that key rather than omitting it.
     */
    fun logButtonClick(buttonName: String?, screenName: String?) {
        val bundle = bundleOf(Pair("button_name", buttonName), Pair("screen_name", screenName))
        logEvent(bundle, "button_click")
    }

    /**
     * The iap_type is always "premium"; the package name comes from the caller.
     */
    @JvmStatic
    fun logIapClick(placement: String, packName: String?) {
        val iapType = "premium"
        val bundle = bundleOf(Pair("placement", placement), Pair("iap_type", iapType), Pair("pack_name", packName))
        logEvent(bundle, "iap_click")
    }

    fun logIapShow(placement: String?) {
        val iapType = "premium"
        // The package names reported for a paywall show are fixed, regardless of which packages
        // were actually displayed.
        val packtemp = "monthly_trial,yearly_trial"
        val bundle = bundleOf(Pair("placement", placement), Pair("iap_type", iapType), Pair("pack_name", packtemp))
        logEvent(bundle, "iap_show")
    }

    /**
     * Price and currency are passed as the caller's strings, with no parsing. Placement is always
     * sent blank.
     */
    fun logIapTrial(packName: String, price: String, currency: String) {
        val iapType = "premium"
        val placement = ""

        val bundle =
            bundleOf(
                Pair("placement", placement),
                Pair("iap_type", iapType),
                Pair("pack_name", packName),
                Pair("price", price),
                Pair("currency", currency)
            )
        logEvent(bundle, "iap_trial")
    }

    /**
     * Reports the accumulated pdfHandle value as a one-off event, then adds it to the daily
     * pdf-handle slots. Finally it zeroes the accumulator, so each call reports only what built up
     * since the previous call.
     */
    @JvmStatic
    fun logPdfBambooValue() {

        val currentPdfHandleValue = AppSession.appPrefs().pdfHandle
        val valueUSD: Double = currentPdfHandleValue.toDouble()
        val currency = AppSession.appPrefs().currency

        logEvent(
            bundleOf(Pair("value", valueUSD), Pair("currency", currency)),
            "pdf_handle_bamboo"
        )
        // This is caught separately so that the reset on the next step still happens even if slot
        // bookkeeping throws.
        try {
            logPdfHandleValue(currentPdfHandleValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Zeroing after reporting means that calling this twice in a row sends 0 the second time,
        // e.g. 0.4 then 0.0.
        AppSession.appPrefs().pdfHandle = 0.0f

    }

    /**
     * Both durations are stored as long values in the bundle. Units are whatever the caller
     * measured; nothing here converts them.
     */
    @JvmStatic
    fun logScreenGo(prevScreen: String?, screenName: String, adDuration: Long, prevScreenDuration: Long) {
        val bundle =
            bundleOf(
                Pair("prev_screen", prevScreen),
                Pair("screen_name", screenName),
                Pair("ad_duration", adDuration),
                Pair("prev_screen_duration", prevScreenDuration)
            )
        logEvent(bundle, "screen_go")
    }

    /**
     * Event names below are built from this result, e.g. 6 gives six_ad_impression. Changing a
     * word renames the event. Callers here never pass more than 15, so the digit fallback is not
     * reached by them.
     */
    fun intToWord(num: Int): String {
        return when (num) {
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
            else -> num.toString()
        }
    }

    /**
     * Runs before every event through logEvent and again for each divisor in the slot-sum loops.
     * It re-reads every cached field from preferences and sends each one as a string user
     * property.
     */
    fun logUserProperties() {
        val appPrefs = AppSession.appPrefs()
        currentScreen = appPrefs.nameScreen
        val context = App.instance
        // Reads the same separate preferences file as init, so premiumState stays in sync with
        // that file rather than with AppSession's prefs.
        val pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
        val prefEditor: SharedPreferences.Editor = pref.edit()

        premiumState = pref.getInt("Premium", 0)

        screenIndex = appPrefs.prefs.getInt("screenIndex", 0)
        totalInterCount = appPrefs.prefs.getInt("totalInterCount", 0)
        totalRewardCount = appPrefs.prefs.getInt("totalRewardCount", 0)
        adLtv = appPrefs.adLtv
        iapLtv = appPrefs.iapLtv
        iapPremiumCount = appPrefs.prefs.getInt("iapPremiumCount", 0)
        iapRemoveAdCount = appPrefs.prefs.getInt("iapRemoveAdCount", 0)
        currency = appPrefs.currency
        val langPrefSharedPref = context.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE)
        langPrefSharedPref.getString("pref_language", "")!!
        // Numbers are sent with toString, e.g. adLtv 0.5 becomes "0.5". Float fields keep their
        // decimal form even when whole, e.g. "0.0".
        getAnalytics().setUserProperty("current_screen", currentScreen)
        getAnalytics().setUserProperty("is_iap_user_n", premiumState.toString())
        getAnalytics().setUserProperty("screen_index_n", screenIndex.toString())
        getAnalytics().setUserProperty("total_inter_count_n", totalInterCount.toString())
        getAnalytics().setUserProperty("total_reward_count_n", totalRewardCount.toString())
        getAnalytics().setUserProperty("ad_ltv_n", adLtv.toString())
        getAnalytics().setUserProperty("iap_ltv_n", iapLtv.toString())
        getAnalytics().setUserProperty("iap_mo_premium_count_n", iapPremiumCount.toString())
        getAnalytics().setUserProperty("iap_year_premium_count_n", iapRemoveAdCount.toString())
        getAnalytics().setUserProperty("currency", currency)

        // These user-acquisition properties are read straight from AppSession on each call instead
        // of from cached fields.
        getAnalytics().setUserProperty("ua_network", AppSession.appPrefs().country)
        getAnalytics().setUserProperty("ua_campaign", AppSession.appPrefs().country)
        getAnalytics().setUserProperty("ua_adgroup", AppSession.appPrefs().promoCode)
        getAnalytics().setUserProperty("ua_creative", AppSession.appPrefs().campaign)
        getAnalytics().setUserProperty("ua_tracker_name", AppSession.appPrefs().source)
        getAnalytics().setUserProperty("ua_cost_type", AppSession.appPrefs().hostName)
        getAnalytics().setUserProperty("ua_amount_n", AppSession.appPrefs().rating.toString())
        getAnalytics().setUserProperty("ua_currency", AppSession.appPrefs().uaCurrency)
    }

    /**
     * Keeps a per-day counter and one stored value per impression slot, numbered from 1. When the
     * day changes, it resets the counter and zeroes the slots of the previous day before recording
     * the new value.
     */
    fun logAdImpressionValue(valueMicros: Float) {

        val appPrefs = AppSession.appPrefs()
        val lastLogDate = appPrefs.prefs.getLong("lastTimeLogTimeImpression",0)

        var adCount = appPrefs.prefs.getInt("adImpressionCount", 0)
        var currentTime = System.currentTimeMillis()
        // On the very first call, the stored date is 0, so this branch runs. The count is 0, so
        // the range 1..0 is empty and no slots are touched.
        if (!isSameDay(lastLogDate, currentTime)) {

            val editor = appPrefs.prefs.edit()
            editor.putInt("adImpressionCount", 0)
            editor.apply()

            // Only slots 1 to the previous count are zeroed. Slots above that are left as they
            // were; they are overwritten before they are read again.
            for (i in 1..adCount) {
                appPrefs.setAdImpression(i, 0f)
            }
        }

        // The day check for the next call compares against this write, so a value logged just
        // before midnight and one just after land in different days.
        currentTime = System.currentTimeMillis()
        val editor1 = appPrefs.prefs.edit()
        editor1.putLong("lastTimeLogTimeImpression", currentTime)
        editor1.apply()

        // 2) Sau đó tăng counter
        val prefs = appPrefs.prefs
        // apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
        // once. This read therefore sees the value just put, including the reset to 0 above.
        adCount = prefs.getInt("adImpressionCount", 0)
        adCount += 1
        val editor2 = prefs.edit()
        editor2.putInt("adImpressionCount", adCount)
        editor2.apply()

        // 2) Đọc lại số đếm mới
        val updatedAdCount = appPrefs.prefs.getInt("adImpressionCount", 0)

        // 3) Lưu giá trị tổng mới
        if (updatedAdCount >= 1) {
            // The new value goes into the slot matching its position in today's sequence. For
            // example, the third impression of the day is stored in slot 3.
            appPrefs.setAdImpression(updatedAdCount, valueMicros)
        }

        val currency = appPrefs.currency

        val maxCountToLog = 15
        adCount = appPrefs.prefs.getInt("adImpressionCount", 0)

        if (adCount >= 2){
            // For each i from 2 to min(count, 15) that divides today's count, it sums the i most
            // recent slots. For example, at count 6 it logs two_ (slots 5–6), three_ (slots 4–6)
            // and six_ (slots 1–6). At count 20 only i = 2, 4, 5 and 10 qualify, because i stops
            // at 15.
            for (i in 2..minOf(adCount, maxCountToLog)) {
                if ((adCount) % i == 0) {
                    logUserProperties()
                    var totalAdValue = 0f

                    if (adCount == i) {
                        // When i equals the count, the range 1..i covers the same slots that the
                        // general formula gives: count − i + 1 = 1.
                        totalAdValue = (1..i).map { appPrefs.getAdImpression(it) }.sum()
                    }else if (adCount>i) {
                        totalAdValue = ((adCount-i+1)..adCount).map { appPrefs.getAdImpression(it) }.sum()
                    }

                    //x-fold number
                    logEvent(
                        bundleOf(Pair("value", totalAdValue.toDouble()), Pair("currency", currency)),
                        "${intToWord(i)}_ad_impression"
                    )

                    // six 2 value
                    if (intToWord(i) == "six") {
                        // When i is 6, three more events report the six-slot sum scaled by 2, 2.5
                        // and 3. For example, a sum of 0.02 gives 0.04, 0.05 and 0.06.
                        val totalAdValue2 = totalAdValue * 2
                        logEvent(
                            bundleOf(Pair("value", totalAdValue2.toDouble()), Pair("currency", currency)),
                            "six_ad_impression_ltv"
                        )
                        val totalAdValue25 = totalAdValue * 2.5
                        logEvent(
                            bundleOf(Pair("value", totalAdValue25.toDouble()), Pair("currency", currency)),
                            "six_ad_impression_ltv_25"
                        )
                        val totalAdValue30 = totalAdValue * 3
                        logEvent(
                            bundleOf(Pair("value", totalAdValue30.toDouble()), Pair("currency", currency)),
                            "six_ad_impression_ltv_30"
                        )
                    }
                }
            }
        }
    }

    /**
     * Mirrors logAdImpressionValue for pdf-handle values. It uses its own date key, counter key
     * and slot accessors, so the two sequences reset and count independently of each other.
     */
    fun logPdfHandleValue(valueMicros: Float) {

        val appPrefs = AppSession.appPrefs()

        // Kiểm tra xem có reset cuối ngày chưa
        val lastLogDate = appPrefs.prefs.getLong("lastTimeLogPdfHandleValue", 0)
        var adCount     = appPrefs.prefs.getInt("pdfHandleValueCount", 0)



        val currentTime = System.currentTimeMillis()
        // A stored date of 0 also triggers this branch on the first call. The count is then 0, so
        // no slots are cleared.
        if (!isSameDay(lastLogDate, currentTime)) {
            Log.e("ad_impression_4", "Reset pdfHandle Count and Value by day")


            // The ktx edit block applies the change asynchronously by default. The in-memory value
            // is updated immediately, so the re-read below sees 0.
            appPrefs.prefs.edit {
                putInt("pdfHandleValueCount", 0)
            }


            // reset từng pdfHandleValue về 0
            for (i in 1..adCount) {
                appPrefs.setPdfHandle(i, 0f)
            }

        }


        // The date is written on every call, so the next call's same-day check is measured from
        // this moment.
        appPrefs.prefs.edit{
            putLong("lastTimeLogPdfHandleValue", System.currentTimeMillis())
        }

        adCount = appPrefs.prefs.getInt("pdfHandleValueCount",0)
        adCount += 1
        appPrefs.prefs.edit{putInt("pdfHandleValueCount", adCount)}




        // The value is stored in the slot matching its position in today's sequence, e.g. the
        // fifth call of the day fills slot 5.
        var updatedAdCount = appPrefs.prefs.getInt("pdfHandleValueCount", 0)
        Log.e("ad_impression_4", "At PdfHandle " + updatedAdCount + " : "+ valueMicros + " ")

        if (updatedAdCount >= 1) {
            appPrefs.setPdfHandle(updatedAdCount, valueMicros)
        }

        val currency = appPrefs.currency


        adCount = appPrefs.prefs.getInt("pdfHandleValueCount",0)

        val maxCountToLog = 15
        if (adCount >= 2){
            // The same divisor rule as the ad path applies. For example, count 4 logs
            // two_pdf_handle (slots 3–4) and four_pdf_handle (slots 1–4), each with the current
            // currency.
            for (i in 2..minOf(adCount, maxCountToLog)) {
                if ((adCount) % i == 0) {
                    logUserProperties()
                    var totalAdValue = 0f

                    if (adCount == i) {
                        totalAdValue = (1..i).map { appPrefs.getPdfHandle(it) }.sum()
                    }else if (adCount>i) {
                        totalAdValue = ((adCount-i+1)..adCount).map { appPrefs.getPdfHandle(it) }.sum()
                    }


                    //x-fold number
                    logEvent(
                        bundleOf(
                        Pair("value", totalAdValue.toDouble()),
                        Pair("currency", currency)
                        ), "${intToWord(i)}_pdf_handle"
                    )
                    // The two branch labels differ only in letter case; the i and the summed value
                    // are what identify the entry in the log.
                    Log.e("ad_impression_4", "Logging " + (if (adCount == i) "PdfHandle " else "pdfHandle ") + i + " with value: " + totalAdValue)
                }
            }
        }

    }
}
