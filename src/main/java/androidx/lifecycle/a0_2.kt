package androidx.lifecycle

import android.database.sqlite.SQLiteException
import android.media.AudioManager
import android.os.SystemClock
import android.util.Log
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.animation.PathInterpolator
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.bytedance.sdk.openadsdk.core.exu.mml.lnr
import com.briteto.pdf.viewer.DocumentActivity
import com.facebook.ads.MediaView
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.google.android.gms.common.internal.GmsLogger
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzjs
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.mlkit.nl.translate.internal.TranslateJni
import com.lxj.xpopup.widget.LoadingView
import com.lxj.xpopup.widget.PopupDrawerLayout
import com.lxj.xpopup.widget.SmartDragLayout
import com.syromex.pdf.editor.ui.chrome.widget.DockBar
import engine.DocumentSession
import engine.EditorView
import java.io.File
import java.util.ArrayDeque
import java.util.Date
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.locks.Lock

/**
 * Dispatches on a to one task. b must be the type that branch casts to, or ClassCastException is
 * thrown.
 */
class a0_2 (@JvmField val b:Any?,@JvmField val a:Int) : Runnable
{
    // Collects the ids of rows flagged invalidated = 1. When any id is found, target.h must be set
    // or IllegalStateException is thrown. With no ids, h is never touched.
    fun a(): builders.SetBuilder<Int> {
        val target:androidx.room.s_2 = b as androidx.room.s_2
        val invalidatedTablesIds = builders.SetBuilder<Int>()
        val cursor = androidx.room.x_2.`query$default`(target.a , support.SimpleQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"), null, 2, null)
        try {
                    while (cursor.moveToNext()) {
                        invalidatedTablesIds.add(cursor.getInt(0))
                    }
        } catch (e: Throwable) {
            // On failure closeFinally receives the original error, so a failure while closing does
            // not replace it.
            try {
                        throw e
            } finally {
                closeables.CloseableSupport.closeFinally(cursor, e)
            }
        }
            closeables.CloseableSupport.closeFinally(cursor,null)
            val set = sets.SetBuilders.build(invalidatedTablesIds)
            if(!set.backing.isEmpty()) {
                if(target.h == null)
                {
                    throw IllegalStateException("Required value was null.")
                }
                else
                {
                    target.h!!.execute()
                }
        }
        return set

    }

    override fun run() {
        when(a)
        {
            0->{
                @Suppress("UNCHECKED_CAST")
                val liveData = b as LiveData<Any?>
                // The flag is read and reset together under the lock. A value set concurrently is
                // either taken by this run or left for the next one, never lost.
                val qualifiedRefreshNeeded =
                synchronized(liveData.mDataLock)
                {
                    val needObtainAnotherList = liveData.mPendingData
                    liveData.mPendingData = LiveData.NOT_SET
                    needObtainAnotherList
                }
                liveData.setValue(qualifiedRefreshNeeded)
            }
            1->{
                val target = b as androidx.room.s_2
                // The close lock stops the database closing during the check. The finally block
                // releases it on every path, including the early return.
                val lock:Lock = target.a.`getCloseLock$room_runtime_release`()
                lock.lock()
                val invalidatedTablesIds: Set<Int> =
                    try {
                        // A pending refresh is consumed atomically, so only one run acts on each
                        // request. The run is skipped when not ready or while a transaction is
                        // open.
                        if (!target.c() || !target.f.compareAndSet(true, false) || target.a.inTransaction()) {
                            return
                        }
                        val db = (target.a.getOpenHelper() as sqliteframework.OpenHelperWrapper).getDatabase()
                        // The read and the h.execute() inside a() share one transaction. If a()
                        // throws, endTransaction runs without success and rolls both back.
                        db.beginTransaction()
                        try {
                            val ids = a()
                            db.setTransactionSuccessful()
                            ids
                        } finally {
                            db.endTransaction()
                        }
                    } catch (e: IllegalStateException) {
                      Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                      emptySet()
                    } catch (e: SQLiteException) {
                       Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
                       emptySet()
                    } finally {
                        lock.unlock()
                    }
                // Observers are notified after the close lock has been released
                if (!invalidatedTablesIds.isEmpty()) {
                    // Observers are iterated under the map's own lock, so the map cannot change
                    // mid-iteration.
                    synchronized(target.k_2) {
                        val iterator = target.k_2.iterator()
                        while (iterator.hasNext()) {
                            ((iterator.next() as Map.Entry<*, *>).value as androidx.room.q_2).a(invalidatedTablesIds)
                        }
                    }
                }
            }
            2->{
                val viewpager:ViewPager = b as ViewPager
                viewpager.setScrollState(ViewPager.SCROLL_STATE_IDLE)
                viewpager.populate()
            }
            3->{
                work.WorkLogger.get().debug(workscheduling.RescheduleRunnable.TAG, "onInitializeTasks(): Rescheduling work")
                (b as workscheduling.RescheduleRunnable).workManager.rescheduleWork()
            }
            4->{
                val target = b as translation.TranslatorState
                target.cancellationSource.cancel()
                val translatorImpl: resources.ManagedResource? =
                    target.jniReference.getAndSet(null) as TranslateJni?
                Preconditions.checkState(translatorImpl != null)
                translatorImpl!!.release(target.executor)
            }
            5->{

                val gmsLogger: GmsLogger = translation.TranslatorLoader.logger
                @Suppress("UNCHECKED_CAST")
                (b as TaskCompletionSource<Any?>).trySetResult(null)
            }
            6->{
                val target = b as LoadingView
                // Advances the frame and re-posts o every 80 ms, so it repeats until o is removed.
                target.j++
                target.postInvalidate(0,0,target.measuredWidth,target.measuredHeight)
                target.postDelayed(
                    target.o,
                    80L
                )
            }
            7->{
                val target = b as PopupDrawerLayout
                val helper = target.a
                val scroller = helper.scroller
                helper.cancel()
                // Aborting an active settle jumps the scroller to its end. The callback is told of
                // that jump before the state resets to 0.
                if (helper.dragState == 2) {
                    val oldX: Int = scroller.currX
                    val oldY: Int = scroller.currY
                    scroller.abortAnimation()
                    val newX: Int = scroller.currX
                    val newY: Int = scroller.currY
                    helper.callback.onViewPositionChanged(helper.capturedView, newX, newY, newX - oldX, newY - oldY)
                }
                helper.setDragState(0)
                val view: View = target.c
                val endX =
                    if (target.d == positions.PopupPosition.Left) -view.measuredWidth else target.measuredWidth
                helper.slideViewTo(view, endX, 0)
                target.postInvalidateOnAnimation()
            }
            8->{
                val target = b as SmartDragLayout
                val scroller = target.b
                scroller.abortAnimation()
                // Scrolls back to y 0. The duration is g * 0.8 truncated, so g 250 gives 200.
                val dy: Int = 0 - target.scrollY
                scroller.startScroll(
                    target.scrollX,
                    target.scrollY,
                    0,
                    dy,
                    (target.g * 0.8f).toInt()
                )
                target.postInvalidateOnAnimation()
                target.f = 4
            }
            9->{
                (b as support.TaskQueue).process()
            }
            10->{
                val target = b as MediaView
                target.removeAllViews()
                target.mAdComponentViewApi = null
                target.mMediaViewApi =
                    DynamicLoaderFactory.makeLoader(target.mConstructorParams.context)
                        .createMediaViewApi()
                target.attachAdComponentViewApi(target.mMediaViewApi)
                target.mMediaViewApi.initialize(target.mConstructorParams, target)
            }
            11->{
                val target = b as actions.DeferredAction
                (target.receiver as rendering.PageRenderer).stop()
                val bitmapCounts = (target.receiver as rendering.PageRenderer).bitmapCache
                bitmapCounts?.clear()
                (target.receiver as rendering.PageRenderer).recycle()
            }
            12->{
                (b as app.crop.CropOverlay).updateSize()
            }
            13->{
                val target = b as drawer.DrawerDragCallback
                val drawerLayout:DrawerLayout = target.drawerLayout
                val offset = target.dragHelper.edgeSize
                val drawerGravity = target.gravity
                val once = drawerGravity == 3
                val drawerView: View?
                val childLeft: Int
                if (once) {
                    drawerView = drawerLayout.f(3)
                    // Peek position leaves offset pixels visible. For example, width 300 and
                    // offset 20 give -280. On the other side it is the layout width minus offset.
                    childLeft =
                        (drawerView?.width?.times(-1) ?: 0) + offset
                } else {
                    drawerView = drawerLayout.f(5)
                    childLeft = drawerLayout.width - offset
                }
                // Peeks only when the drawer is hidden further than the peek position and h()
                // returns 0.
                if (drawerView != null
                    && (once && drawerView.left < childLeft
                    || !once && drawerView.left > childLeft)
                    && drawerLayout.h(drawerView) == 0
                ) {
                    val child = drawerView.layoutParams as drawer.DrawerLayoutParams
                    target.dragHelper.slideViewTo(drawerView, childLeft, drawerView.top)
                    child.isPeeking = true
                    drawerLayout.invalidate()
                    // The drawer on the opposite side is closed so both are never open.
                    val toClose = if (drawerGravity == 3) 5 else 3
                    val v = drawerLayout.f(toClose)
                    if (v != null) {
                        drawerLayout.c(v, true)
                    }
                    // One ACTION_CANCEL goes to every child so in-progress content gestures are
                    // dropped. r stays true, so this is not repeated.
                    if (!drawerLayout.r) {
                        val now: Long = SystemClock.uptimeMillis()
                        val cancelEvent = MotionEvent.obtain(
                            now, now,
                            MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0
                        )
                        val childCount: Int = drawerLayout.childCount
                        for (i in 0 until childCount) {
                            drawerLayout.getChildAt(i).dispatchTouchEvent(cancelEvent)
                        }
                        cancelEvent.recycle()
                        drawerLayout.r = true
                    }
                }
            }
            14->{
                val target = (b as requests.RequestSource).request
                val microphone = target.taskQueue as support.TaskQueue
                val entry: queueing.QueueItem = queueing.RequestItem(target)
                entry.queue = microphone
                @Suppress("UNCHECKED_CAST")
                (microphone.pending as ArrayDeque<queueing.QueueItem>).add(entry)
                // Starts processing only when nothing is current. Otherwise the entry waits in
                // pending.
                if (microphone.current == null) {
                    microphone.startNext()
                }
            }
            15->{
                // Detects playback stalls and reports buffering start and end
                val target = b as lnr
                val soid = playback.PlayerAccess.getMediaPlayer(target) ?: return
                val sid = target.yt()
                // A last position of Long.MIN_VALUE means none is recorded yet, so stall tracking
                // waits for one.
                if (sid > 0L && target.mo() && playback.PlayerAccess.getLastPosition(target) != Long.MIN_VALUE) {
                    try {
                        if (playback.PlayerAccess.getLastPosition(target) == sid) {
                            // Stall time grows by the check interval on each unchanged position
                            // and is compared before it is added. With an interval of 100,
                            // buffering start is reported on the fifth consecutive unchanged
                            // check.
                            if (!playback.PlayerAccess.isBuffering(target) && playback.PlayerAccess.getStallTime(target) >= 400L) {
                                playback.PlayerAccess.notifyInfo(target, 701, 800)
                                playback.PlayerAccess.setBuffering(target, true)
                            }
                            playback.PlayerAccess.setStallTime(target, playback.PlayerAccess.getStallTime(target) + playback.PlayerAccess.getCheckInterval(target))
                        } else {
                            // Once the position moves, any buffering is closed out with its stall
                            // added to the total. Stall time and the flag are reset either way.
                            if (playback.PlayerAccess.isBuffering(target)) {
                                playback.PlayerAccess.setTotalBufferingTime(target, playback.PlayerAccess.bufferedTime(target) + playback.PlayerAccess.getStallTime(target))
                                playback.PlayerAccess.notifyInfo(target, 702, 800)
                                playback.PlayerAccess.bufferedTime(target)
                                playback.PlayerAccess.notifyBufferingEnd(target)
                            }
                            playback.PlayerAccess.setStallTime(target, 0L)
                            playback.PlayerAccess.setBuffering(target, false)
                        }
                    } catch (e: Throwable) {
                        e.message
                    }
                }
                if (target.jtx() > 0L) {
                    if (playback.PlayerAccess.getLastPosition(target) != sid) {
                        playback.PlayerAccess.notifyProgress(target, sid, target.jtx())
                    }
                    playback.PlayerAccess.setLastPosition(target, sid)
                }
                // Polls itself at the check interval until ud() is true, then reports final
                // progress. Without a handler, polling stops.
                if (!target.ud()) {
                    playback.PlayerAccess.getHandler(target)?.postDelayed(
                        this,
                        playback.PlayerAccess.getCheckInterval(target)
                    )
                } else {
                    playback.PlayerAccess.notifyProgress(target, target.jtx(), target.jtx())
                }
            }
            16->{
                val controller = (b as support.SimpleQuery).owner as refresh.RefreshController
                controller.dirty = true
                controller.refresh()
            }
            17->{

                val bottomSheet = b as sheets.SettlingTracker
                bottomSheet.posted = false
                // While continueSettling reports motion, settling is re-posted. posted is cleared
                // first so settleTo can post again.
                val dragHelper = (bottomSheet.behavior as BottomSheetBehavior<*>).M
                if (dragHelper != null &&
                    dragHelper.continueSettling(true)
                ) {
                    bottomSheet.settleTo(bottomSheet.targetState)
                } else {
                    val behavior = bottomSheet.behavior as BottomSheetBehavior<*>
                    // When motion ends, the final state is applied only if the behavior is still
                    // settling.
                    if (behavior.L == BottomSheetBehavior.STATE_SETTLING) {
                        behavior.K(bottomSheet.targetState)
                    }
                }
            }

            18->{
                val target = b as toolbar.ToolbarController
                val cb: Window.Callback = target.windowCallback
                val menu: Menu = target.getMenu()
                val builder = menu as? menus.MenuImpl
                // Updates are suspended while the menu is rebuilt and resumed in finally, even if
                // a callback throws.
                builder?.suspendUpdates()
                try {
                    menu.clear()
                    // If either callback declines, the menu is cleared so no partial options
                    // remain.
                    if (!cb.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                        || !cb.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)
                    ) {
                        menu.clear()
                    }
                } finally {
                    builder?.resumeUpdates()
                }
            }
            19->{
                val content:View = (b as TextInputLayout).c.g
                content.performClick()
                content.jumpDrawablesToCurrentState()
            }
            20->{
                val target = b as config.FetchScheduler
                val scheduledExecutor: ScheduledExecutorService = target.executor
                if (target.canFetch()) {
                    val metadata: config.BackoffMetadata = target.metadataStore.getBackoffMetadata()
                    // Within the backoff window the fetch is deferred instead of attempted.
                    if (Date(target.clock.currentTimeMillis()).before(metadata.backoffEnd)) {
                        target.retryLater()
                    } else {
                        val provider = target.installations as identity.IdentityProvider
                        val idTask = provider.getId()
                        val tokenTask = provider.getToken()
                        // whenAllComplete finishes even if the id or token task fails, so the
                        // continuation receives both tasks to inspect.
                        val fetchTask = Tasks.whenAllComplete(idTask, tokenTask)
                            .continueWithTask(scheduledExecutor, uikit.TaskContinuation(target, idTask, tokenTask, 13))
                        Tasks.whenAllComplete(fetchTask)
                            .continueWith(scheduledExecutor, tasksupport.TaskCallback(16, target, fetchTask))
                    }
                }

            }
            21->{
                val audioManager = b as audio.VolumeObserver
                val am = audioManager.manager
                val el = am.getStreamVolume(AudioManager.STREAM_MUSIC)
                val ear = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                var percent = 0.0f
                // A zero maximum or volume yields 0, and the ratio is capped at 1. For example, 7
                // of 15 gives about 0.467.
                if (ear > 0 && el > 0) {
                    percent = el.toFloat() / ear
                    if (percent > 1.0f) {
                        percent = 1.0f
                    }
                }
                // Pending is cleared before comparing so a later change can schedule again. A
                // change runnable is posted only when the percent differs.
                audioManager.updatePending.set(false)
                if ((audioManager.lastVolume.getAndSet(percent) as Float) != percent) {
                    audioManager.handler.post(audio.VolumeChangeRunnable(this, percent))
                }

            }

            22->{
                val callback = b as app.support2.TaskHandler
                // Listener exceptions are logged so they do not escape this runnable.
                try {
                    (callback.secondary as billing.BillingConnection).stateListener.onDisconnected()
                } catch (e: Throwable) {
                    zzc.zzo("BillingClient", "Exception calling onBillingServiceDisconnected.", e)
                }
            }

            23->{
                val executeOnServiceDisconnectedRunnable : billing.AsyncCall
            = b as billing.AsyncCall
                val connection = executeOnServiceDisconnectedRunnable.connection
                // On timeout the state is reset to 0 before the result is logged and delivered.
                connection.setConnectionState(0)
                val reason = zzjs.EXECUTE_ASYNC_TIMEOUT
                val result = billing.BillingResults.serviceTimeout
                connection.logResult(executeOnServiceDisconnectedRunnable.requestCode, reason, result)
                executeOnServiceDisconnectedRunnable.finish(result)
            }
            24->{
                val anyList:BooleanArray = b as BooleanArray
                anyList[0] = true
            }
            25->{
                val views = arrayOf<View?>(b as DockBar)
                val interpolator: PathInterpolator = uikit.EntranceAnimator.defaultInterpolator
                val view = views[0]
                // Only a visible view is animated. It starts transparent 8 dp lower and fades up
                // over 200 ms, or snaps to final values when canAnimate is false.
                if (view != null && view.visibility == View.VISIBLE) {
                    view.alpha = 0.0f
                    view.translationY = uikit.EntranceAnimator.dpToPx(view, 8.0f)
                    if (!uikit.EntranceAnimator.canAnimate(view)) {
                        view.alpha = 1.0f
                        view.translationY = 0.0f
                    } else {
                        view.animate().alpha(1.0f).translationY(0.0f).setStartDelay(0 * 60L).setDuration(200L)
                            .setInterpolator(uikit.EntranceAnimator.enterInterpolator).start()
                    }
                }
            }
            26->{
                val closer = b as app.tasks2.TaskRunnable
                val session = closer.target as DocumentSession?
                if (session != null) {
                    val impl = session as engine.DocumentSessionImpl
                    // The closed flag makes teardown run once per session.
                    if (!impl.closed) {
                        impl.closed = true
                        impl.cancelJobs()
                        impl.listener = null
                        impl.renderer.shutdown()
                        impl.cache.clear()
                        impl.primaryStore.release()
                        impl.secondaryStore.release()
                        impl.source.close()
                    }
                    val activity = closer.argument as DocumentActivity
                    // Clears the activity's reference only if it still points to this session, so
                    // a newer one is kept.
                    if (activity.session === closer.target as DocumentSession?) {
                        activity.session = null
                    }
                }
                val holder = (closer.argument as DocumentActivity).tempFileHolder
                // The file is taken and cleared under the holder's lock so only one caller deletes
                // it. This runs even when there is no session.
                synchronized(holder) {
                    val file: File? = holder.file
                    holder.file = null
                    if (file != null && file.exists()) {
                        file.delete()
                    }
                }
            }
            27->{
                val editorView = b as EditorView
                // The pending flag is cleared before refreshing so a new edit can be scheduled
                // meanwhile.
                editorView.editPending = false
                if (editorView.editor != null && editorView.getDirectEditorMode()) {
                    editorView.editor!!.refresh()
                }
            }
            28->{
                val target = b as androidx.room.o_2
                // The flag is cleared before the task runs, so the task can request another run.
                target.a = false
                (target.c as engine.EngineTask).run()
            }
            else-> {
                val si = b as widgets.StatefulView
                si.pendingAction = null
                si.drawableStateChanged()
            }
        }

    }

}
