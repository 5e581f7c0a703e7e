package androidx.lifecycle

import android.content.Context
import android.content.SharedPreferences
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import ads2.HandleInterstitialAds as AdLoader
import ads2.InterstitialAds as ExitInterstitial
import launch.LaunchUtils
import app.dispatch.AnnotationSummary as AnnotationRef
import annotations.BlockOperation
import app.analytics.PdfAnnotationManager as AnnotationIndex
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.fasterxml.jackson.databind.deser.impl.PropertyBasedCreator as ObjectCreator
import blocks.TextBlock
import chrome.BottomSheetPanel as CanvasSession
import canvas.ExitAction
import com.applovin.mediation.AppLovinUtils
import com.applovin.sdk.AppLovinAdSize
import com.synedor.documentreader.wordoffice.R
import com.briteto.pdf.PdfCore
import com.google.android.gms.ads.AdSize
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.common.OneShotGate
import app.comment.CommentSheet as CommentThread
import app.comment.TextCallback as ReplyCallback
import app.comment.CommentTool as ReplyController
import androidx.lifecycle.viewmodel.CreationExtras as ViewModelExtras
import com.fasterxml.jackson.databind.DeserializationContext as ReadContext
import com.google.android.datatransport.runtime.dagger.internal.Factory as InstanceFactory
import com.fasterxml.jackson.databind.deser.impl.ExternalTypeHandler
import com.fasterxml.jackson.databind.deser.impl.PropertyValueBuffer
import diagnostics.EditorLog as EditorSupport
import app.editor.EditState as BlockSelection
import app.editor.TextEditOverlay as EditorViewport
import app.editor.BlockEditAction as EngineAction
import app.pdf.render.AnnotationEditor as AnnotationController
import app.pdf.render.PdfViewBase as PageLayoutView
import hashing.HashCombiner as EngineLog
import exitflow.ExitAdCallback
import exitflow.LoadedAdCallback
import app.text.TextSelectionHelper
import javax.inject.Provider as InstanceProvider
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import com.fasterxml.jackson.core.JsonParser as JsonReader
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableStateFlow
import codec.DocumentIdCodec
import app.jaldetro.engine.EzPdfEditorEngine
import app.history.AnnotationRecord as AnnotationEdit
import app.history.BooleanTask as FieldEdit
import app.history.PdfFormWidgets as FormFieldStore
import app.history.HistoryAction as FormOperation
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler as EventScheduler
import android.app.Activity as HostActivity
import statehandle.StateProvider
import shared.TaggedHolder as PageBounds
import app.bounds.BoundsUtils
import androidx.lifecycle.ViewModelProvider as ViewModelResolver
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard as SyncGuard
import app.widgets.WidgetRegistry as WidgetRestorer

/**
 * Each instance uses the five slots a to e for one role, fixed by the constructor that built it.
 * Every method casts the slots to the types its role expects, so calling a method meant for
 * another role throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST", "ClassName")
class h1_2 : InstanceFactory<Any>, com.google.ads.mediation.applovin.e_2, ReplyCallback, Lazy<Any?>, EngineAction {
    @JvmField
    var a: Any? = null
    @JvmField
    var b: Any? = null
    @JvmField
    var c: Any? = null
    @JvmField
    var d: Any? = null
    @JvmField
    var e: Any? = null

    /**
     * The slot order differs from the other five-argument constructor: e is assigned first and b
     * takes an array (arrays are Cloneable). h() later reads b as Array<CommentThread> and c as
     * LongArray.
     */
    constructor(valueE: Any?, valueA: Any?, cloneable: Cloneable?, valueC: Any?, valueD: Any?) {
        e = valueE
        a = valueA
        b = cloneable
        c = valueC
        d = valueD
    }

    constructor(valueA: Any?, valueB: Any?, valueC: Any?, valueD: Any?, valueE: Any?) {
        a = valueA
        b = valueB
        c = valueC
        d = valueD
        e = valueE
    }

    /**
     * A fresh gate per instance lets s() proceed only once, when its tryStart() returns true. A
     * null or blank route falls back to "home".
     */
    constructor(activity: HostActivity?, documentType: String?, source: String?, route: String?) {
        e = OneShotGate()
        a = activity
        b = documentType
        c = source
        d = if (route == null || route.trim().isEmpty()) "home" else route
    }

    /**
     * The initial state is copied into its own linked map. u() writes to it and pushes the new
     * value to any flow registered under the same key in c or d.
     */
    constructor(initialState: Map<*, *>) {
        a = LinkedHashMap<Any?, Any?>(initialState)
        b = LinkedHashMap<Any?, Any?>()
        c = LinkedHashMap<Any?, Any?>()
        d = LinkedHashMap<Any?, Any?>()
        e = StateProvider(this, 1)
    }

    /**
     * The producers are stored crosswise: d holds the factory producer and c holds the extras
     * producer, and getValue() reads them that way. e stays null until getValue() caches the
     * ViewModel.
     */
    constructor(
        viewModelClass: KClass<*>,
        storeProducer: () -> Any?,
        factoryProducer: () -> Any?,
        extrasProducer: () -> Any?
    ) {
        a = viewModelClass
        b = storeProducer
        d = factoryProducer
        c = extrasProducer
    }

    /**
     * One JSON object's external type ids: a holds a fresh ExternalTypeHandler started from other's,
     * so type ids and buffered values from one read never leak into another.
     */
    constructor(other: h1_2) {
        a = (other.a as ExternalTypeHandler).start()
    }

    constructor()

    companion object {
        @JvmStatic
        fun g(preferences: SharedPreferences, executor: ScheduledThreadPoolExecutor): h1_2 {
            val queue = h1_2()
            queue.d = ArrayDeque<String>()
            queue.a = preferences
            queue.b = "topic_operation_queue"
            queue.c = ","
            queue.e = executor
            synchronized(queue.d as ArrayDeque<String>) {
                (queue.d as ArrayDeque<String>).clear()
                val string = (queue.a as SharedPreferences).getString(queue.b as String, "")
                // A stored value without the separator yields an empty queue, even when the value
                // itself is not empty.
                if (TextUtils.isEmpty(string) || !string!!.contains(queue.c as String)) {
                    return queue
                }
                // the separator is treated as a pattern and trailing empty items are kept
                val items = string.split((queue.c as String).toRegex()).toTypedArray()
                // Example: "x,,y," splits to ["x", "", "y", ""], and the loop below keeps only "x"
                // and "y" in that order.
                if (items.size == 0) {
                    Log.e(
                        "FirebaseMessaging",
                        "Corrupted queue. Please check the queue contents and item separator provided"
                    )
                }
                for (item in items) {
                    if (!TextUtils.isEmpty(item)) {
                        (queue.d as ArrayDeque<String>).add(item)
                    }
                }
            }
            return queue
        }
    }

    /**
     * The entry is copied under the store lock and edited outside it, so the lock is not held
     * during update(). A missing entry returns false, and a null value is stored as "".
     */
    fun c(page: Int, fieldId: Int, value: String?): Boolean {
        val store = a as FormFieldStore
        val copy: androidx.room.a0_2?
        synchronized(store.lock) {
            val entry = store.findWidget(page, fieldId)
            copy = if (entry == null) {
                null
            } else {
                FormFieldStore.toWidgetProperties(entry.group)
            }
        }
        if (copy == null) {
            return false
        }
        copy.e = value ?: ""
        return (a as FormFieldStore).updateWidgetProperties(page, fieldId, copy)
    }

    /**
     * Snapshots are marked invalid before both stacks are cleared, so t() can no longer restore
     * from a snapshot still referenced elsewhere.
     */
    fun d() {
        synchronized(c!!) {
            for (op in d as ArrayDeque<FormOperation>) {
                val snapshot = op.snapshot
                if (snapshot != null) {
                    snapshot.active = false
                    op.snapshot = null
                }
            }
            for (op in e as ArrayDeque<FormOperation>) {
                val snapshot = op.snapshot
                if (snapshot != null) {
                    snapshot.active = false
                    op.snapshot = null
                }
            }
            (d as ArrayDeque<*>).clear()
            (e as ArrayDeque<*>).clear()
        }
    }

    /**
     * Builds the bean through a creator. Creator parameters are assigned to buffer before build();
     * properties without a creator index are set on the finished bean.
     */
    fun e(reader: JsonReader, ctx: ReadContext, buffer: PropertyValueBuffer, creator: ObjectCreator): Any? {
        return (a as ExternalTypeHandler).complete(reader, ctx, buffer, creator)
    }

    /**
     * Resolves what is still pending once the bean exists. A property with a buffered value but no
     * type id falls back to defaultImpl. A type id with no value is either ignored or rejected.
     */
    fun f(reader: JsonReader, ctx: ReadContext, bean: Any?) {
        (a as ExternalTypeHandler).complete(reader, ctx, bean)
    }

    override fun get(): Any {
        val executor = (a as InstanceProvider<*>).get() as Executor
        val registry = (b as InstanceProvider<*>).get() as BackendRegistry
        val workScheduler = (c as InstanceProvider<*>).get() as WorkScheduler
        val store = (d as InstanceProvider<*>).get() as EventStore
        val guard = (e as InstanceProvider<*>).get() as SyncGuard
        return EventScheduler(executor, registry, workScheduler, store, guard)
    }

    /**
     * Creates the ViewModel on first access and caches it in e. Later calls, and isInitialized(),
     * see the cached instance.
     */
    override val value: Any? get() {
        val cached = e as ViewModel?
        if (cached == null) {
            val store = (b as () -> Any?).invoke() as ViewModelStore
            val factory = (d as () -> Any?).invoke() as ViewModelResolver.Factory
            val extras = (c as () -> Any?).invoke() as ViewModelExtras
            val resolver = ViewModelResolver(store, factory, extras)
            val viewModelClass = a as KClass<*>
            val qualifiedName = viewModelClass.qualifiedName
            if (qualifiedName == null) {
                throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            }
            // The key uses the same "DefaultKey:" prefix as ViewModelProvider.get(Class), so this
            // resolves to the same instance stored for that class in this store. Classes without a
            // qualified name cannot form a key.
            val viewModel = resolver.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + qualifiedName, viewModelClass as KClass<ViewModel>)
            e = viewModel
            return viewModel
        }
        return cached
    }

    override fun onTextResult(text: String?) {
        val target = d as AnnotationRef
        val controller = e as ReplyController
        // A null or all-whitespace reply is ignored. Otherwise the trimmed text is stored.
        val reply = if (text != null) text.trim() else ""
        if (!reply.isEmpty()) {
            val session = a as CanvasSession
            val threads = b as Array<CommentThread>
            var added = false
            if (controller.isCurrent(session, threads[0], (c as LongArray)[0])) {
                val page = target.page
                val annotationId = target.id
                val host = controller.host
                if (host != null) {
                    // The viewer's open document is the annotation editor: its engine writes the
                    // reply, its manager maps annotation ids to names and its store records the
                    // new annotation for undo.
                    val annotations = host.activity.document as AnnotationController
                    val core = annotations.pdfCore
                    val names = annotations.services.manager as AnnotationIndex
                    val parentName = names.getAnnotationName(annotationId)
                    var replyId = 0
                    if (parentName != null) {
                        val replyName = core.addCommentReply(page, parentName, reply)
                        if (replyName != null) {
                            // The reply annotation is kept even when its link to the parent cannot
                            // be written, and only a warning is logged.
                            if (PdfCore.cosAvailable() && !core.setIrtReply(page, replyName, parentName)) {
                                EditorSupport.warn("ezpdf reply: /IRT could not be written; the thread is editor-local until the next save")
                            }
                            val newId = names.getAnnotationId(replyName)
                            val renderer = annotations.annotationStore
                            val bounds = renderer.boundsOf(page, newId)
                            replyId = newId
                            renderer.putRecord(
                                page, replyId,
                                AnnotationEdit(3, page, null, bounds, null, null, reply, parentName, null, 0.0f, 0, null, null, null)
                            )
                        }
                    }
                    // A reply id of 0 means no annotation was created, so the menu is not
                    // reopened.
                    if (replyId != 0) {
                        added = true
                    }
                }
                if (added) {
                    // The annotation's menu opens again, now listing the new reply.
                    controller.showAnnotationMenu(target)
                }
            }
        }
    }

    fun i(event: KeyEvent?): Boolean {
        val viewport = d as EditorViewport
        val selection = c as BlockSelection
        // Only key-down events (action 0) move blocks, and only while a selection is enabled and
        // not being dragged.
        if (selection.hasSelection && !selection.dragging && event != null && event.action == 0) {
            val keyCode = event.keyCode
            // arrow keys: 21 left, 22 right, 19 up, 20 down
            if (keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20) {
                val blocks = ArrayList<TextBlock?>()
                if (selection.hasMultipleBlocks()) {
                    blocks.addAll(selection.selectedBlocks as Collection<TextBlock?>)
                } else {
                    val block = selection.activeBlock
                    if (block != null) {
                        blocks.add(block)
                    }
                }
                if (!blocks.isEmpty()) {
                    // The step is in screen pixels and is divided by zoom to give page units.
                    // Example: Shift with zoom 2.0 gives 10 / 2 = 5 units. Zoom is floored at
                    // 0.001 to avoid dividing by zero.
                    val step = if (event.isShiftPressed) {
                        10.0f
                    } else {
                        1.0f
                    }
                    val zoom = Math.max(0.001f, viewport.getScale())
                    var dx: Float
                    var dy: Float
                    if (keyCode == 21) {
                        dx = -step / zoom
                        dy = 0.0f
                    } else if (keyCode != 22) {
                        if (keyCode == 19) {
                            dy = -step / zoom
                            dx = 0.0f
                        } else if (keyCode != 20) {
                            dx = 0.0f
                            dy = 0.0f
                        } else {
                            dy = step / zoom
                            dx = 0.0f
                        }
                    } else {
                        dx = step / zoom
                        dy = 0.0f
                    }
                    val view: View = a as PageLayoutView
                    val union = RectF()
                    for (index in 0 until blocks.size) {
                        val block = blocks[index]
                        if (block != null) {
                            val bounds = block.bounds
                            if (bounds != null && !bounds.isEmpty) {
                                if (union.isEmpty) {
                                    union.set(bounds)
                                } else {
                                    union.union(bounds)
                                }
                            }
                        }
                    }
                    // None of the selected blocks has non-empty bounds. The arrow key is still
                    // consumed, but nothing moves.
                    if (union.isEmpty) {
                        return true
                    }
                    // keep the moved blocks inside the page
                    val left = union.left + dx
                    val right = union.right + dx
                    val pageBounds = b as PageBounds
                    val pageWidth = pageBounds.getPageWidth()
                    // The shift is trimmed so the union stops at the edge. Example: left 3 and dx
                    // -5 gives left -2, so dx becomes -5 - (-2) = -3 and the union lands at 0. A
                    // width of 0 or less means no horizontal clamp.
                    if (pageWidth > 0.0f) {
                        if (left < 0.0f) {
                            dx -= left
                        } else if (right > pageWidth) {
                            dx -= right - pageWidth
                        }
                    }
                    val displayedView = (pageBounds.payload as PageLayoutView).displayedView
                    // Page height is the displayed view's height in page units. A missing or
                    // zero-height view gives 0, which turns off vertical clamping.
                    val pageHeight = if (displayedView != null && displayedView.height > 0) {
                        displayedView.height / Math.max(0.001f, viewport.getScale())
                    } else {
                        0.0f
                    }
                    val top = union.top + dy
                    val bottom = union.bottom + dy
                    if (pageHeight > 0.0f) {
                        if (top < 0.0f) {
                            dy -= top
                        } else if (bottom > pageHeight) {
                            dy -= bottom - pageHeight
                        }
                    }
                    val offsets = floatArrayOf(dx, dy)
                    // When clamping cancels the whole move, the selection is refreshed but no
                    // history entry is recorded.
                    if (offsets[0] == 0.0f && offsets[1] == 0.0f) {
                        selection.notifyChanged()
                        view.invalidate()
                        return true
                    }
                    // Bounds are captured before and after the offset so history can restore
                    // either position.
                    val before = BoundsUtils.copyBounds(blocks)
                    for (index in 0 until blocks.size) {
                        val block = blocks[index]
                        if (block != null) {
                            val bounds = block.bounds
                            if (bounds != null) {
                                bounds.offset(offsets[0], offsets[1])
                            }
                        }
                    }
                    val after = BoundsUtils.copyBounds(blocks)
                    if (blocks.size > 1) {
                        selection.setSelection(blocks)
                    } else {
                        selection.setActiveBlock(blocks[0])
                    }
                    selection.notifyChanged()
                    view.invalidate()
                    (e as TextSelectionHelper).transformAndApply(blocks, before, after, "nudgeBlocks")
                    return true
                }
            }
        }
        // Other keys, or arrow keys with nothing selected, are left for other handlers.
        return false
    }

    override fun isInitialized(): Boolean {
        return (e as ViewModel?) != null
    }

    /**
     * Buffers a type id or a property value seen under name and resolves the property at once when
     * both are present and a bean exists. Returns false for a name the handler does not know.
     */
    fun j(reader: JsonReader, ctx: ReadContext, bean: Any?, name: String): Boolean {
        return (a as ExternalTypeHandler).handlePropertyValue(reader, ctx, name, bean)
    }

    override fun apply(engine: EzPdfEditorEngine): Boolean {
        // The joinability check runs under the engine lock, and the join itself runs after the
        // lock is released.
        val first = a as TextBlock?
        val second = b as TextBlock?
        var canJoin = false
        if (first != null && second != null && first.isValid() && second.isValid() && first.pageIndex == second.pageIndex) {
            synchronized(engine.lock) {
                val page = engine.acquirePage(first.pageIndex)
                canJoin = page != null && page.canJoinBlocks(first.blockIndex, second.blockIndex)
            }
        }
        if (canJoin) {
            val target = a as TextBlock
            val originalText = engine.getBlockText(target.pageIndex, target.blockIndex)
            val destination = a as TextBlock?
            val source = b as TextBlock?
            val joined: Boolean
            if (destination != null) {
                val page = destination.pageIndex
                if (source != null && destination.isValid() && source.isValid()) {
                    if (page != source.pageIndex) {
                        engine.setError("joinBlocks cross-page not supported")
                        joined = false
                    } else {
                        joined = engine.applyBlockEdit(destination, "joinBlocks", BlockOperation(18, destination, source))
                        val builder = StringBuilder("EzPdfEditorEngine.joinBlocks ok=")
                        builder.append(joined)
                        builder.append(" dst=")
                        builder.append(destination.blockIndex)
                        builder.append(" src=")
                        androidx.room.m_2.appendLogFields(source.blockIndex, page, " page=", " error=", builder)
                        EngineLog.log(builder, engine.lastError)
                    }
                } else {
                    engine.setError("joinBlocks invalid text blocks")
                    joined = false
                }
            } else {
                engine.setError("joinBlocks invalid text blocks")
                joined = false
            }
            // On success, c[0] is set, d[0] receives the original text length in UTF-16 units, and
            // e[0] receives the joined text.
            if (joined) {
                (c as BooleanArray)[0] = true
                (d as IntArray)[0] = originalText.length
                val joinedBlock = a as TextBlock
                val joinedText = engine.getBlockText(joinedBlock.pageIndex, joinedBlock.blockIndex)
                (e as Array<String?>)[0] = joinedText
                // The cursor is placed by code points at the join point. Example: original "a😀"
                // has length 3 but 2 code points, so the cursor goes to 2.
                return engine.beginTextEdit(a as TextBlock, originalText.codePointCount(0, originalText.length), 0.0f, 0.0f)
            }
        }
        return false
    }

    /**
     * The type id is read once and given to every property registered under this name; the real
     * ExternalTypeHandler in a does the bookkeeping.
     */
    fun l(reader: JsonReader, ctx: ReadContext, bean: Any?, name: String) {
        (a as ExternalTypeHandler).handleTypePropertyValue(reader, ctx, name, bean)
    }

    /**
     * Runs after SDK initialization. It builds the banner view at the requested AdSize in pixels
     * and registers the same object for display, click and view events.
     */
    override fun onInitializeSuccess() {
        val bannerAd = e as com.google.ads.mediation.applovin.c_2
        val initializer = bannerAd.d
        val context = a as Context
        bannerAd.b = initializer.b(context)
        bannerAd.c = AppLovinUtils.retrieveZoneId(b as Bundle?)
        val adSize = c as AppLovinAdSize?
        Log.d("c", "Requesting banner of size " + adSize + " for zone: " + bannerAd.c)
        val sdk = bannerAd.b
        val size = d as AdSize
        val params = FrameLayout.LayoutParams(size.getWidthInPixels(context), size.getHeightInPixels(context))
        val layout = FrameLayout(context)
        layout.layoutParams = params
        bannerAd.a = com.google.ads.mediation.applovin.b_2(sdk, adSize, layout, context)
        bannerAd.a.a.setAdDisplayListener(bannerAd)
        bannerAd.a.a.setAdClickListener(bannerAd)
        bannerAd.a.a.setAdViewEventListener(bannerAd)
        // A zone id from the server parameters takes precedence. Without one, the ad is requested
        // by size.
        if (!TextUtils.isEmpty(bannerAd.c)) {
            bannerAd.b.adService.loadNextAdForZoneId(bannerAd.c, bannerAd)
            return
        }
        bannerAd.b.adService.loadNextAd(adSize, bannerAd)
    }

    fun r(page: Int, fieldId: Int, edit: FieldEdit): Boolean {
        synchronized(c!!) {
            val info = (a as FormFieldStore).getWidget(page, fieldId)
            // Nothing runs and nothing is recorded for a field that does not exist.
            if (info != null) {
                val oldValue = info.text
                if (!edit.run()) {
                    return false
                }
                val updated = (a as FormFieldStore).getWidget(page, fieldId)
                // If the field is gone after the edit, the old value is recorded as the new value.
                val newValue = if (updated != null) updated.text else oldValue
                // Records the change on the d stack. The e stack is cleared first, and its
                // snapshots are invalidated, because a new edit supersedes it.
                record(FormOperation(4, page, fieldId, null, null, oldValue, newValue))
                return true
            }
        }
        return false
    }

    /** Pushes [op] on the undo stack d; the redo stack e is cleared and its snapshots invalidated, as a new step supersedes it. */
    fun record(op: FormOperation) {
        synchronized(c!!) {
            val redo = e as ArrayDeque<FormOperation>
            for (other in redo) {
                val snapshot = other.snapshot
                if (snapshot != null) {
                    snapshot.active = false
                    other.snapshot = null
                }
            }
            redo.clear()
            (d as ArrayDeque<FormOperation>).push(op)
        }
    }

    fun s(runnable: Runnable?) {
        val activity = a as HostActivity
        // The gate is consumed before any check, so a call that stops early, for example on an
        // inactive activity, still blocks later calls.
        if ((e as OneShotGate).tryStart()) {
            // An external launch always reports route "home" and source "external_handle".
            val external = DocumentIdCodec.isExternalIntent(activity.intent)
            val source = if (external) "external_handle" else "internal"
            val route = if (external) "home" else d as String
            if (!external) {
                val applicationContext = activity.applicationContext
                val sharedPreferences = applicationContext.getSharedPreferences(
                    applicationContext.getString(R.string.app_name),
                    0
                )
                sharedPreferences.edit()
                val adAvailable: Boolean
                // An ad counts as available only when Premium is not 1, RemoveAd is false and an
                // exit interstitial is ready.
                if (sharedPreferences.getInt("Premium", 0) != 1 && !sharedPreferences.getBoolean("RemoveAd", false)
                    && ExitInterstitial.isReady()
                ) {
                    adAvailable = true
                } else {
                    adAvailable = false
                }
                DocumentAnalytics.readerExit(
                    b as String?, c as String?, source, "requested",
                    if (adAvailable) "available" else "unavailable", route
                )
                // Only this path passes runnable on through the callback.
                ExitInterstitial.show(activity, ExitAdCallback(this, route, source, adAvailable, runnable), route)
                return
            }
            DocumentAnalytics.readerExit(b as String?, c as String?, source, "requested", "load_requested", route)
            val action = ExitAction(this, route, source, 17)
            // The ad is loaded only while the activity is still active.
            if (LaunchUtils.isActive(activity)) {
                AdLoader.load(activity, LoadedAdCallback(activity, action))
                return
            }
        }
    }

    /**
     * Recreates a field from the operation's snapshot. An invalid snapshot, an id of 0 or a
     * RuntimeException all count as failure, and failure returns false.
     */
    fun t(op: FormOperation): Boolean {
        val snapshot = op.snapshot
        if (snapshot != null) {
            val restorer = b as WidgetRestorer
            val page = op.page
            val restoredId = run restore@{
                synchronized(restorer.lock) {
                    val live = if (!snapshot.active) null else snapshot
                    if (live != null) {
                        try {
                            if (restorer.canRestore(page, live)) {
                                val newId = restorer.findFieldId(page, live.name)
                                if (newId != 0) {
                                    restorer.applySnapshot(page, newId, live)
                                    // For a kind-7 snapshot with a non-empty value, the value is
                                    // written separately. If that write fails, the recreated field
                                    // is kept and a warning is logged.
                                    if (live.type == 7 && !live.value.isEmpty()
                                        && !(restorer.store as FormFieldStore).setWidgetValue(page, newId, live.value)
                                    ) {
                                        EditorSupport.warn(
                                            "ezpdf form restore recreated " + live.name
                                                    + " but could not write its value back"
                                        )
                                    }
                                    return@restore newId
                                }
                            }
                        } catch (ex: RuntimeException) {
                            EditorSupport.warn("ezpdf form restore failed: " + ex.message)
                        }
                    }
                }
                0
            }
            if (restoredId != 0) {
                val oldId = op.targetId
                // queued operations must follow the recreated field's new id
                if (restoredId != oldId) {
                    // Operations on both stacks that refer to the old field id are updated, so
                    // later steps reach the recreated field.
                    for (other in d as ArrayDeque<FormOperation>) {
                        if (other.targetId == oldId) {
                            other.targetId = restoredId
                        }
                    }
                    for (other in e as ArrayDeque<FormOperation>) {
                        if (other.targetId == oldId) {
                            other.targetId = restoredId
                        }
                    }
                }
                return true
            }
        }
        return false
    }

    fun u(value: Any?, key: String) {
        (a as LinkedHashMap<String, Any?>)[key] = value
        val flow = (c as LinkedHashMap<*, *>)[key] as MutableStateFlow<Any?>?
        if (flow != null) {
            flow.value = value
        }
        val otherFlow = (d as LinkedHashMap<*, *>)[key] as MutableStateFlow<Any?>?
        if (otherFlow != null) {
            otherFlow.value = value
        }
    }

    /**
     * Applies the operation on top of the d stack. It moves to the e stack only on success.
     * Otherwise it stays on d and false is returned.
     */
    fun w(): Boolean {
        synchronized(c!!) {
            val op = (d as ArrayDeque<FormOperation>).peek()
            if (op != null) {
                val type = op.type
                val page = op.page
                val done: Boolean
                // Lock order is c, then the store or restorer lock taken inside c() and t(). Other
                // callers must not take these locks in reverse.
                if (type != 1) {
                    if (type == 2) {
                        done = t(op)
                    } else if (type == 3) {
                        done = (a as FormFieldStore).setWidgetValue(page, op.targetId, op.payload)
                    } else if (type == 4) {
                        done = c(page, op.targetId, op.oldValue)
                    } else {
                        done = false
                    }
                } else {
                    // A new snapshot replaces any older one, and the older one is invalidated
                    // first.
                    val taken = (b as WidgetRestorer).findWidget(page, op.targetId)
                    if (taken != null) {
                        val previous = op.snapshot
                        if (previous != null) {
                            previous.active = false
                            op.snapshot = null
                        }
                        op.snapshot = taken
                        done = true
                    } else {
                        done = false
                    }
                }
                if (done) {
                    (d as ArrayDeque<FormOperation>).pop()
                    (e as ArrayDeque<FormOperation>).push(op)
                    return true
                }
            }
            return false
        }
    }
}
