/*
 * Routes one callback value to one of nine handlers picked by kind, with target and argument fixed
 * when the dispatcher is built and cast to the types each branch expects. Kinds 0 to 3 pass the
 * value on to font download, Office-to-PDF slide or sheet selection, and slide notes handling.
 * Kind 4 posts a file-system reconcile result to the UI thread only when it changed. Kinds 5 to 7
 * cancel a handler task, hand a deferred's outcome to a future, and abort a cache editor. Any
 * other kind replays subscription events for one purchase token in time order, updating counts and
 * a running value in the app settings and saving the newest handled time.
 */
package com.sysafen.ezteditor

import app.common.DispatchTask
import kotlin.jvm.functions.Function1
import com.synedor.documentreader.wordoffice.MainActivity
import com.briteto.tracking.model.Data
import com.briteto.tracking.model.IAPSubs
import com.sysafen.ezteditor.core.engine.GoogleFontState
import com.sysafen.ezteditor.feature.convert.OfficeSheetChoice
import com.sysafen.ezteditor.feature.convert.OfficeSlideChoice
import com.sysafen.ezteditor.feature.convert.OfficeToPdfFragment
import com.sysafen.ezteditor.feature.convert.OfficeToPdfViewModel
import androidx.lifecycle.ViewModelProvider
import com.sysafen.ezteditor.feature.slides.SlUiEvent
import com.sysafen.ezteditor.feature.slides.SlidesFragment
import docs.scan.FileSystemReconcileResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import android.os.Handler
import fontassist.FontDownloadCallback
import okhttp3.internal.cache.DiskLruCache
import session.AppSession
import java.io.IOException
import java.util.concurrent.CompletableFuture

class ActionDispatcher(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : Function1<Any?, Any?> {

    /**
     * A kind paired with the wrong target or argument types fails with ClassCastException at the
     * casts; the result is whatever the chosen handler returns, or Unit.
     */
    override fun invoke(value: Any?): Any {
        return when (kind) {
            0 -> OfficePdfFontAssistProvider.handleFontDownloadState(
                target as String,
                argument as FontDownloadCallback,
                value as GoogleFontState
            )
            // The view model comes from the fragment's own store, so the selection reaches the
            // instance the fragment already holds; the choice's index and the checked flag go on
            // unchanged.
            1 -> {
                ViewModelProvider(target as OfficeToPdfFragment)[OfficeToPdfViewModel::class.java]
                    .setSlideSelected((argument as OfficeSlideChoice).index, value as Boolean)
            }
            // Same path as kind 1, but for a sheet choice and the sheet selection setter.
            2 -> {
                ViewModelProvider(target as OfficeToPdfFragment)[OfficeToPdfViewModel::class.java]
                    .setSheetSelected((argument as OfficeSheetChoice).index, value as Boolean)
            }
            3 -> SlidesFragment.onNotesResult(
                target as SlidesFragment,
                argument as SlUiEvent.OpenNotes,
                value as String
            )
            4 -> {
                val activity = target as MainActivity
                val activityJob = argument as Job
                val reconcileResult = value as FileSystemReconcileResult
                // An unchanged result ends here, so no task is queued on the UI thread.
                if (!reconcileResult.changed) {
                    return Unit
                }
                // The task carries the job, the activity and the result, so it can act on them
                // once it runs on the main thread.
                activity.runOnUiThread(
                    DispatchTask(
                        activityJob,
                        activity,
                        reconcileResult,
                        29
                    )
                )
            }
            // A cancelled delayed resume takes its pending task off the handler.
            5 -> (target as Handler).removeCallbacks(argument as Runnable)
            // The deferred has completed: its value or its failure goes on to the future.
            6 -> try {
                (target as CompletableFuture<Any?>).complete((argument as Deferred<Any?>).getCompleted())
            } catch (t: Throwable) {
                (target as CompletableFuture<Any?>).completeExceptionally(t)
            }
            // The editor's file sink failed with the IOException [value]: the edit is given up
            // under the cache's lock, so its entry is freed for the next editor.
            7 -> synchronized(target as DiskLruCache) { (argument as DiskLruCache.Editor).abort() }
            else -> {
                // The token and last handled time live in refs shared with the caller, so changes
                // made here are seen after the call returns.
                val tokenRef = target as Ref.ObjectRef<*>
                val lastTimeRef = argument as Ref.LongRef
                // A null payload returns Unit and changes nothing.
                var it = value as IAPSubs? ?: return Unit
                try {
                    // Events are sorted by time, a missing time counting as 0, so each one is
                    // compared with the one handled just before it.
                    if (it.data.size > 1) it.data.sortWith(compareBy { d: Data -> d.eventTimeMillis ?: 0L })
                    // Holds the last event that passed both filters in this pass; null means the
                    // current event is the first one handled.
                    var item: Data? = null
                    for (itt in it.data) {
                        var latesNotifycationType = -1
                        val eventTimeMillis = itt.eventTimeMillis ?: 0L
                        val price = itt.priceAmountMicros ?: 0
                        // Events for any other purchase token are skipped.
                        if (itt.purchaseToken != tokenRef.element) continue
                        // Events at or before the last handled time are skipped: with a last time
                        // of 150, an event at 150 is dropped and one at 200 is handled, so the
                        // same list replayed again adds nothing twice.
                        if (eventTimeMillis <= lastTimeRef.element) continue
                        if (item != null) {
                            latesNotifycationType = item.notificationType ?: -1
                            val currenNotifycationType = itt.notificationType ?: -1

                            val subId1 = itt.data?.subscriptionNotification?.subscriptionId
                            val subIdTrial1 = itt.data?.subscriptionNotification?.subscriptionId
                            val subId2 = itt.data?.subscriptionNotification?.subscriptionId
                            val subIdTrial2 = itt.data?.subscriptionNotification?.subscriptionId

                            // A previous type of 4 followed by a current type of 2 sets the
                            // matching count to 1 rather than adding to it.
                            if (latesNotifycationType == 4 && currenNotifycationType == 2) {
                                if (subId1 == "monthly_trial" || subIdTrial1 == "monthly") {
                                    AppSession.settings().iapPremiumCount = 1
                                    // Prices arrive in micros, so 4990000 adds 4.99 to iapLtv; a
                                    // missing price adds 0.
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                } else if (subId2 == "yearly_trial" || subIdTrial2 == "yearly") {
                                    AppSession.settings().iapRemoveAdCount = 1
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                }
                            } else if (latesNotifycationType == 2 && currenNotifycationType == 2){
                                if (subId1 == "monthly_trial" || subIdTrial1 == "monthly") {
                                    AppSession.settings().iapPremiumCount = AppSession.settings().iapPremiumCount + 1
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                } else if (subId2 == "yearly_trial" || subIdTrial2 == "yearly") {
                                    AppSession.settings().iapRemoveAdCount = AppSession.settings().iapRemoveAdCount + 1
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                }
                            } else if (currenNotifycationType == 3) {
                                AppSession.settings().lastToken = ""
                            }

                        } else {
                            // The first handled event is judged by its own type alone.
                            latesNotifycationType = itt.notificationType ?: -1
                            val subId1 = itt.data?.subscriptionNotification?.subscriptionId
                            val subIdTrial1 = itt.data?.subscriptionNotification?.subscriptionId
                            val subId2 = itt.data?.subscriptionNotification?.subscriptionId
                            val subIdTrial2 = itt.data?.subscriptionNotification?.subscriptionId


                            if (latesNotifycationType == 2){
                                if (subId1 == "monthly_trial" || subIdTrial1 == "monthly") {
                                    AppSession.settings().iapPremiumCount = AppSession.settings().iapPremiumCount + 1
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                } else if (subId2 == "yearly_trial" || subIdTrial2 == "yearly") {
                                    AppSession.settings().iapRemoveAdCount = AppSession.settings().iapRemoveAdCount + 1
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                }
                            } else if (latesNotifycationType == 3) {
                                AppSession.settings().lastToken = ""
                            } else if (latesNotifycationType == 4) {
                                if (subId1 == "monthly_trial" || subIdTrial1 == "monthly") {
                                    AppSession.settings().iapPremiumCount = 0
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                } else if (subId2 == "yearly_trial" || subIdTrial2 == "yearly") {
                                    AppSession.settings().iapRemoveAdCount = 0
                                    AppSession.settings().iapLtv += price.toFloat() / 1000000F
                                }
                            }
                        }
                        // The time moves forward in both the ref and the preferences after each
                        // handled event, so if a later event throws, the events already handled
                        // are not replayed.
                        lastTimeRef.element = eventTimeMillis
                        var db =  AppSession.settings().prefs.edit()
                        db.putLong("last_time_update_iap", eventTimeMillis)
                        db.apply()
                        // Only events that passed both filters become the previous item for the
                        // next comparison.
                        item = itt
                    }
                } catch (ex: Exception) {
                    // any failure stops processing the remaining subscription events
                }
                // The subscription branch always returns Unit, whether it ran to the end or
                // stopped on an exception.
                return Unit
            }
        }
    }
}
