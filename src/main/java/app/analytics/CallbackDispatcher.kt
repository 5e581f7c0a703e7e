/*
 * Routes callbacks from many unrelated interfaces through one class. The constructor's type code
 * picks the branch wherever a method serves several uses. onPaidEvent sends ad revenue to App and
 * Adjust and adds it to running totals in AppSession. The analytics sinks pass event names and
 * string maps on to the loggers. The task callbacks return fixed values. apply and convert turn
 * objects into bytes, a list, or an image data URI. The instance holds no state besides type. The
 * revenue totals live in the shared AppSession, so every instance adds to the same sums.
 */
package app.analytics

import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.sysafen.ezteditor.core.common.AiFeatureAnalytics
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import ads2.AppOpenAds
import ads2.HandleInterstitialAds
import app.analytics2.AnalyticsLogger
import session.AppSession
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.Base64
import java.util.Collections

/**
 * type picks the branch: apply uses 3 and 13, onPaidEvent 14 to 18, then(Task) 0 and then(result)
 * 11. Any other value takes each method's default path.
 */
class CallbackDispatcher(val type: Int
) : Continuation<Any?, Any?>, vf.a_2, kc.f_2, xe.e_2, SuccessContinuation<Any?, Any?>, com.google.android.datatransport.Transformer<Any?, Any?>, OnPaidEventListener,
    je.b0_2, gw.b_2, AiFeatureAnalytics.Sink, DocumentAnalytics.Sink, n5.o_2, OnFailureListener, kc.h_2 {

    override fun a(e: Exception) {
    }

    /**
     * For type 3 the argument must be a gg.e_2, for type 13 a nullable list of j3.q_2, and for any
     * other type a gf.o2_2. A mismatch throws ClassCastException.
     */
    override fun apply(p0: Any?): Any? {
        when (type) {
            3 -> {
                val msg = p0 as gg.e_2
                // The encoder writes the message into an in-memory buffer, and the buffer's bytes
                // become the result.
                val encoder = fg.p_2.a
                val stream = ByteArrayOutputStream()
                try {
                    encoder.z(msg, stream)
                } catch (e: IOException) {
                    // Writing to an in-memory stream does not fail
                }
                // The catch does not return early, so if encoding stops part way, the bytes
                // written so far are still returned.
                return stream.toByteArray()
            }
            // A null list gives null. Otherwise each element is replaced by its a() result,
            // keeping order and size.
            13 -> return (p0 as List<j3.q_2>?)?.map { it.a() }
        }
        // Default path: the string from hf.a_2.a.f is encoded as UTF-8 bytes.
        return hf.a_2.a.f(p0 as gf.o2_2).toByteArray(Charset.forName("UTF-8"))
    }

    override fun b(result: n5.g_2, list: List<*>) {
        val app = App.instance
    }

    @Throws(IOException::class)
    override fun convert(image: gw.a_2): Map<String, String> {
        val xwpfrun = image as m4.c_2
        val path = (xwpfrun.b as kw.i_2).c.a()
        // use closes the stream after reading, also when readBytes throws. That IOException then
        // propagates out of convert.
        val data = path.use {
            val BASE64_ENCODER = Base64.getEncoder()
            BASE64_ENCODER.encodeToString(it.readBytes())
        }
        return Collections.singletonMap(
            "src", "data:" + (xwpfrun.c as String) + ";base64," + data
        )
    }

    /**
     * The snapshot must be a df.x_2. The set it returns is paired with a single shared hg.c_2.
     */
    override fun create(snapshot: xe.c_2): Any {
        val set = (snapshot as df.x_2).f(xe.s_2.a(hg.a_2::class.java))
        // Double-checked locking on the class object. The unlocked read skips the lock once the
        // instance exists. The second read inside the lock stops two racing threads from each
        // creating one.
        val instance = hg.c_2.c ?: synchronized(hg.c_2::class.java) {
            hg.c_2.c ?: hg.c_2(0).also { hg.c_2.c = it }
        }
        return hg.b_2(set, instance)
    }

    override fun logEvent(eventName: String, params: Map<String, String>) {
        val app = App.instance
        val bundle = Bundle()
        // Every value goes in with putString, so the logger receives all parameters as strings. An
        // empty map logs the event with an empty bundle.
        for ((key, value) in params) {
            bundle.putString(key, value)
        }
        AnalyticsLogger.logEvent(bundle, eventName)
    }

    override fun onFailure(it: Exception) {
        it.printStackTrace()
    }

    /**
     * Every branch reports valueMicros to App.trackAdRevenue and converts micros to currency units
     * for Adjust. A null adValue fails at the !! before anything is recorded. The catch swallows
     * it, so no branch lets an exception escape.
     */
    override fun onPaidEvent(adValue: AdValue?) {
        when (type) {
            14 -> {
                try {
                    val value = adValue!!
                    App.trackAdRevenue(value.valueMicros, value.currencyCode)
                    val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
                    // Float division, so 1500000 micros becomes 1.5. Float keeps about seven
                    // significant digits, so large amounts round before being widened to Double.
                    adjustAdRevenue.setRevenue((value.valueMicros / 1E06f).toDouble(), value.currencyCode)
                    Adjust.trackAdRevenue(adjustAdRevenue)
                    val adminRev: Float = value.valueMicros / 1E06f
                    // The same amount is added to both the total and the internal revenue. The
                    // stored currency code is simply whatever the latest event carried.
                    val totalAmount: Float = AppSession.getInstance().getTotalRevenue() + adminRev
                    AppSession.getInstance().setTotalRevenue(totalAmount)
                    AppSession.getInstance().setCurrencyCode(value.currencyCode)
                    val internalRev: Float = AppSession.getInstance().getInternalRevenue() + adminRev
                    AppSession.getInstance().setInternalRevenue(internalRev)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            15 -> {
                try {
                    val value = adValue!!
                    App.trackAdRevenue(value.valueMicros, value.currencyCode)
                    val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
                    adjustAdRevenue.setRevenue((value.valueMicros / 1E06f).toDouble(), value.currencyCode)
                    Adjust.trackAdRevenue(adjustAdRevenue)
                    val adminRev: Float = value.valueMicros / 1E06f
                    val totalAmount: Float = AppSession.getInstance().getTotalRevenue() + adminRev
                    AppSession.getInstance().setTotalRevenue(totalAmount)
                    AppSession.getInstance().setCurrencyCode(value.currencyCode)
                    val internalRev: Float = AppSession.getInstance().getInternalRevenue() + adminRev
                    AppSession.getInstance().setInternalRevenue(internalRev)
                    // Type 15 also logs the interstitial's adapter class and unit id, with "_home"
                    // appended to the screen name. If the ad or its response info is null, the !!
                    // throws after the totals were already updated, so only this log is lost.
                    AnalyticsLogger.logAdRevenue(
                        "inter", HandleInterstitialAds.ad!!.getResponseInfo()!!.getMediationAdapterClassName(),
                        HandleInterstitialAds.ad!!.getAdUnitId(),
                        AppSession.getInstance().getScreenName() + "_home",
                        value.valueMicros / 1E06f
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Type 16 does the same work as type 14 and the default branch: report and add to the
            // totals, with no extra log.
            16 -> {
                try {
                    val value = adValue!!
                    App.trackAdRevenue(value.valueMicros, value.currencyCode)
                    val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
                    adjustAdRevenue.setRevenue((value.valueMicros / 1E06f).toDouble(), value.currencyCode)
                    Adjust.trackAdRevenue(adjustAdRevenue)
                    val adminRev: Float = value.valueMicros / 1E06f
                    val totalAmount: Float = AppSession.getInstance().getTotalRevenue() + adminRev
                    AppSession.getInstance().setTotalRevenue(totalAmount)
                    AppSession.getInstance().setCurrencyCode(value.currencyCode)
                    val internalRev: Float = AppSession.getInstance().getInternalRevenue() + adminRev
                    AppSession.getInstance().setInternalRevenue(internalRev)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            17 -> {
                try {
                    val value = adValue!!
                    // Type 17 reports to App and Adjust only, leaving the session totals
                    // unchanged. Its division is in Double, so 1500000 gives exactly 1.5.
                    App.trackAdRevenue((value.valueMicros * 1.0).toLong(), value.currencyCode)
                    val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
                    adjustAdRevenue.setRevenue(value.valueMicros / 1E06, value.currencyCode)
                    Adjust.trackAdRevenue(adjustAdRevenue)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            18 -> {
                try {
                    val value = adValue!!
                    App.trackAdRevenue(value.valueMicros, value.currencyCode)
                    val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
                    adjustAdRevenue.setRevenue((value.valueMicros / 1E06f).toDouble(), value.currencyCode)
                    Adjust.trackAdRevenue(adjustAdRevenue)
                    val adminRev: Float = value.valueMicros / 1E06f
                    val totalAmount: Float = AppSession.getInstance().getTotalRevenue() + adminRev
                    AppSession.getInstance().setTotalRevenue(totalAmount)
                    AppSession.getInstance().setCurrencyCode(value.currencyCode)
                    val internalRev: Float = AppSession.getInstance().getInternalRevenue() + adminRev
                    AppSession.getInstance().setInternalRevenue(internalRev)
                    // Type 18 logs the app-open ad's adapter and unit id with the plain screen
                    // name. A null appOpenAd or response info skips only this log, since the
                    // totals are already stored.
                    AnalyticsLogger.logAdRevenue(
                        "open_ads", AppOpenAds.appOpenAd!!.getResponseInfo()!!.getMediationAdapterClassName(),
                        AppOpenAds.appOpenAd!!.getAdUnitId(),
                        AppSession.getInstance().getScreenName(),
                        value.valueMicros / 1E06f
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
                // Any unlisted type reports and accumulates revenue like type 14.
                try {
                    val value = adValue!!
                    App.trackAdRevenue(value.valueMicros, value.currencyCode)
                    val adjustAdRevenue = AdjustAdRevenue("admob_sdk")
                    adjustAdRevenue.setRevenue((value.valueMicros / 1E06f).toDouble(), value.currencyCode)
                    Adjust.trackAdRevenue(adjustAdRevenue)
                    val adminRev: Float = value.valueMicros / 1E06f
                    val totalAmount: Float = AppSession.getInstance().getTotalRevenue() + adminRev
                    AppSession.getInstance().setTotalRevenue(totalAmount)
                    AppSession.getInstance().setCurrencyCode(value.currencyCode)
                    val internalRev: Float = AppSession.getInstance().getInternalRevenue() + adminRev
                    AppSession.getInstance().setInternalRevenue(internalRev)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The task is never read: type 0 yields 403 and every other type -1, both returned boxed.
     */
    override fun then(task: Task<Any?>): Any? {
        when (type) {
            0 -> {
                return 403
            }
        }
        return -1
    }

    /**
     * Forwards the event name unchanged to App.logEvent.
     */
    override fun trackingEvent(event: String) {
        App.logEvent(event)
    }

    /**
     * Only checks the result's type, and null passes either cast. It always returns an already
     * completed task holding null. Type 11 expects a jg.e_2; any other type expects a jg.f_2.
     */
    override fun then(result: Any?): Task<Any?> {
        when (type) {
            11 -> {
                result as jg.e_2?
                return Tasks.forResult(null)
            }
        }
        result as jg.f_2?
        return Tasks.forResult(null)
    }
}
