/*
 * Runs one deferred action per instance: the constructor stores an integer kind and two untyped
 * slots, and run() casts target and argument to the types that kind expects, then acts on them.
 * The branches notify execution listeners under a lock, chain a serial executor, stop work, pass
 * pairs to static helpers of ad SDK classes, complete a task source from a Callable, and push
 * constraint states to listeners. Any kind without its own branch, including 10, 11, 15 and 16,
 * reaches the else branch, which fills in the premium screen's prices. A kind paired with the
 * wrong objects fails with ClassCastException only when run executes, not at construction.
 */
package app.common

import android.graphics.Bitmap
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.work.impl.model.WorkGenerationalId
import app.support2.TaskHandler
import app.util3.BillingOffer
import app.util3.BillingPricing
import app.util3.BillingProduct
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.impl.n2_2
import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl
import com.applovin.mediation.adapters.AppLovinAdapterAdViewListener
import com.applovin.sdk.AppLovinAd
import com.synedor.documentreader.wordoffice.PremiumActivity
import com.synedor.documentreader.wordoffice.R
import com.google.android.gms.tasks.TaskCompletionSource
import com.mbridge.msdk.config.component.wei.WeiCpt

/** Runs one of several deferred actions, chosen by [kind], on [target] with [argument]. */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {
    /**
     * Reads nothing but the three fields, so whoever posts the runnable must pair each kind with
     * matching target and argument types.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val block = target as app.common.BlockMessage
                // The argument is cast as nullable but dereferenced with !! below, so a null
                // argument throws only when the listener list is non-empty; an empty list never
                // touches it.
                val state = argument as WorkGenerationalId?
                synchronized(block.lock) {
                    @Suppress("UNCHECKED_CAST")
                    val list = block.listeners
                    // Iterating while holding block.lock means code that also synchronizes on that
                    // lock cannot change the list during the loop.
                    for (listener in list) {
                        // Every listener gets the same state object and the same false flag.
                        listener.onExecuted(state!!, false)
                    }
                }
            }
            1 -> {
                val command = target as Runnable
                val owner = argument as androidx.room.SerialTransactionExecutor
                // The finally block makes owner.scheduleNext() run even when command throws. The
                // exception still propagates afterwards.
                try {
                    command.run()
                } finally {
                    owner.scheduleNext()
                }
            }
            2 -> {
                // The handler is read through the HandlerRef at run time and must be a
                // TaskHandler, or the cast throws.
                val listener = (target as dispatch.HandlerRef).handler as TaskHandler
                listener.stopWork(argument as androidx.work.impl.StartStopToken, 3)
            }
            3 -> {
                // From here through kind 22, each branch only unpacks the pair and hands both
                // values, as nullable types, to a static helper; how null is treated is up to that
                // helper.
                AppLovinFullscreenActivity.c(target as AppLovinFullscreenActivity?, argument as Long?)
            }
            4 -> {
                AppLovinFullscreenActivity.a(target as AppLovinFullscreenActivity?, argument as n2_2?)
            }
            5 -> {
                com.applovin.impl.adview.a_2.a(target as com.applovin.impl.adview.a_2?, argument as MotionEvent?)
            }
            6 -> {
                com.applovin.impl.adview.a_2.t(target as com.applovin.impl.adview.a_2?, argument as WebView?)
            }
            7 -> {
                com.applovin.impl.adview.a_2.p(target as com.applovin.impl.adview.a_2?, argument as AppLovinAd?)
            }
            8 -> {
                com.applovin.impl.sdk.nativeAd.b_2.e(
                    target as com.applovin.impl.sdk.nativeAd.b_2?,
                    argument as AppLovinNativeAdImpl?
                )
            }
            9 -> {
                AppLovinAdapterAdViewListener.a(
                    target as AppLovinAdapterAdViewListener?,
                    argument as AppLovinAd?
                )
            }
            // No branch exists for kinds 10 or 11, so they go to the else branch and fail there
            // unless target is a PremiumActivity.
            12 -> {
                WeiCpt.g(target as WeiCpt?, argument as com.mbridge.msdk.config.component.wei.model.a_2?)
            }
            13 -> {
                com.mbridge.msdk.config.dynamic.utils.image.b_2.b(
                    target as Array<Bitmap>?,
                    argument as ImageView?
                )
            }
            14 -> {
                com.mbridge.msdk.config.dynamic.utils.image.b_2.i(
                    target as ImageView?,
                    argument as com.mbridge.msdk.video.dynview.shape.a_2?
                )
            }
            // Kinds 15 and 16 also have no branch and go to the else branch.
            17 -> {
                com.vungle.ads.internal.p_2.a(
                    target as com.vungle.ads.x_2?,
                    argument as events.AdEvent?
                )
            }
            18 -> {
                com.vungle.ads.internal.load.c_2.b.b(
                    target as com.vungle.ads.internal.load.c_2?,
                    argument as ads.identity.IdentityInfo?
                )
            }
            19 -> {
                com.vungle.ads.internal.load.d_2.a.a(
                    target as com.vungle.ads.internal.load.d_2?,
                    argument as Throwable?
                )
            }
            20 -> {
                com.vungle.ads.internal.platform.a_2.b(
                    target as com.vungle.ads.internal.platform.a_2?,
                    argument as app.pool.ResultCallback?
                )
            }
            21 -> {
                com.vungle.ads.internal.ui.d_2.k(target as com.vungle.ads.internal.ui.d_2?, argument as String?)
            }
            22 -> {
                // Unlike the kinds around it, target here is a String passed straight through
                // rather than an object to act on.
                com.vungle.ads.internal.util.h_2.a(target as String?, argument as Function1<Any?, Any?>?)
            }
            // Stores false under the key carried in argument.
            23 -> {
                (target as prefs.PreferenceWriter).put(argument as String?, false)
            }
            24 -> {
                // Posted by ActivityInitializer off the main thread (API 33+). As ComponentActivity
                // does for its own dispatcher: once the activity is created, the back dispatcher
                // hands back events to the platform's OnBackInvokedDispatcher.
                val activity = target as androidx.activity.ComponentActivity
                val dispatcher = argument as androidx.activity.OnBackPressedDispatcher
                // Adding the observer after the activity is already created still delivers
                // ON_CREATE, because LifecycleRegistry replays events up to the current state for
                // a new observer.
                activity.lifecycle.addObserver(androidx.lifecycle.LifecycleEventObserver { _, event ->
                    if (event == androidx.lifecycle.Lifecycle.Event.ON_CREATE) {
                        dispatcher.setOnBackInvokedDispatcher(activity.onBackInvokedDispatcher)
                    }
                })
            }
            25 -> {
                com.mbridge.msdk.config.component.pipeline.a_2.c(
                    target as com.mbridge.msdk.config.component.pipeline.a_2?,
                    argument as com.mbridge.msdk.config.component.base.b_2?
                )
            }
            26 -> {
                // The store supplies both the handler and the key; the key is cast to String? and
                // the list is passed on unchanged, null included.
                val store = target as records.AnnotationStore
                @Suppress("UNCHECKED_CAST")
                val annotations = argument as List<Any?>?
                (store.handler as handlers.AnnotationHandler).handle(store.key as String?, annotations)
            }
            27 -> {
                val task = target as java.util.concurrent.Callable<*>
                @Suppress("UNCHECKED_CAST")
                val completionSource = argument as TaskCompletionSource<Any?>
                // Whatever call returns, null included, completes the source. Only Exception is
                // caught, so an Error thrown by call leaves the source incomplete and propagates.
                try {
                    val result = task.call()
                    completionSource.setResult(result)
                } catch (e: Exception) {
                    // A checked exception thrown by call also lands here, because Callable.call
                    // may throw one.
                    completionSource.setException(e)
                }
            }
            28 -> {
                // The list cast is unchecked, so an element of the wrong type fails only when the
                // loop reads it.
                val list = target
                @Suppress("UNCHECKED_CAST")
                val update = argument as androidx.work.impl.constraints.trackers.ConstraintTracker<Any?>
                // Sends each listener whether its constraint currently blocks, with the reason if so.
                @Suppress("UNCHECKED_CAST")
                for (entry in list as List<constraints.ConstraintListener>) {
                    // state is read again for each entry rather than once before the loop.
                    val `val` = update.state
                    val state = entry.constraint
                    // For example, if isConstrained returns true, the listener receives
                    // ConstraintsNotMet carrying the constraint's reason; if false, it receives
                    // ConstraintsMet.
                    val visibility = if (state.isConstrained(`val`)) androidx.work.impl.constraints.ConstraintsState.ConstraintsNotMet(state.reason) else androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
                    // trySend does not suspend; if the channel is full or closed, the failed
                    // result is ignored and that listener misses this state.
                    entry.scope.channel.trySend(visibility)
                }
            }
            else -> {
                // Each product from the billing update becomes a formatted price, which is shown
                // in the yearly or monthly views depending on its product id.
                val activity = target as PremiumActivity
                @Suppress("UNCHECKED_CAST")
                val products = argument as MutableList<BillingProduct>
                var price: String
                val displayCode = PremiumActivity.DEFAULT_CODE

                try {
                    for (product in products) {
                        Log.e("xxx", "onPricesUpdated: $product")
                        val productId = product.productId
                        // Resetting for each product means a product whose offers all cost 0 shows
                        // an empty price, not the previous product's price.
                        price = ""
                        @Suppress("UNCHECKED_CAST")
                        val offers = product.offers as java.util.ArrayList<BillingOffer>
                        for (offer in offers) {
                            Log.e("xxx", "onPricesUpdated: $offer")

                            // Lấy giá của offer đầu tiên có số tiền > 0
                            val amount = (offer.pricingPhases.phases[0] as BillingPricing).priceAmount
                            // Only phases[0] of each offer is checked: with offers whose first
                            // phases cost 0 and then 4.99, the first is skipped and the second's
                            // formatted price is used. An empty phase list throws, and the outer
                            // catch then drops all remaining products.
                            if (amount > 0) {
                                price = (offer.pricingPhases.phases[0] as BillingPricing).formattedPrice
                                break
                            }
                        }


                        // This inner try wraps only the view updates, so a failure while showing
                        // one product is logged and the loop goes on to the next.
                        try {
                            when {
                                // Ids are matched ignoring case; a product with any other id
                                // changes no view.
                                productId.equals("yearly_trial", ignoreCase = true) -> {
                                    activity.yearlyLayout.visibility = View.VISIBLE
                                    activity.yearlyCardWrapper.visibility = View.VISIBLE
                                    activity.upgradeLayout.visibility = View.VISIBLE
                                    // The price is passed as the format argument of the string
                                    // resource, so an empty price still fills that resource.
                                    activity.yearPrice.text =
                                        activity.getString(R.string.trial_then_year, price)
                                    activity.monthProgress.visibility = View.GONE
                                }
                                productId.equals("monthly_trial", ignoreCase = true) -> {
                                    activity.monthlyLayout.visibility = View.VISIBLE
                                    activity.monthPrice.text =
                                        activity.getString(R.string.trial_then_month, price)
                                    activity.yearProgress.visibility = View.GONE
                                    activity.upgradeProgress.visibility = View.GONE
                                    // newPrice gets the same text as monthPrice.
                                    activity.newPrice.text =
                                        activity.getString(R.string.trial_then_month, price)
                                }
                            }
                        } catch (e: Exception) {
                            Log.e("xxx", "showProducts: ${e.message}" )
                            e.printStackTrace()
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
