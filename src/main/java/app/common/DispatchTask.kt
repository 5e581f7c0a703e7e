/*
 * Stores three untyped arguments and an integer case id, and when run, picks one action by that
 * id, casts the arguments to the types that action expects and hands them to a single handler.
 * Nothing is shared between cases, so a creator must pair each id with arguments of matching
 * types, or the casts throw ClassCastException only when the task finally runs. Case 0 waits for a
 * worker's future, then unregisters the worker under a lock before telling listeners. Case 28
 * completes a TaskCompletionSource even if intent handling throws. The fallback case refills the
 * main activity's document list only while a job is active and the activity is usable.
 */
package app.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.a2_2
import androidx.fragment.app.d_2
import androidx.fragment.app.h2_2
import androidx.fragment.app.p_2
import androidx.fragment.app.v1_2
import services.IntentTaskService
import org.greenrobot.eventbus.EventBus
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.StartStopToken
import app.load.LoadCall
import app.support2.MultiRoleHandler
import app.support2.TaskHandler
import app.editor.ResultCallback
import androidx.work.WorkerParameters.RuntimeExtras
import androidx.work.Logger
import com.applovin.impl.c3_2
import com.applovin.impl.c5_2
import com.applovin.impl.d2_2
import com.applovin.impl.d5_2
import com.applovin.impl.e2_2
import com.applovin.impl.f1_2
import com.applovin.impl.f4_2
import com.applovin.impl.g1_2
import com.applovin.impl.k7_2
import com.applovin.impl.l8_2
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.impl.o8_2
import com.applovin.impl.p5_2
import com.applovin.impl.s4_2
import com.applovin.impl.sdk.utils.ImageViewUtils
import com.applovin.impl.t2_2
import com.applovin.impl.v0_2
import com.applovin.impl.w1_2
import com.applovin.impl.z0_2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinPostbackListener
import com.synedor.documentreader.wordoffice.MainActivity
import com.google.ads.mediation.mintegral.MintegralMediationAdapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.tasks.TaskCompletionSource
import com.vungle.ads.internal.protos.Sdk
import docs.scan.FileSystemReconcileResult
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import kotlinx.coroutines.Job

/**
 * Runs one of several deferred actions, chosen by [caseId], on the three stored arguments.
 */
class DispatchTask(
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?,
    @JvmField val arg3: Any?,
    @JvmField val caseId: Int
) : Runnable {

    /**
     * The adapter parameter is not kept: settings, context and callback become arg1 to arg3 and
     * the case is fixed at 2, so run later passes them to the adapter class's shared initializer
     * instead.
     */
    constructor(
        adapter: MintegralMediationAdapter?,
        settings: Map<*, *>?,
        context: Context?,
        callback: InitializationCompleteCallback?
    ) : this(settings, context, callback, 2)

    /**
     * Unchecked casts are needed for the generic arguments, such as the settings map and the ad
     * lists. Any id outside 0 to 28, negative ones included, falls to the else branch and is
     * treated as the document refresh.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (caseId) {
            0 -> {
                // Defaults to true, so if waiting is interrupted or the future fails, listeners
                // still get executed = true, and the log shows reschedule = true.
                var executed = true
                val blockMessage = arg1 as BlockMessage
                val futureHolder = arg2 as WorkerWrapper
                val task = arg3 as WorkerWrapper
                try {
                    // get blocks the running thread until the worker's future completes, so all
                    // the work below happens only after the worker has finished.
                    executed = futureHolder.future.get() as Boolean
                } catch (ignored: InterruptedException) {
                } catch (ignored: ExecutionException) {
                }
                // Drop the finished task if it is still the registered one, then notify listeners
                synchronized(blockMessage.lock) {
                    val item = task.workGenerationalId
                    val logId = item.workSpecId
                    // The identity check keeps a different wrapper that is now registered under
                    // the same id. Only the wrapper that finished here is removed.
                    val registered = blockMessage.findTask(logId)
                    if (registered === task) blockMessage.removeTask(logId)
                    Logger.get().debug(
                        BlockMessage.TAG,
                        BlockMessage::class.java.simpleName + " " + logId + " executed; reschedule = " + executed
                    )
                    // Listeners are called while blockMessage.lock is still held, so any listener
                    // that waits on another thread needing this lock would stall.
                    val listeners = blockMessage.listeners
                    for (listener in listeners) listener.onExecuted(item, executed)
                }
            }
            1 -> {
                val taskHandler = arg1 as TaskHandler
                // Only the primary role is used, and it must be the Processor (as for
                // TaskHandler.stopWork). The token and the runtime extras may be null.
                val blockMessage = taskHandler.primary as androidx.work.impl.Processor
                val runtimeExtras = arg3 as RuntimeExtras?
                val token = arg2 as StartStopToken?
                blockMessage.startWork(token!!, runtimeExtras)
            }
            2 -> {
                // The context is passed both on its own and inside the role-2 MultiRoleHandler
                // together with the completion callback. The settings map is cast to String keys
                // and values without checking its entries.
                MintegralMediationAdapter.c.init(
                    this.arg1 as Map<String, String>?,
                    this.arg2 as Context?,
                    MultiRoleHandler(
                        2,
                        this.arg2,
                        this.arg3 as InitializationCompleteCallback?
                    )
                )
            }
            3 -> {
                val container = arg1 as ViewGroup
                val view = arg2 as View?
                val operation = arg3 as d_2

                // Ending the transition releases the view the container had been holding for its
                // animation before the operation is handed on.
                container.endViewTransition(view)
                operation.c.a_5.c(operation)
            }
            4 -> {
                val inOperation = arg1 as h2_2
                val outOperation = arg2 as h2_2
                val transitionOperation = arg3 as p_2
                val inFragment = inOperation.c
                val outFragment = outOperation.c
                val transitionImpl: a2_2 = v1_2.a
                // The o flag decides the source: when it is set, the callback comes from the
                // second operation's fragment, otherwise from the first operation's fragment.
                val callback = if (transitionOperation.o) {
                    outFragment.getEnterTransitionCallback()
                } else {
                    inFragment.getEnterTransitionCallback()
                }
            }
            // Cases 5 to 27 all follow one pattern. Each casts its three arguments to nullable
            // types and forwards them, in order, to one static helper. A null argument passes the
            // cast and reaches the helper. An argument of the wrong type throws
            // ClassCastException.
            5 -> {
                val view = this.arg1 as com.applovin.impl.adview.a_2?
                val name = this.arg2 as String?
                val value = this.arg3 as String?
                com.applovin.impl.adview.a_2.o(view, name, value)
            }
            6 -> {
                val adapter = arg1 as e2_2?
                val backupAd = arg2 as d2_2?
                val bannerAdViewsList = arg3 as List<*>?
                e2_2.a(adapter, backupAd, bannerAdViewsList)
            }
            7 -> {
                val adapter = arg1 as f1_2?
                val requestParams = arg2 as List<*>?
                val requestedAd = arg3 as ResultCallback?
                f1_2.a(adapter, requestParams, requestedAd)
            }
            8 -> {
                val adapter = arg1 as f1_2?
                val listener = arg2 as g1_2?
                val requestedAd = arg3 as ResultCallback?
                f1_2.b(adapter, listener, requestedAd)
            }
            9 -> {
                val adapter = arg1 as f4_2?
                val foundAdParameterKey = arg2 as String?
                val foundAdDisplayTask = arg3 as Runnable?
                f4_2.d(adapter, foundAdParameterKey, foundAdDisplayTask)
            }
            10 -> {
                val adapter = arg1 as f4_2?
                val view = arg2 as View?
                val ads = arg3 as MutableList<com.applovin.impl.sdk.ad.b_2>?
                f4_2.f(adapter, view, ads)
            }
            11 -> {
                val sdk = this.arg1 as com.applovin.impl.sdk.k?
                val name = this.arg2 as String?
                val ad = this.arg3 as com.applovin.impl.sdk.ad.b_2?
                k7_2.b(sdk, name, ad)
            }
            12 -> {
                val adapter = arg1 as l8_2?
                val postbackRequest = arg2 as com.applovin.impl.sdk.network.e_2?
                val postbackListener = arg3 as AppLovinPostbackListener?
                l8_2.a(adapter, postbackRequest, postbackListener)
            }
            13 -> {
                val adapter = arg1 as MaxAdViewImpl?
                val adPosition = arg2 as com.applovin.impl.mediation.ads.a_2.a_3?
                val adview = arg3 as com.applovin.impl.i_2?
                MaxAdViewImpl.m(adapter, adPosition, adview)
            }
            14 -> {
                val adapter = arg1 as MaxFullscreenAdImpl.b_2?
                val adSize = arg2 as c3_2?
                val ad = arg3 as MaxAd?
                MaxFullscreenAdImpl.b_2.c(adapter, adSize, ad)
            }
            15 -> {
                val adapter = arg1 as MaxFullscreenAdImpl.b_2?
                val text = arg2 as String?
                val error = arg3 as MaxError?
                MaxFullscreenAdImpl.b_2.b(adapter, text, error)
            }
            16 -> {
                val webView = arg1 as WebView?
                val text = arg2 as String?
                val task = arg3 as s4_2?
                o8_2.b(webView, text, task)
            }
            17 -> {
                val adapter = arg1 as p5_2?
                val foundAd = arg2 as d5_2?
                val callback = arg3 as c5_2.a_2?
                p5_2.e(adapter, foundAd, callback)
            }
            18 -> {
                val adapter = arg1 as s4_2?
                val executor = arg2 as Executor?
                val listener = arg3 as s4_2.b_2?
                s4_2.e(adapter, executor, listener)
            }
            19 -> {
                val adapter = arg1 as com.applovin.impl.sdk.network.b_2?
                val request = arg2 as com.applovin.impl.sdk.network.d_2?
                val postbackListener = arg3 as AppLovinPostbackListener?
                com.applovin.impl.sdk.network.b_2.e(adapter, request, postbackListener)
            }
            20 -> {
                val sdk = this.arg1 as com.applovin.impl.sdk.k?
                val bitmap = this.arg2 as Bitmap?
                val callback = this.arg3 as ImageView?
                ImageViewUtils.f(sdk, bitmap, callback)
            }
            21 -> {
                val reviewListener = this.arg1 as MaxAdReviewListener?
                val s = this.arg2 as String?
                val adDisplayed = this.arg3 as MaxAd?
                t2_2.E(reviewListener, s, adDisplayed)
            }
            22 -> {
                val handler = arg1 as w1_2?
                val adapter = arg2 as com.applovin.impl.b_2?
                val requestedAd = arg3 as s4_2?
                w1_2.f(handler, adapter, requestedAd)
            }
            23 -> {
                val controller = arg1 as z0_2?
                val ad = arg2 as v0_2?
                val activity = arg3 as Activity?
                z0_2.b(controller, ad, activity)
            }
            24 -> {
                val adapter = this.arg1 as Sdk.SDKError.b_2?
                val message = this.arg2 as String?
                val listener = this.arg3 as com.vungle.ads.internal.util.k?
                com.vungle.ads.o_2.d(adapter, message, listener)
            }
            25 -> {
                val request = this.arg1 as com.vungle.ads.internal.downloader.j_2?
                val downloader = this.arg2 as com.vungle.ads.internal.downloader.h_2?
                val callback = this.arg3 as com.vungle.ads.internal.downloader.g_2?
                com.vungle.ads.internal.downloader.h_2.a(request, downloader, callback)
            }
            26 -> {
                val loader = arg1 as com.vungle.ads.internal.load.d_2?
                val call = arg2 as LoadCall?
                val response = arg3 as com.vungle.ads.internal.network.f_2?
                com.vungle.ads.internal.load.d_2.a.b(loader, call, response)
            }
            27 -> {
                val adapter = arg1 as com.vungle.ads.internal.ui.d_2?
                val webView = arg2 as WebView?
                val text = arg3 as String?
                com.vungle.ads.internal.ui.d_2.b(adapter, webView, text)
            }
            28 -> {
                val service = arg1 as IntentTaskService?
                val intent = arg2 as Intent?
                val completion = arg3 as TaskCompletionSource<Any?>?
                try {
                    // A null service throws inside the try, but the finally block still runs
                    // first, so the completion is resolved before the exception leaves run.
                    service!!.handleIntent(intent)
                } finally {
                    // Resolving with null signals completion only. A TaskCompletionSource accepts
                    // one result, so completing the same source twice throws
                    // IllegalStateException.
                    completion!!.setResult(null)
                }
            }
            else -> {
                // Any id not matched above lands here. Because of short-circuit evaluation, a null
                // or inactive job skips everything, and activity is only dereferenced, and so only
                // able to throw when null, once the job is active.
                val job = arg1 as Job?
                val activity = arg2 as MainActivity?
                val result = arg3 as FileSystemReconcileResult?

                if (
                    job != null &&
                    job.isActive &&
                    activity!!.resumed &&
                    !activity.isFinishing &&
                    !activity.isDestroyed
                ) {
                    // Copies the snapshot so that later changes to result do not alter documents.
                    // documents is the list the pager adapter shares, so it is refilled in place.
                    activity.documents.clear()
                    // A null result throws NullPointerException after documents has already been
                    // cleared, which leaves the list empty.
                    activity.documents.addAll(result!!.snapshot)
                    // Stops the pull-to-refresh spinner only once the new list is in place.
                    activity.binding.refreshLayout.isRefreshing = false
                    // Posted on the default EventBus after the list is refilled, so subscribers
                    // that react to FILES_REFRESHED see the new documents.
                    EventBus.getDefault().post(Intent("FILES_REFRESHED"))
                }
            }
        }
    }
}
