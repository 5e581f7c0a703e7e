/*
 * Bundles many unrelated single-purpose callbacks into one class, where the integer kind picks the
 * behaviour and the single captured target is what that behaviour acts on. Methods that several
 * behaviours reuse (onDismiss, handle, then, onResult, onComplete, onPaidEvent) branch on kind,
 * while the rest ignore kind and assume one fixed target type. Most branches cast target
 * unchecked, so the caller must pair each kind with a target of the matching type, or the call
 * fails with a ClassCastException. The ad-revenue branches share session preferences and report
 * each amount to several analytics sinks.
 */
package app.ads2

import app.common.CompletionForwarder
import app.analytics2.AnalyticsLogger
import app.jaldetro.engine.EzPdfEditorEngine
import app.jaldetro.engine.PageOperation
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver
import chrome.BottomInsetHelper
import chrome.DispatchingCallback
import chrome.DismissListener
import chrome.BottomSheetPanel
import chrome.SheetOverlay
import ads2.NativeAdBinder
import ads2.BannerAdTask
import ads2.InterstitialAds
import ads2.NativeAdHolder
import com.synedor.documentreader.wordoffice.common.App
import com.briteto.EbookViewActivity
import com.briteto.pdf.PdfCore
import com.briteto.pdf.edit.EzPdfEditorPage
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.sysafen.ezteditor.feature.convert.ConvertFragment
import com.sysafen.ezteditor.feature.convert.OfficeToPdfFragment
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.impl.h5_2
import configs.ConfigSnapshot
import diagnostics.EditorLog
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ScheduledFuture
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import java.util.function.Function
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.internal.asFactory
import org.ebookdroid.ui.viewer.ViewerActivityController
import providers.ProviderListener
import providers.ProviderCallback
import remoteconfig.RemoteConfigComponent
import app.editor.ResultCallback
import rollouts.RolloutsState
import services.BackupDatabaseService
import services.PendingRequest
import session.AppSession
import tasks.TaskFactory
import viewer.DocsScanListener
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.MutableLiveData

class MultiCallback : ProviderListener, Resolver<Any?>, DismissListener, OnApplyWindowInsetsListener, Function<Any?, Any?>, com.applovin.impl.sdk.c_2.b_2, ResultCallback, OnSuccessListener<Any?>, Continuation<Any?, Any?>, EventListener.Factory, DocsScanListener, OnPaidEventListener, OnCompleteListener<Any?>, NativeAd.OnNativeAdLoadedListener, SuccessContinuation<Any?, Any?>, PageOperation {

    // Selects which of the callback behaviours below this instance performs.
    @JvmField
    val kind: Int

    /**
     * The object the chosen behaviour acts on. Its expected type depends on kind, and it is fixed
     * at construction.
     */
    @JvmField
    val target: Any?

    // The second argument is accepted but not kept.
    constructor(kind: Int, ignored: Any?, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Gives the same result as the three-argument form, with the arguments in target-first order.
     * onNativeAdLoaded uses this form for kind 15.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Ignores the finished flag and always closes the viewer activity through its controller. The
     * target must be an EbookViewActivity whose controller is a ViewerActivityController.
     */
    override fun onScanFinished(finished: Boolean) {
        ((target as EbookViewActivity).controller as ViewerActivityController).closeActivityFinal(null)
    }

    override fun onDismiss(state: Int) {
        // Both branches forward the state unchanged with true as the second argument. They differ
        // only in which target type receives it.
        when (kind) {
            // Kind 3 drives a BottomSheetPanel; every other kind expects a SheetOverlay (kind 4,
            // the overlay that holds the dismissed sheet).
            3 -> {
                val controller = target as BottomSheetPanel
                controller.finish(state, true)
            }

            else -> {
                val sheet = target as SheetOverlay
                sheet.dismissInternal(state, true)
            }
        }
    }

    /**
     * Runs when a provided component becomes available. Kind 0 stores it in the proxy, and any
     * other kind registers target as a rollouts subscriber on the provided remote-config
     * component.
     */
    override fun handle(provider: ProviderCallback) {
        when (kind) {
            0 -> {
                val proxy = target as NativeComponentProxy
                // Level 3 is Log.DEBUG, so the message is written only when debug logging is
                // enabled for the tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
                }
                // provider.get() is cast to the same proxy type as target and set into the
                // target's availableComponent.
                proxy.availableComponent.set(provider.get() as NativeComponentProxy)
            }

            else -> {
                val subscriber = target as RolloutsSubscriber
                val rolloutsState: RolloutsState =
                    (provider.get() as RemoteConfigComponent).defaultConfig().rolloutsState
                // The subscriber joins the state's list first. The fetch of the active config then
                // notifies it through DispatchingCallback, which runs on the rollouts executor.
                rolloutsState.subscribers.add(subscriber)
                val task = rolloutsState.configStore.fetchActive()
                task.addOnSuccessListener(
                    rolloutsState.executor,
                    DispatchingCallback(rolloutsState, task, subscriber, 16)
                )
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
                }
            }
        }
    }

    /**
     * Forwards the argument unchanged, null included, with target as the first parameter.
     */
    override fun a(it: com.applovin.impl.sdk.c_2.a_2?) {
        com.applovin.impl.sdk.d_2.b(target as com.applovin.impl.sdk.d_2, it)
    }

    /**
     * kind is not consulted. Whatever inputUcs reports is returned as the outcome of the
     * operation.
     */
    override fun perform(page: EzPdfEditorPage): Boolean {
        // Types target's code points (an IntArray) at the caret, the page's one int-array edit.
        return page.inputUcs(target as IntArray)
    }

    /**
     * Both target and input are cast before forwarding, so a null or differently typed input fails
     * here rather than inside the helper.
     */
    override fun apply(input: Any?): Any? {
        return com.applovin.impl.sdk.ad.b_2.a(target as com.applovin.impl.sdk.ad.e_2, input as h5_2)
    }

    /**
     * Used as a task continuation. Kinds 17, 16 and 12 ignore the incoming task, while any other
     * kind decodes the task's Bundle result.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            17 -> {
                (target as Runnable).run()
                // Returns an already completed task with a null result, so the next step sees
                // completion only after the runnable has run.
                return Tasks.forResult<Any?>(null)
            }

            16 -> {
                // The task made by the factory becomes this step's result.
                return (target as TaskFactory).call() as Task<*>
            }

            12 -> {
                (target as CountDownLatch).countDown()
                return null
            }

            else -> {
                // With IOException as the argument, getResult rethrows a failure of that type
                // directly. A null Bundle is reported as SERVICE_NOT_AVAILABLE.
                val result = task.getResult(IOException::class.java) as Bundle? ?: throw IOException(
                    "SERVICE_NOT_AVAILABLE"
                )
                // Keys are checked in a fixed order. registration_id wins over unregistered, and
                // either one is returned before error is read, so a Bundle holding both
                // registration_id and error yields the registration id.
                val registrationId = result.getString("registration_id")
                if (registrationId != null) {
                    return registrationId
                }
                val unregistered = result.getString("unregistered")
                if (unregistered != null) {
                    return unregistered
                }
                val error = result.getString("error")
                // The RST value gets its own message, INSTANCE_ID_RESET. Any other non-null error
                // string becomes the exception message as it is.
                if ("RST" == error) {
                    throw IOException("INSTANCE_ID_RESET")
                }
                if (error != null) {
                    throw IOException(error)
                }
                // Reached only when none of the three keys is present. The new Throwable serves
                // only to put a stack trace in the log.
                Log.w("FirebaseMessaging", "Unexpected response: $result", Throwable())
                throw IOException("SERVICE_NOT_AVAILABLE")
            }
        }
    }

    /**
     * Ignores the incoming result and returns a completed task holding the captured
     * ConfigSnapshot.
     */
    override fun then(result: Any?): Task<Any?> {
        return Tasks.forResult<Any?>(target as ConfigSnapshot)
    }

    /**
     * When the Deferred's job finishes, CompletionForwarder receives the completer and the job.
     * The returned string is the future's debug label.
     */
    override fun attachCompleter(completer: Completer<Any?>): Any? {
        val job: Job = target as Deferred<*>
        job.invokeOnCompletion(CompletionForwarder(2, completer, job))
        return "Deferred.asListenableFuture"
    }

    /**
     * asFactory wraps this one EventListener, so every call gets the same listener instance.
     */
    override fun create(call: Call): EventListener {
        return (target as EventListener).asFactory().create(call)
    }

    /** Kind 29: opens a page for the engine's page cache; see [app.jaldetro.engine.PageOpener]. */
    fun openPage(pageIndex: Int): EzPdfEditorPage? =
        app.jaldetro.engine.PageOpener(target as EzPdfEditorEngine).openPage(pageIndex)

    /**
     * Kind 9 expects an ActivityResult for the convert fragment, and any other kind expects a
     * picked Uri for the office-to-PDF fragment. A null result fails the cast in either branch.
     */
    override fun onResult(result: Any?) {
        when (kind) {
            9 -> {
                val fragment = target as ConvertFragment
                val activityResult = result as ActivityResult
                ConvertFragment.onConvertResult(fragment, activityResult)
            }

            else -> {
                val fragment = target as OfficeToPdfFragment
                val uri = result as Uri
                OfficeToPdfFragment.onFilePicked(fragment, uri)
            }
        }
    }

    /**
     * Runs whatever the task's outcome. Kind 19 completes the backup intent, kind 20 resolves the
     * request with null, and other kinds cancel the scheduled future without interrupting it.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            19 -> {
                BackupDatabaseService.completeIntent(target as Intent)
            }

            // trySetResult leaves an already completed source unchanged instead of throwing.
            20 -> {
                ((target as PendingRequest).completion).trySetResult(null)
            }

            else -> {
                (target as ScheduledFuture<*>).cancel(false)
            }
        }
    }

    /**
     * Every kind divides micros by 1,000,000, so 2,500 micros becomes 0.0025. That amount is
     * logged, sent to Adjust, added to the stored total and accumulated revenue, and logged to
     * analytics with a format label.
     */
    override fun onPaidEvent(value: AdValue) {
        when (kind) {
            15 -> {
                val nativeAd = target as NativeAd
                // Any throwable from the reporting steps is caught and passed to createFailure, so
                // it does not propagate to the ad SDK.
                try {
                    val currency = value.currencyCode

                    App.logPaidRevenue(value.valueMicros, currency)
                    val revenue = AdjustAdRevenue("admob_sdk")
                    revenue.setRevenue(value.valueMicros / 1000000.0, currency)
                    Adjust.trackAdRevenue(revenue)

                    // The float amount for preferences and analytics is computed separately from
                    // the double sent to Adjust.
                    val rev: Float = value.valueMicros / 1000000f
                    val prefs = AppSession.appPrefs()
                    // Both stored sums grow by the same amount on each paid event, each through
                    // its own read and write.
                    prefs.setTotalRevenue(prefs.getTotalRevenue() + rev)
                    prefs.setAccumulatedRevenue(prefs.getAccumulatedRevenue() + rev)
                    prefs.setCurrency(currency)
                    // responseInfo may be null, in which case the adapter name is logged as null.
                    val responseInfo: ResponseInfo? = nativeAd.responseInfo
                    AnalyticsLogger.logAdRevenue(
                        "native",
                        responseInfo?.mediationAdapterClassName,
                        "ca-app-pub-0000000000000000/0000000000",
                        prefs.getUserId(),
                        rev
                    )
                } catch (ignored: Throwable) {
                    com.bumptech.glide.d_2.createFailure(ignored)
                }
            }

            22 -> {
                // The placement string is used only to suffix the user id, as userId_placement, in
                // the analytics call.
                val placement = target as String
                try {
                    val currency = value.currencyCode

                    App.logPaidRevenue(value.valueMicros, currency)
                    val revenue = AdjustAdRevenue("admob_sdk")
                    // Here the Adjust amount is computed in float first and then widened to
                    // double.
                    revenue.setRevenue((value.valueMicros / 1000000f).toDouble(), currency)
                    Adjust.trackAdRevenue(revenue)

                    val rev: Float = value.valueMicros / 1000000f
                    val total = AppSession.appPrefs().getTotalRevenue() + rev
                    AppSession.appPrefs().setTotalRevenue(total)
                    AppSession.appPrefs().setCurrency(currency)
                    val accumulated = AppSession.appPrefs().getAccumulatedRevenue() + rev
                    AppSession.appPrefs().setAccumulatedRevenue(accumulated)
                    // Adapter name and ad unit come from the shared
                    // InterstitialAds.ad, not from this listener's target.
                    AnalyticsLogger.logAdRevenue(
                        "inter",
                        InterstitialAds.ad.responseInfo.mediationAdapterClassName,
                        InterstitialAds.ad.adUnitId,
                        AppSession.appPrefs().getUserId().toString() + "_" + placement,
                        value.valueMicros / 1000000f
                    )
                } catch (e: Exception) {
                    // Only Exception is caught here, unlike the Throwable catches of the other
                    // kinds, and it is only printed.
                    e.printStackTrace()
                }
            }

            else -> {
                // The cast and the adView read happen before the try, so a wrong target fails
                // outside the catch.
                val bannerAdTask = target as BannerAdTask
                val adView: BaseAdView = bannerAdTask.adView
                val rev = value.valueMicros
                val currency: String = value.currencyCode
                try {
                    App.logPaidRevenue(rev, currency)
                    val revenue = AdjustAdRevenue("admob_sdk")
                    // rev is the raw micros value, and dividing it as a double by 1000000 gives
                    // the currency amount.
                    revenue.setRevenue(rev.toDouble() / 1000000.0f, currency)
                    Adjust.trackAdRevenue(revenue)

                    val rev2: Float = rev / 1000000f
                    val prefs = AppSession.appPrefs()
                    prefs.setTotalRevenue(prefs.getTotalRevenue() + rev2)
                    prefs.setAccumulatedRevenue(prefs.getAccumulatedRevenue() + rev2)
                    prefs.setCurrency(currency)
                    // The banner's responseInfo may be null, which gives a null adapter name. The
                    // ad unit id comes from the view.
                    AnalyticsLogger.logAdRevenue(
                        "banner",
                        adView.responseInfo?.mediationAdapterClassName,
                        adView.adUnitId,
                        prefs.getUserId(),
                        rev2
                    )
                } catch (ignored: Throwable) {
                    com.bumptech.glide.d_2.createFailure(ignored)
                }
            }
        }
    }

    /**
     * Does nothing while the helper is detached. With no active animation the second flag is true
     * and the fourth false, and during an animation the reverse. The insets are returned unchanged
     * either way.
     */
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val controller = target as BottomInsetHelper
        if (controller.attached) {
            val attached = controller.activeAnimation != null
            controller.applyInsets(insets, !attached, false, attached)
        }
        return insets
    }

    /**
     * A null holder still logs the event, attaches the revenue listener and posts null to the
     * cached live data. postValue hands delivery to the main thread, and a missing cache entry is
     * skipped.
     */
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val nativeAdHolder = target as NativeAdHolder?
        App.logEvent("load_native_success")
        // Revenue from this native ad is reported through kind 15 of this class.
        nativeAd.setOnPaidEventListener(MultiCallback(nativeAd, 15))
        if (nativeAdHolder != null) {
            nativeAdHolder.nativeAd = nativeAd
            // index is reset to 1 each time a native ad is stored.
            nativeAdHolder.index = 1
        }
        (NativeAdBinder.cache["ads_native_language"] as MutableLiveData<Any?>?)?.postValue(nativeAdHolder)
    }

    /**
     * Forwards the app set id info, possibly null, with target to the static helper.
     */
    override fun onSuccess(result: Any?) {
        com.vungle.ads.internal.platform.a_2.a(
            target as com.vungle.ads.internal.platform.a_2,
            result as AppSetIdInfo?
        )
    }
}
