/*
 * Runs one deferred step on target, chosen by kind, so many posted callbacks share a single
 * Runnable class. Most kinds are UI steps: moving focus and asking for the soft keyboard,
 * finishing or recreating an activity, requesting layout, dismissing an overlay or putting a tool
 * frame back on its host. Kind 0 works with DrawDeferredExecutor, whose execute posts it on the
 * next animation frame when no draw listener is registered. It shares that executor's pending
 * field. Kinds 8 and 9 take a snapshot of shared state under locks and write it to storage.
 */
package app.back

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.h1_2
import androidx.room.o_2
import app.ads3.ZensaTorImpl
import app.analytics.ServiceWatchdog
import app.comment.AnnotationTool
import app.comment.CommentSheet
import app.comment.CommentTool
import tools.ExportPreviewDialog
import app.metadata.RegistryEntries
import app.metadata.Registrar
import preview.BorderOverlayView
import app.pages.PagesController
import app.store.AnnotationStore
import app.support2.MultiRoleHandler
import app.tasks2.TaskRunnable
import ads.BannerAdProviderImpl
import androidx.core.app.ActivityCompat
import app.pdf.render2.SignBuilderView
import chrome.SheetOverlay
import shared.TaggedHolder
import com.synedor.documentreader.wordoffice.AppActivity
import com.briteto.PDFAddTextActivity
import com.briteto.PDFViewEditorActivity
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.textfield.TextInputLayout
import com.ixronia.doc.scanner.view.DocumentCameraView
import com.ixronia.doc.scanner.view.PerspectiveImageView
import com.sysafen.ezteditor.core.ui.BannerAdSlotView
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/**
 * Each kind fixes the type `target` is cast to, so a kind paired with the wrong target throws
 * ClassCastException when run. Kinds not listed do nothing. Kinds 1, 20, 26, 28 and the former
 * last branch (work on classes no longer here: ActionFragment2.process, ExportHelper,
 * PreviewUpdater, Renderer.Job, TaskSource) are gone, as nothing built them. Kinds 5, 13, 15 and 16 (copies of Material's SideSheetBehavior settling step,
 * emoji2's font-request metadata loader and Material's clear-text/dropdown end-icon steps) are
 * gone: nothing here built them, and the libraries run their own.
 */
class TaskRunner(val target: Any?, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            22 -> {
                val view = target as PerspectiveImageView
                // The magnifier API exists only from API 28, so older devices and a null magnifier
                // skip the refresh.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) view.magnifier?.update()
            }
            0 -> {
                // DrawDeferredExecutor drain pending work
                val d = target as DrawDeferredExecutor
                // This runs the command without waiting for a draw. Clearing the field afterwards
                // leaves nothing for a later onDraw to run a second time.
                d.pending?.run()
                d.pending = null
            }
            2 -> {
                val act = target as PDFAddTextActivity
                (act.binding.editText as EditText).requestFocus()
                val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(act.binding.editText as EditText, InputMethodManager.SHOW_IMPLICIT)
            }
            3 -> {
                (target as PDFViewEditorActivity).finish()
            }
            4 -> {
                val p = target as ZensaTorImpl
                // Ads are released only if ad-free status holds when this runs. Otherwise the step
                // does nothing.
                if (ZensaTorImpl.isAdFree()) p.releaseAds()
            }
            6 -> {
                // Focus the comment field and show the keyboard
                val sheet = target as CommentSheet
                // Here owner is cast to EditText, while kind 7 casts the same field to
                // MultiRoleHandler. A given CommentSheet's owner therefore suits only one of these
                // two kinds.
                val editText = sheet.owner as EditText
                editText.requestFocus()
                val imm = sheet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(editText, 0)
            }
            7 -> {
                val mh = (target as CommentSheet).owner as MultiRoleHandler?
                if (mh != null) {
                    val ann = mh.secondary as CommentTool
                    val tool = AnnotationTool.COMMENTS
                    // Nothing happens without a primary popup. A stored pending frame is restored
                    // in place of a fresh comment menu, and in both cases the toolbar switches to
                    // COMMENTS.
                    if (ann.primaryPopup != null) {
                        val pendingFrame = ann.pendingMenu
                        if (pendingFrame == null) {
                            ann.showCommentMenu()
                            ann.toolbar?.setActiveTool(tool)
                        } else {
                            ann.setCurrentFrame(pendingFrame)
                            ann.toolbar?.setActiveTool(tool)
                        }
                    }
                }
            }
            8 -> {
                val workerAdapter = target as o_2
                ((workerAdapter.c as AtomicReference<Any?>).set(null))
                var callerArgs: Map<String, Any>? = null
                synchronized(workerAdapter) {
                    val state = workerAdapter.b as AtomicMarkableReference<RegistryEntries>
                    if (state.isMarked) {
                        val ref = state.reference
                        synchronized(ref) {
                            // The copy is made while ref is locked, and the unmodifiable wrapper
                            // keeps persist from changing the snapshot.
                            callerArgs = Collections.unmodifiableMap(HashMap(ref.entries))
                        }
                        // The same reference is kept, and only the mark is reset.
                        state.set(state.reference, false)
                    }
                }
                val args = callerArgs
                // persist runs after both locks are released, so the write does not hold them.
                if (args != null) {
                    val store = workerAdapter.d as AnnotationStore
                    (store.registrar as Registrar).persist(store.id as String, args, workerAdapter.a)
                }
            }
            9 -> {
                val disposable = target as h1_2
                val update = disposable.d as ArrayDeque<String>
                // Each queued string is followed by c. For example, ["x","y"] with c="," is saved
                // as "x,y,". commit writes synchronously while the deque is locked, so the queue
                // cannot change during the write.
                synchronized(update) {
                    (disposable.a as SharedPreferences)
                        .edit()
                        .putString(disposable.b as String, update.joinToString("") { it + (disposable.c as String?) })
                        .commit()
                }
            }
            10 -> {
                val watchdog = target as ServiceWatchdog
                android.util.Log.w("FirebaseMessaging", "Service took too long to process intent: " + watchdog.intent.action + " finishing.")
                // After the warning, completion is given a null result so that anything waiting on
                // it stops waiting.
                watchdog.completion.trySetResult(null)
            }
            11 -> {
                // Recreation through the activity thread is androidx.core's own: ActivityCompat
                // recreates directly from API 28, and below that goes through its reflective
                // recreator, falling back to a plain recreate. A finishing activity is skipped.
                val condition = target as Activity
                if (!condition.isFinishing()) ActivityCompat.recreate(condition)
            }
            12 -> {
                val host = target as AppActivity
                host.finish()
            }
            14 -> {
                val scope = target as BannerAdProviderImpl
                // An inactive provider is left untouched.
                if (!scope.isActive()) return
                val entries = scope.banners
                val root = scope.activity.window.decorView
                val slots = ArrayList<BannerAdSlotView>()
                BannerAdProviderImpl.collectSlots(root, slots)
                for (slot in slots) slot.clear()
                // The values are copied with toList before cancel is called, so the loop does not
                // walk the live map while each banner is cancelled. The map is cleared afterwards.
                entries.values.toList().forEach { it.cancel() }
                entries.clear()
            }
            17 -> {
                val inputLayout = target as TextInputLayout
                // A layout without an edit text skips the request.
                inputLayout.editText?.requestLayout()
            }
            18 -> {
                val carousel = target as CarouselLayoutManager
                carousel.requestLayout()
            }
            19 -> {
                val ctrl = target as PagesController
                val frameView = ctrl.frameHost
                if (frameView != null) {
                    val strip = ctrl.thumbnailStrip
                    // The strip is set as the frame only when both the host and the strip exist.
                    if (strip != null) frameView.setFrame(strip)
                }
            }
            21 -> {
                val overlay = target as BorderOverlayView
                overlay.updateBorder(null, false)
            }
            23 -> {
                (target as TaggedHolder).payload as DocumentCameraView
            }
            24 -> {
                val controller = (target as SignBuilderView).session
                // Each link from session to frame may be null, and a missing one skips the step.
                // The tool is activated only after the frame is placed on its host.
                if (controller != null) {
                    val state = controller.toolController
                    val frameHost = state.frameView
                    if (frameHost != null) {
                        val frame = state.frame
                        if (frame != null) {
                            frameHost.setFrame(frame)
                            state.toolView?.setActiveTool(state.tool)
                        }
                    }
                }
            }
            25 -> {
                // The overlay is read from slot 0 when this runs, not when the runner is built, so
                // a value stored in the array later is used. A null slot skips dismiss.
                val callback = (target as Array<SheetOverlay?>)[0]
                callback?.dismiss(2)
            }
            27 -> {
                val sheet = target as ExportPreviewDialog
                // This mirrors kind 6, but inputField is used without a null check, and a null
                // input manager skips the keyboard request.
                val input = sheet.inputField
                input.requestFocus()
                val imm = sheet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(input, 0)
            }
        }
    }
}
