package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import com.sysafen.ezteditor.core.common.OfficeCrypto
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Owns a native document handle and a dedicated engine thread, plus the
 * state derived from it. All native work runs through [onEngine].
 */
class EditorSession private constructor(
  internal var handle: Long,
  private val thread: HandlerThread,
  val dispatcher: CoroutineDispatcher,
) {
  /**
   * SupervisorJob keeps one failed child from cancelling the whole scope.
   */
  val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
  @Volatile private var closing = false
  private val _meta = MutableStateFlow(DocMeta())
  val meta: StateFlow<DocMeta> = _meta
  private val _selectionState = MutableStateFlow(SelectionState())
  val selectionState: StateFlow<SelectionState> = _selectionState
  private val _layoutInfo = MutableStateFlow(LayoutInfo())
  val layoutInfo: StateFlow<LayoutInfo> = _layoutInfo
  private val _generation = MutableStateFlow(0)
  val generation: StateFlow<Int> = _generation
  var onChanged: (() -> Unit)? = null
  @Volatile private var lastMode = 0
  @Volatile private var lastWidth = 0f

  private suspend fun <T> onEngine(block: () -> T): T = withContext(dispatcher) {
    // This check runs on the engine thread after dispatch, so it reflects the state when the block
    // actually starts, not when it was queued.
    if (closing || handle == 0L) throw CancellationException("Document session is closed")
    block()
  }

  /**
   * Must run inside an engine block, because it reads native selection state; onChanged is
   * therefore invoked on the engine thread.
   */
  private fun bumpChanged() {
    _generation.value = _generation.value + 1
    refreshSelectionState()
    onChanged?.invoke()
  }

  /** Mirrors the native selection state into [selectionState]. */
  private fun refreshSelectionState() {
    _selectionState.value = SelectionState.decode(VdNative.selectionState(handle))
  }

  /**
   * Takes the search snapshot on the engine thread and decodes it on the
   * default dispatcher.
   */
  suspend fun searchChunks(): List<WriterSearchChunk> {
    val bytes = onEngine { VdNative.searchSnapshot(handle) }
    // Decoding happens off the engine thread so it does not hold up other native calls queued for
    // this handle.
    return withContext(Dispatchers.Default) { SearchSnapshotCodec.decodeWriter(bytes) }
  }

  suspend fun sourcePageAnchors(): FloatArray = onEngine { VdNative.sourcePageAnchors(handle) }
  suspend fun blockRect(position: DocPosition): FloatArray = onEngine { VdNative.blockRect(handle, position.encode()) }
  suspend fun chartJsonAt(position: DocPosition): String = onEngine { VdNative.chartJsonAt(handle, position.encode()) }
  suspend fun exportDocx(): ByteArray = onEngine { VdNative.exportDocx(handle) }
  suspend fun exportHwpx(): ByteArray = onEngine { VdNative.exportHwpx(handle) }
  suspend fun exportPdf(): ByteArray = onEngine { VdNative.exportPdf(handle) }
  suspend fun exportTxt(): ByteArray = onEngine { VdNative.exportTxt(handle) }
  suspend fun exportOdt(): ByteArray = onEngine { VdNative.exportOdt(handle) }
  suspend fun selectionRects(): FloatArray = onEngine { VdNative.selectionRects(handle) }

  suspend fun caretRect(): FloatArray = onEngine { VdNative.caretRect(handle) }

  suspend fun rangeRects(ranges: List<Pair<DocPosition, DocPosition>>): List<FloatArray> = onEngine {
    ranges.map { VdNative.rangeRects(handle, it.first.encode(), it.second.encode()) }
  }

  suspend fun tableSelectionRects(position: DocPosition, mode: Int): FloatArray =
    onEngine { VdNative.tableSelectionRects(handle, position.encode(), mode) }

  suspend fun hitTest(x: Float, y: Float): DocPosition = onEngine { DocPosition.decode(VdNative.hitTest(handle, x, y)) }
  suspend fun setSelection(anchor: DocPosition, cursor: DocPosition) = onEngine {
    VdNative.setSelection(handle, anchor.encode(), cursor.encode())
    // Selection changes refresh selection state but do not bump generation or call onChanged.
    refreshSelectionState()
  }

  // The native range holds two encoded positions of 21 bytes each.
  suspend fun selectionRange(): Pair<DocPosition, DocPosition> = onEngine {
    val bytes = VdNative.selectionRange(handle)
    // 42 bytes is two positions of 21 bytes; the second is decoded from offset 21.
    check(bytes.size >= 42) { "Invalid native selection range" }
    Pair(DocPosition.decode(bytes), DocPosition.decode(bytes, 21))
  }

  suspend fun selectedText(): String = onEngine { VdNative.selectedText(handle) }
  suspend fun zoneAt(x: Float, y: Float): ZoneHit = onEngine { ZoneHit.decode(VdNative.zoneAt(handle, x, y)) }
  suspend fun wordAt(pos: DocPosition): Pair<DocPosition, DocPosition> = onEngine {
    val bytes = VdNative.wordAt(handle, pos.encode())
    // The second position is read from offset 21.
    Pair(DocPosition.decode(bytes, 0), DocPosition.decode(bytes, 21))
  }

  suspend fun textAround(before: Int, after: Int): Array<String> =
    onEngine { VdNative.textAround(handle, before, after) }

  suspend fun lineMove(up: Boolean): DocPosition = onEngine { DocPosition.decode(VdNative.lineMove(handle, up)) }

  suspend fun blankCaretTarget(x: Float, y: Float): BlankCaretTarget? =
    onEngine { BlankCaretTarget.decode(VdNative.blankCaretTarget(handle, x, y)) }

  suspend fun tableContext(): TableContext? = onEngine { TableContext.from(VdNative.tableContext(handle)) }

  suspend fun documentFontNames(): List<String> = onEngine { VdNative.documentFontNames(handle).toList() }

  /** A non-zero first element signals that the document changed. */
  suspend fun apply(batch: OpBatch): IntArray = onEngine {
    val ids = VdNative.applyOps(handle, batch.encode())
    // An empty result or a zero first element leaves generation and selection state untouched.
    if (ids.isNotEmpty() && ids[0] != 0) bumpChanged()
    ids
  }

  suspend fun undo(): Boolean = onEngine { VdNative.undo(handle).also { if (it) bumpChanged() } }
  suspend fun redo(): Boolean = onEngine { VdNative.redo(handle).also { if (it) bumpChanged() } }
  suspend fun breakUndoGroup() = onEngine { VdNative.breakUndoGroup(handle) }
  suspend fun fontsChanged() = onEngine { VdNative.fontsChanged(handle) }

  suspend fun relayout(mode: Int, contentWidth: Float): LayoutInfo = onEngine {
    // Remembered so composeUpTo and composeMore can lay out again with the same mode and width;
    // before any relayout they are 0 and 0f.
    lastMode = mode
    lastWidth = contentWidth
    LayoutInfo.from(VdNative.layout(handle, mode, contentWidth)).also { _layoutInfo.value = it }
  }

  suspend fun renderTile(x: Float, y: Float, width: Float, height: Float, scale: Float, bitmap: Bitmap) = onEngine {
    VdNative.renderTile(handle, x, y, width, height, scale, bitmap)
  }

  suspend fun composeUpTo(scrollDoc: Float): Boolean = onEngine {
    val grew = VdNative.composeUpTo(handle, scrollDoc)
    // Lays out again after composing so layoutInfo includes the pages just composed.
    _layoutInfo.value = LayoutInfo.from(VdNative.layout(handle, lastMode, lastWidth))
    grew
  }

  suspend fun composeMore(chunkPages: Int): Boolean = onEngine {
    val grew = VdNative.composeMore(handle, chunkPages)
    _layoutInfo.value = LayoutInfo.from(VdNative.layout(handle, lastMode, lastWidth))
    grew
  }

  suspend fun refreshMeta(): DocMeta = onEngine {
    parseMeta(VdNative.meta(handle)).also { _meta.value = it }
  }

  /**
   * Reads the cached state from the last refresh and makes no engine call.
   */
  fun hasUndo(): Boolean = _selectionState.value.canUndo
  fun hasRedo(): Boolean = _selectionState.value.canRedo

  /** Closes after all queued engine work finishes, then stops the engine thread. */
  @Synchronized
  fun close() {
    if (closing) return
    closing = true
    // Runs on the engine thread, so destroy never overlaps a native call in progress. Blocks that
    // start after this point see closing and throw before touching the handle.
    scope.launch {
      val old = handle
      // Zeroed before destroy so any later block fails the handle check instead of using a freed
      // pointer.
      handle = 0L
      if (old != 0L) VdNative.destroy(old)
      // The scope is cancelled only after destroy, so this coroutine is not cut short before it
      // frees the handle.
      scope.cancel()
      // quitSafely still runs messages already queued; those find closing set and throw
      // CancellationException.
      thread.quitSafely()
    }
  }

  companion object {
    /**
     * The engine-thread step of [apply]: applies [batch] to [session]'s document and, when the
     * first element of the result is non-zero (the document changed), bumps its generation.
     * Must run on the session's engine thread.
     */
    @JvmStatic
    fun applyOf(session: EditorSession, batch: OpBatch): IntArray {
      val ids = VdNative.applyOps(session.handle, batch.encode())
      if (ids.isNotEmpty() && ids[0] != 0) session.bumpChanged()
      return ids
    }

    /** The engine-thread step of [rangeRects]: the rectangles of each range of [ranges] in [session]. */
    @JvmStatic
    fun rangeRectsOf(ranges: List<*>, session: EditorSession): List<FloatArray> = ranges.map {
      val range = it as Pair<*, *>
      VdNative.rangeRects(session.handle, (range.first as DocPosition).encode(), (range.second as DocPosition).encode())
    }

    /** Process-global; set once the native engine reports its fonts ready. */
    @Volatile private var fontsLoaded = false

    /** Registers the bundled fonts once per process; a font that fails to load is skipped. */
    fun ensureFonts(context: Context) {
      if (fontsLoaded) return
      synchronized(this) {
        // Checked again under the lock so two racing callers do not both register the fonts.
        if (fontsLoaded) return
        val am = context.assets
        for (name in listOf(
          "sans-r","sans-b","sans-i","sans-bi",
          "serif-r","serif-b","serif-i","serif-bi",
          "mono-r","mono-b",
          "sym",
          // Latin metric-compatible companions (Arial, Calibri, Cambria, Times, Courier).
          "arimo-r","arimo-b","arimo-i","arimo-bi",
          "carlito-r","carlito-b","carlito-i","carlito-bi",
          "caladea-r","caladea-b","caladea-i","caladea-bi",
          "tinos-r","tinos-b","tinos-i","tinos-bi",
          "cousine-r","cousine-b","cousine-i","cousine-bi",
        )) runCatching { am.open("fonts/$name.ttf").use { stream -> VdNative.addFont(name, stream.readBytes()) } }
        // If the engine does not report ready, the flag stays false and the next call registers
        // the whole list again.
        fontsLoaded = VdNative.fontsReady()
      }
    }

    fun lastError(): String = VdNative.lastError()

    fun open(context: Context, bytes: ByteArray, name: String, password: String? = null): EditorSession? {
      ensureFonts(context)
      val prepared = OfficeCrypto.prepare(bytes, name, password)
      val handle = VdNative.open(prepared, name)
      // Returns null when the native open yields a zero handle.
      return if (handle != 0L) spawn(handle) else null
    }

    /** @param handle native document pointer; the session destroys it on [close]. */
    fun adopt(context: Context, handle: Long): EditorSession {
      require(handle != 0L) { "Cannot adopt null document handle" }
      ensureFonts(context)
      return spawn(handle)
    }

    /** Spawns a session around a fresh handle, owning its dedicated thread. */
    private fun spawn(handle: Long): EditorSession {
      // One thread per session serialises every native call for its handle.
      val thread = HandlerThread("vd-engine").apply { start() }
      val dispatcher = Handler(thread.looper).asCoroutineDispatcher("vd-engine")
      return EditorSession(handle, thread, dispatcher)
    }

    /**
     * A blank, empty document — the starting point for a new file. Like [open], a zero handle is
     * refused: it throws with the engine's [lastError], so callers show why instead of running a
     * session whose every call is cancelled.
     */
    fun createEmpty(context: Context): EditorSession {
      ensureFonts(context)
      val handle = VdNative.create()
      check(handle != 0L) { VdNative.lastError().ifBlank { "The document engine made no document" } }
      return spawn(handle)
    }

    /** The bundled demo document. A zero handle is refused like [createEmpty]. */
    fun createDemo(context: Context): EditorSession {
      ensureFonts(context)
      val handle = VdNative.createDemo()
      check(handle != 0L) { VdNative.lastError().ifBlank { "The document engine made no document" } }
      return spawn(handle)
    }

    // Parses the native meta JSON; malformed input yields the default meta.
    internal fun parseMeta(json: String): DocMeta = try {
      val o = JSONObject(json)
      val ps = o.optJSONObject("pageSetup")
      val cols = o.optJSONObject("cols")
      val skipped = ArrayList<String>()
      o.optJSONArray("skipped")?.let { arr ->
        for (i in 0 until arr.length()) skipped.add(arr.optString(i))
      }
      // pagesEst falls back to pageCount, then to 1; for {"pageCount":5} it is 5.
      DocMeta(
        title = o.optString("title", "Tài liệu"),
        pageCount = o.optInt("pageCount", 1),
        partial = o.optBoolean("partial"),
        pagesEst = o.optInt("pagesEst", o.optInt("pageCount", 1)),
        words = o.optInt("words"),
        chars = o.optInt("chars"),
        charsNS = o.optInt("charsNS"),
        tableCount = o.optInt("tableCount"),
        canUndo = o.optBoolean("canUndo"),
        canRedo = o.optBoolean("canRedo"),
        header = o.optString("header"),
        footer = o.optString("footer"),
        pageSetup = PageSetup(
          size = ps?.optString("size", "A4") ?: "A4",
          landscape = ps?.optBoolean("landscape") ?: false,
          mTopPt = ps?.optDouble("mTop", 2.54)?.toFloat() ?: 2.54f,
          mRightPt = ps?.optDouble("mRight", 2.54)?.toFloat() ?: 2.54f,
          mBottomPt = ps?.optDouble("mBottom", 2.54)?.toFloat() ?: 2.54f,
          mLeftPt = ps?.optDouble("mLeft", 2.54)?.toFloat() ?: 2.54f,
          colsN = cols?.optInt("num", 1) ?: 1,
          colGapPt = cols?.optDouble("gapCm", 1.27)?.toFloat() ?: 1.27f,
        ),
        skipped = skipped,
        legacy = o.optBoolean("legacy"),
        fmt = o.optInt("fmt"),
        lossy = o.optBoolean("lossy"),
      )
    } catch (_: Throwable) {
      DocMeta()
    }
  }
}
