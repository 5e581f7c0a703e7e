package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import com.sysafen.ezteditor.core.common.DocKind
import com.sysafen.ezteditor.core.common.OfficeCrypto
import java.io.ByteArrayInputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * High-level presentation session: native slide document + dedicated engine thread + reactive meta.
 */
class SlidesSession private constructor(
    private var handle: Long,
    private val thread: HandlerThread,
    val dispatcher: CoroutineDispatcher,
) {
    @Volatile private var closing = false
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)

    private val _meta = MutableStateFlow(SlidesMeta())
    /** Latest presentation meta for the UI (undo state, etc.). */
    val meta: StateFlow<SlidesMeta> = _meta

    private val _generation = MutableStateFlow(0)
    /** Bumped after every successful mutation, undo or redo. */
    val generation: StateFlow<Int> = _generation

    companion object {
        /**
         * The engine-thread step of [apply]: applies [batch] to [session]'s presentation; a result
         * of at least 4 elements whose first is non-zero marks a change (meta[1] != 0: the slide
         * list changed, else meta[2] is the one slide that did).
         */
        @JvmStatic
        fun applyBatch(session: SlidesSession, batch: SlideOpBatch): IntArray {
            val meta = VdSlidesNative.applyOps(session.handle, batch.encode())
            if (meta.size >= 4 && meta[0] != 0) session.bumpChanged(if (meta[1] != 0) -1 else meta[2])
            return meta
        }

        // Engine-thread steps of the suspend calls below, one per call, for the deferred session
        // calls (SlidesSessionQuery, SlidesSessionRangeCall, DeferredSessionCall,
        // ReaderSettingsCall) that run them on the engine thread themselves.

        /** The step of [undo]: undoes the last edit; a changed result bumps the generation. */
        @JvmStatic
        fun undoOf(session: SlidesSession): IntArray {
            val meta = VdSlidesNative.undo(session.handle)
            if (meta.size >= 4 && meta[0] != 0) session.bumpChanged(if (meta[1] != 0) -1 else meta[2])
            return meta
        }

        /** The step of [redo]: redoes the last undone edit; a changed result bumps the generation. */
        @JvmStatic
        fun redoOf(session: SlidesSession): IntArray {
            val meta = VdSlidesNative.redo(session.handle)
            if (meta.size >= 4 && meta[0] != 0) session.bumpChanged(if (meta[1] != 0) -1 else meta[2])
            return meta
        }

        /** The step of [searchChunks]: the raw search snapshot, which [searchChunks] then decodes. */
        @JvmStatic
        fun searchChunksOf(session: SlidesSession) = VdSlidesNative.searchSnapshot(session.handle)

        /** The step of [refreshMeta]: re-reads the deck's meta and publishes it. */
        @JvmStatic
        fun refreshMetaOf(session: SlidesSession): SlidesMeta {
            val m = SlidesMeta.parse(VdSlidesNative.meta(session.handle))
            session._meta.value = m
            return m
        }

        @JvmStatic
        fun exportPptxBytes(session: SlidesSession): ByteArray = VdSlidesNative.exportPptx(session.handle)

        @JvmStatic
        fun exportPdfOf(session: SlidesSession): ByteArray = VdSlidesNative.exportPdf(session.handle)

        @JvmStatic
        fun exportOdpOf(session: SlidesSession): ByteArray = VdSlidesNative.exportOdp(session.handle)

        /** The step of [exportPdf] with options: only [slideIndices], [substituteOle] passed through. */
        @JvmStatic
        fun exportPdfWith(session: SlidesSession, slideIndices: IntArray, substituteOle: Boolean): ByteArray =
            VdSlidesNative.exportPdfOptions(session.handle, slideIndices, substituteOle)

        @JvmStatic
        fun documentFontNamesOf(session: SlidesSession): List<String> =
            VdSlidesNative.documentFontNames(session.handle).toList()

        /** The step of [fontsChanged]: tells the engine and signals a redraw; true when the signal was taken. */
        @JvmStatic
        fun fontsChangedOf(session: SlidesSession): Boolean {
            VdSlidesNative.fontsChanged(session.handle)
            return session._events.tryEmit(Unit)
        }

        @JvmStatic
        fun breakUndoGroupOf(session: SlidesSession): Unit = VdSlidesNative.breakUndoGroup(session.handle)

        /** The step of [shapeRect]: left, top, right, bottom, degrees; empty when the engine has none. */
        @JvmStatic
        fun shapeRectOf(session: SlidesSession, sheet: Int, shape: Int): FloatArray =
            VdSlidesNative.shapeRect(session.handle, sheet, shape) ?: FloatArray(0)

        @JvmStatic
        fun shapeInfoOf(session: SlidesSession, sheet: Int, shape: Int): SlideShapeInfo? =
            SlideShapeInfo.parse(VdSlidesNative.shapeInfo(session.handle, sheet, shape))

        @JvmStatic
        fun shapeTextOf(session: SlidesSession, sheet: Int, shape: Int): String =
            VdSlidesNative.shapeText(session.handle, sheet, shape)

        /** The step of [hitShape]: the shape id under ([xEmu], [yEmu]) on slide [sheet], or -1. */
        @JvmStatic
        fun hitShapeOf(session: SlidesSession, sheet: Int, xEmu: Float, yEmu: Float): Int =
            VdSlidesNative.hitShape(session.handle, sheet, xEmu, yEmu)

        fun lastError(): String = VdSlidesNative.lastError()

        /** Open a presentation of any supported kind. The optional [password] is used to decrypt it first. */
        fun open(context: Context, bytes: ByteArray, name: String, password: String? = null): SlidesSession? {
            // Bytes are decrypted once here. The kind is sniffed from the decrypted bytes, not the
            // input.
            val decrypted = OfficeCrypto.prepare(bytes, name, password)
            val kind = ByteArrayInputStream(decrypted).use { DocKind.sniff(it, name) }
            return when (kind) {
                com.sysafen.ezteditor.core.common.DocKind.ODP -> openOdp(context, decrypted)
                com.sysafen.ezteditor.core.common.DocKind.PPT -> openPpt(context, decrypted)
                // A legacy compound file goes to the PPT reader only when sniffCfb returns 3. Any
                // other value falls back to PPTX.
                com.sysafen.ezteditor.core.common.DocKind.LEGACY_CFB ->
                    if (SheetSession.sniffCfb(decrypted) == 3) openPpt(context, decrypted) else openPptx(context, decrypted)
                else -> openPptx(context, decrypted)
            }
        }

        /** Create an empty presentation; null when the engine could not make one ([lastError] says why). */
        fun createEmpty(context: Context): SlidesSession? {
            // Fonts must be in place before the native document is created or opened.
            EditorSession.ensureFonts(context)
            val h = VdSlidesNative.createEmpty()
            return if (h == 0L) null else spawn(h)
        }

        fun openPptx(context: Context, bytes: ByteArray, password: String? = null): SlidesSession? {
            EditorSession.ensureFonts(context)
            val decrypted = OfficeCrypto.prepare(bytes, "document.pptx", password)
            val h = VdSlidesNative.openPptx(decrypted)
            // A zero handle means the engine could not open the bytes. lastError() may hold the
            // reason.
            return if (h == 0L) null else spawn(h)
        }

        fun openPpt(context: Context, bytes: ByteArray, password: String? = null): SlidesSession? {
            EditorSession.ensureFonts(context)
            val decrypted = OfficeCrypto.prepare(bytes, "document.ppt", password)
            val h = VdSlidesNative.openPpt(decrypted)
            return if (h == 0L) null else spawn(h)
        }

        /** Open an .odp. Returns null if the engine cannot open it. */
        fun openOdp(context: Context, bytes: ByteArray, password: String? = null): SlidesSession? {
            EditorSession.ensureFonts(context)
            val decrypted = OfficeCrypto.prepare(bytes, "document.odp", password)
            val h = VdSlidesNative.openOdp(decrypted)
            return if (h == 0L) null else spawn(h)
        }

        private fun spawn(nativeHandle: Long): SlidesSession {
            // Each session owns one thread, and every native call for this handle is serialized on
            // it.
            val thread = HandlerThread("vd-slides").apply { start() }
            val dispatcher = Handler(thread.looper).asCoroutineDispatcher("vd-slides")
            return SlidesSession(nativeHandle, thread, dispatcher)
        }
    }

    /** Re-snapshot meta from native and bump generation (all mutating/undo paths). */
    private fun bumpChanged(slide: Int = -1) {
        // Generation is bumped before meta is re-read. A collector of generation may briefly see
        // the old meta.
        _generation.value = _generation.value + 1
        _meta.value = SlidesMeta.parse(VdSlidesNative.meta(handle))
        _slideChanges.tryEmit(SlideChange(slide, _generation.value))
        // This runs on the engine thread, so the callback must not block or call back into this
        // session synchronously.
        onChanged?.invoke()
    }

    /** One applied change: the single slide it touched (-1 for several or the deck's structure) and the generation after it. */
    data class SlideChange(val slide: Int, val generation: Int)

    private val _slideChanges = MutableSharedFlow<SlideChange>(extraBufferCapacity = 64)

    /** Every change applied by an edit, undo or redo, in order. Emitted without blocking the engine thread: when a slow collector's buffer is full, the newest change is dropped. */
    val slideChanges: SharedFlow<SlideChange> = _slideChanges

    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 8)

    /** Changes the engine makes of its own accord (e.g. re-laying out text once typefaces change); what is shown must be redrawn. */
    val events: SharedFlow<Unit> = _events

    /** Host callback; invoked on the engine dispatcher after any mutation. */
    var onChanged: (() -> Unit)? = null

    private suspend fun <T> onEngine(block: () -> T): T = withContext(dispatcher) {
        // Checked on the engine thread, in the same queue as the close block, so a call either
        // runs fully before destroy or is rejected.
        if (closing || handle == 0L) throw CancellationException("Presentation session is closed")
        block()
    }

    // ---------------------------------------------------------------- Meta / queries

    fun hasUndo(): Boolean = _meta.value.canUndo
    fun hasRedo(): Boolean = _meta.value.canRedo

    suspend fun refreshMeta(): SlidesMeta = onEngine {
        val m = SlidesMeta.parse(VdSlidesNative.meta(handle))
        _meta.value = m
        m
    }

    suspend fun shapeInfo(sheet: Int, shape: Int): SlideShapeInfo? = onEngine {
        SlideShapeInfo.parse(VdSlidesNative.shapeInfo(handle, sheet, shape))
    }

    suspend fun shapeText(sheet: Int, shape: Int): String = onEngine {
        VdSlidesNative.shapeText(handle, sheet, shape)
    }

    suspend fun notes(sheet: Int): String = onEngine {
        VdSlidesNative.notes(handle, sheet)
    }

    suspend fun documentFontNames(): List<String> = onEngine {
        VdSlidesNative.documentFontNames(handle).toList()
    }

    suspend fun hitShape(sheet: Int, xEmu: Float, yEmu: Float): Int = onEngine {
        VdSlidesNative.hitShape(handle, sheet, xEmu, yEmu)
    }

    /** The shape's rectangle and rotation (left, top, right, bottom, degrees); empty when the engine has none. */
    suspend fun shapeRect(sheet: Int, shape: Int): FloatArray = onEngine {
        VdSlidesNative.shapeRect(handle, sheet, shape) ?: FloatArray(0)
    }

    /** The id of the shape under ([x], [y]) on slide [sheet], or -1 for none. */
    suspend fun shapeAt(sheet: Int, x: Float, y: Float): Int = hitShape(sheet, x, y)

    /**
     * Ids of the shapes on slide [sheet] whose text can be edited, in the engine's order: the
     * shapes of the search snapshot (the ones holding text) that the engine reports editable.
     */
    suspend fun editableShapesOn(sheet: Int): List<Int> {
        val ids = searchChunks().filter { it.slide == sheet && !it.isNotes }.map { it.shapeId }.distinct()
        return ids.filter { shapeInfo(sheet, it)?.editable == true }
    }

    // ---------------------------------------------------------------- Mutations

    /** Apply a batch of ops; a non-zero first result element marks a change. */
    suspend fun apply(batch: SlideOpBatch): IntArray = onEngine {
        val meta = VdSlidesNative.applyOps(handle, batch.encode())
        // Arrays shorter than 4 are treated as "no change", and meta and generation are left
        // untouched.
        if (meta.size >= 4 && meta[0] != 0) bumpChanged(if (meta[1] != 0) -1 else meta[2])
        meta
    }

    suspend fun undo(): IntArray = onEngine {
        val meta = VdSlidesNative.undo(handle)
        if (meta.size >= 4 && meta[0] != 0) bumpChanged(if (meta[1] != 0) -1 else meta[2])
        meta
    }

    suspend fun redo(): IntArray = onEngine {
        val meta = VdSlidesNative.redo(handle)
        if (meta.size >= 4 && meta[0] != 0) bumpChanged(if (meta[1] != 0) -1 else meta[2])
        meta
    }

    suspend fun breakUndoGroup() = onEngine { VdSlidesNative.breakUndoGroup(handle) }

    // ---------------------------------------------------------------- Renderers (caller-owned Bitmaps)

    suspend fun renderTile(sheet: Int, scale: Float, rx: Float, ry: Float, rw: Float, rh: Float,
                           bitmap: Bitmap) = onEngine {
        VdSlidesNative.renderTile(handle, sheet, scale, rx, ry, rw, rh, bitmap)
    }

    suspend fun renderThumb(sheet: Int, bitmap: Bitmap) = onEngine {
        VdSlidesNative.renderThumb(handle, sheet, bitmap)
    }

    suspend fun renderShape(sheet: Int, shape: Int, scale: Float,
                            rx: Float, ry: Float, rw: Float, rh: Float,
                            bitmap: Bitmap) = onEngine {
        VdSlidesNative.renderShape(handle, sheet, shape, scale, rx, ry, rw, rh, bitmap)
    }

    /** Tell the engine that the available typefaces changed. */
    suspend fun fontsChanged() = onEngine {
        VdSlidesNative.fontsChanged(handle)
        _events.tryEmit(Unit)
    }

    // ---------------------------------------------------------------- Search

    /**
     * Take the search snapshot on [dispatcher], then decode it into per-slide
     * chunks on the default dispatcher.
     */
    suspend fun searchChunks(): List<SlideSearchChunk> {
        val snap = onEngine { VdSlidesNative.searchSnapshot(handle) }
        // Decoding runs off the engine thread, so a large snapshot does not hold up rendering or
        // edits.
        return withContext(Dispatchers.Default) {
            SearchSnapshotCodec.decodeSlides(snap)
        }
    }

    suspend fun exportPptx(): ByteArray = onEngine { VdSlidesNative.exportPptx(handle) }

    suspend fun exportOdp(): ByteArray = onEngine { VdSlidesNative.exportOdp(handle) }

    /** Export the whole presentation as PDF. */
    suspend fun exportPdf(): ByteArray = onEngine { VdSlidesNative.exportPdf(handle) }

    /** Export the given slides as PDF; [substituteOle] is passed through to the engine. */
    suspend fun exportPdf(slideIndices: IntArray, substituteOle: Boolean): ByteArray = onEngine {
        VdSlidesNative.exportPdfOptions(handle, slideIndices, substituteOle)
    }

    /** Close on the engine thread (post-close calls throw CancellationException). */
    @Synchronized
    fun close() {
        // Repeat calls return here, so only the first close() queues a destroy.
        if (closing) return
        // Set before queuing, so any engine call that reaches its check after this point throws
        // instead of touching a handle about to be freed.
        closing = true
        // Teardown runs as a block on the engine dispatcher. Blocks queued before it finish first,
        // so destroy never runs while another native call is using the handle.
        scope.launch {
            val h = handle
            // Zeroed before destroy so the handle == 0L guard in onEngine also rejects later work.
            handle = 0L
            if (h != 0L) VdSlidesNative.destroy(h)
            scope.cancel()
            // The thread is quit last, from its own looper. quitSafely still delivers messages
            // already due, so this block is never cut short.
            thread.quitSafely()
        }
    }
}
