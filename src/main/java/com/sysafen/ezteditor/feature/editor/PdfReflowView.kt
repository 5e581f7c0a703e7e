/*
 * Reads a PDF from a URI into memory, opens it natively and imports its pages in chunks of 2, 4,
 * 8, 16 and then 32 pages, adopting an EditorSession from the first committed chunk and showing it
 * read-only in a reflow-mode DocumentView. After each chunk the strip is laid out again, and once
 * enough pages are in, a PDF with too little text is switched to a scanned notice that can keep
 * the handle open for OCR. Every native call on the session or PDF handle goes through one mutex.
 * Because of that, destroy, which tears down on its own scope, waits for any staging, commit or
 * OCR run before closing them.
 */
package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.VdNative
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Read-only reading view for a PDF. Pages are imported in growing chunks and
 * shown in a [DocumentView] in reflow mode; a PDF without enough text is
 * reported as scanned and, if a provider is available, can be run through OCR.
 */
class PdfReflowView(context: Context) : FrameLayout(context) {

  /**
   * Starts hidden; bindSession shows it. The scroll and interaction callbacks read the outer
   * properties at call time, so hosts can set them after construction and destroy can clear them.
   */
  internal val docView = DocumentView(context).apply {
    isEditable = false
    viewModeValue = DocViewMode.REFLOW
    reflowZoomEnabled = true
    onReadingScroll = { delta, settled ->
      this@PdfReflowView.onReadingScroll?.invoke(delta, settled)
    }
    onReadingInteractionStart = {
      this@PdfReflowView.onReadingInteractionStart?.invoke()
    }
    visibility = GONE
  }

  internal val statusLabel = TextView(context).apply {
    text = context.getString(R.string.ed_pdf_reflow_loading)
    gravity = Gravity.CENTER_HORIZONTAL
  }
  /**
   * Until a scanned notice or error appears, this aborts the import and then asks to exit;
   * showScannedNotice and showError replace the listener with exit only.
   */
  private val cancelButton = Button(context).apply {
    text = context.getString(R.string.ed_pdf_reflow_cancel)
    setOnClickListener {
      cancelImport()
      onExitRequested?.invoke()
    }
  }
  /**
   * Hidden until showScannedNotice finds both an OCR provider and an open PDF handle.
   */
  private val ocrButton = Button(context).apply {
    text = context.getString(R.string.ed_pdf_reflow_run_ocr)
    visibility = GONE
    setOnClickListener { runOcr() }
  }
  /**
   * The child order is progress bar, status, OCR button, cancel. Other methods find the progress
   * bar as child 0, so a view inserted ahead of it would break those lookups. At density 2.0 the
   * padding is 48px and each top margin 24px.
   */
  private val progressOverlay = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    gravity = Gravity.CENTER_HORIZONTAL
    val pad = (24 * resources.displayMetrics.density).toInt()
    setPadding(pad, pad, pad, pad)
    addView(ProgressBar(context), LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      .apply { gravity = Gravity.CENTER_HORIZONTAL })
    addView(statusLabel, LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      .apply { gravity = Gravity.CENTER_HORIZONTAL; topMargin = pad / 2 })
    addView(ocrButton, LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      .apply { gravity = Gravity.CENTER_HORIZONTAL; topMargin = pad / 2 })
    addView(cancelButton, LinearLayout.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      .apply { gravity = Gravity.CENTER_HORIZONTAL; topMargin = pad / 2 })
  }

  /**
   * Bottom badge showing "loaded of total" while chunks remain; onLoadProgress hides it once all
   * pages are in.
   */
  private val loadingMore = TextView(context).apply {
    visibility = GONE
    val hPad = (12 * resources.displayMetrics.density).toInt()
    val vPad = (6 * resources.displayMetrics.density).toInt()
    setPadding(hPad, vPad, hPad, vPad)
    setBackgroundColor(ContextCompat.getColor(context,
      com.sysafen.ezteditor.core.ui.R.color.canvas_bg))
  }

  /**
   * Main.immediate brings every step back to the main thread after each withContext, so views can
   * be touched directly. SupervisorJob keeps one failing child, such as a tile render, from
   * cancelling the import.
   */
  private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

  /** Serialises native work on the session and the PDF handle. */
  private val nativeGate = Mutex()

  /**
   * Set only by destroy. It is checked after suspensions and inside each nativeGate block, so no
   * native work starts once teardown has begun.
   */
  @Volatile
  internal var destroyed = false

  /**
   * Holds the session adopted from the first committed chunk, or the OCR commit. It is replaced
   * and closed only while nativeGate is held.
   */
  @Volatile
  private var session: EditorSession? = null

  /** Open PDF handle, 0 when none; also lets [cancelImport] abort the native import. */
  private val pdfHandleRef = AtomicLong(0L)

  /** Outlives [scope] so [destroy] can still close the native handles. */
  private val teardownScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  var onSourcePageChanged: ((Int) -> Unit)? = null
  var onExitRequested: (() -> Unit)? = null
  var onReadingTap: (() -> Unit)? = null
  var onReadingScroll: ((Float, Boolean) -> Unit)? = null
  var onReadingInteractionStart: (() -> Unit)? = null

  /**
   * Strip-y boundaries of the source pages, used to map the reading position
   * back to a page. Empty until known.
   */
  internal var anchors = FloatArray(0)

  /**
   * currentSourcePage returns this until anchors are known.
   */
  internal var initialSourcePage = 0
  internal var scrolledToInitialPage = false
  /**
   * Starts at -1 so the first reportSourcePage always notifies.
   */
  private var lastReportedPage = -1
  private var loadedPages = 0
  private var totalPages = 0
  internal var displayName = ""

  private var importJob: Job? = null
  /**
   * Lets non-forced relayouts skip when the effective layout width is unchanged; runOcr zeroes it.
   */
  private var lastLayoutWidthDp = 0f
  // Set once the scanned-document check has run.
  private var emptyVerdictDone = false

  // True while the scanned notice offers OCR; the PDF handle then stays open.
  @Volatile private var awaitingOcr = false
  /**
   * Non-null while OCR runs, which makes a second runOcr call a no-op.
   */
  private var ocrJob: Job? = null

  /**
   * The order of the addView calls sets the stacking order: the document at the bottom, the badge
   * above it and the overlay on top.
   */
  init {
    setBackgroundColor(ContextCompat.getColor(context,
      com.sysafen.ezteditor.core.ui.R.color.canvas_bg))
    addView(docView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    addView(loadingMore, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
      Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    addView(progressOverlay, LayoutParams(
      LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
  }

  /**
   * Works once per instance and is ignored after destroy. The handle is closed when the import
   * ends, unless the scanned notice is waiting for OCR.
   */
  fun start(uri: Uri, displayName: String, initialSourcePage: Int) {
    if (destroyed || importJob != null) return
    this.initialSourcePage = initialSourcePage
    this.displayName = displayName
    importJob = scope.launch {
      try {
        // The whole file is read on the IO dispatcher; readPdfBytes throws for a missing stream or
        // an oversized file, and the catch below handles that.
        val bytes = withContext(Dispatchers.IO) { readPdfBytes(uri) }
        ensureActive()
        withContext(Dispatchers.Default) {
          VdNative.ensureInitialized(context.applicationContext)
        }
        val pdf = withContext(Dispatchers.Default) { VdNative.pdfOpen(bytes) }
        // A 0 handle means the open failed. The native error text is used, with a fallback when it
        // is blank.
        if (pdf == 0L) error(VdNative.lastError().ifBlank { "Cannot open PDF" })
        pdfHandleRef.set(pdf)
        loadChunks(pdf, displayName)
        if (!awaitingOcr) closePdfHandle()
      } catch (e: Throwable) {
        // ensureActive rethrows when the job was cancelled, so a cancel shows no error. The error
        // appears only if no session exists yet; a failure in a later chunk leaves the pages
        // already loaded on screen.
        if (destroyed) return@launch
        coroutineContext.ensureActive()
        if (session == null) showError()
      }
    }
  }

  /** Imports the pages in chunks that double in size, binding the session after the first. */
  private suspend fun loadChunks(pdf: Long, displayName: String) {
    // The `return`s inside withLock leave loadChunks entirely; withLock still releases the mutex
    // on the way out.
    val pageCount = nativeGate.withLock {
      if (destroyed) return
      withContext(Dispatchers.Default) { VdNative.pdfPageCount(pdf) }
    }
    if (pageCount <= 0) error(VdNative.lastError().ifBlank { "Empty PDF" })
    totalPages = pageCount
    var doc = 0L
    var next = 0
    var chunkPages = FIRST_CHUNK_PAGES
    // For 70 pages the ranges are [0,2), [2,6), [6,14), [14,30), [30,62) and [62,70): the chunk
    // sizes are 2, 4, 8, 16, 32 and 8.
    while (next < pageCount && !destroyed) {
      val end = minOf(next + chunkPages, pageCount)
      val first = next
      val pages = IntArray(end - first) { first + it }
      next = end
      // Staged under the lock too, so destroy cannot close the handle while the pages are read.
      val staged = nativeGate.withLock {
        if (destroyed) return
        withContext(Dispatchers.Default) {
          // doc is 0 for the first chunk and the committed document afterwards, so later chunks
          // are staged into the same document.
          VdNative.pdfStagePages(pdf, pages, doc, progressListener())
        }
      }
      if (!staged) error(VdNative.lastError().ifBlank { "cancelled" })
      coroutineContext.ensureActive()
      var adopted: EditorSession? = null
      nativeGate.withLock {
        if (destroyed) return
        val committed = withContext(Dispatchers.Default) {
          VdNative.pdfCommitPages(pdf, doc, displayName)
        }
        if (committed == 0L) error(VdNative.lastError().ifBlank { "cancelled" })
        // The first commit creates the document. If adopting it fails, the native document is
        // destroyed before rethrowing, so it is not left behind.
        if (doc == 0L) {
          doc = committed
          val adoptedSession = try {
            EditorSession.adopt(context.applicationContext, doc)
          } catch (e: Throwable) {
            VdNative.destroy(doc)
            doc = 0L
            throw e
          }
          adopted = adoptedSession
          session = adoptedSession
        }
      }
      loadedPages = next
      if (destroyed) return
      // adopted is non-null only on the first pass, which binds the view. Later passes only
      // relayout with force so the new pages appear.
      val fresh = adopted
      if (fresh != null) {
        bindSession(fresh)
      } else {
        session?.let { relayout(it, true) }
      }
      // On a scanned verdict the import stops here. awaitingOcr may then keep start from closing
      // the handle.
      if (hasNothingToReflow(session, next, pageCount)) {
        showScannedNotice()
        return
      }
      onLoadProgress(next, pageCount)
      chunkPages = (chunkPages * 2).coerceAtMost(MAX_CHUNK_PAGES)
    }
  }

  /** True when the loaded pages carry too little text to be worth reading reflowed. */
  private suspend fun hasNothingToReflow(session: EditorSession?, loaded: Int, total: Int): Boolean {
    if (session == null || loaded <= 0 || emptyVerdictDone) return false
    // The check waits until at least 5 pages are in, or all of them. With chunks of 2 then 4, it
    // first runs at 6 loaded pages, where the threshold is 480 characters.
    if (loaded < MIN_PAGES_BEFORE_EMPTY_VERDICT && loaded < total) return false
    emptyVerdictDone = true
    // If the text search throws, the count becomes Int.MAX_VALUE, so the document is never judged
    // scanned on an error.
    val chars = runCatching {
      session.searchChunks().sumOf { it.text.length }
    }.getOrDefault(Int.MAX_VALUE)
    return chars < loaded * EMPTY_CHARS_PER_PAGE
  }

  /**
   * The whole stream is read before the size check, against a limit of 268,435,456 bytes. Both
   * failures throw from require or requireNotNull.
   */
  internal fun readPdfBytes(uri: Uri): ByteArray =
    context.applicationContext.contentResolver.openInputStream(uri).use { stream ->
      requireNotNull(stream) { "Cannot open $uri" }
      val bytes = stream.readBytes()
      require(bytes.size <= MAX_PDF_BYTES) { "PDF too large for reading view" }
      bytes
    }

  /**
   * Native progress may arrive on any thread, so the update is posted to the label, and destroyed
   * is checked when it runs.
   */
  internal fun progressListener() = object : VdNative.ProgressListener {
    override fun onProgress(done: Int, total: Int) {
      statusLabel.post {
        if (!destroyed) {
          statusLabel.text = context.getString(R.string.ed_pdf_reflow_loading_more, done, total)
        }
      }
    }
  }

  /**
   * Called for the first chunk's session and again after OCR. Each call starts its own layout and
   * generation collectors in scope.
   */
  private fun bindSession(session: EditorSession) {
    docView.listener = readOnlyListener(session)
    docView.visibility = VISIBLE
    progressOverlay.visibility = GONE
    scope.launch { collectLayoutInfo(session, this@PdfReflowView) }
    scope.launch { session.generation.collect(GenerationCollector(this@PdfReflowView)) }
    relayout(session, true)
  }

  /**
   * Every input and editing callback is a no-op, which keeps the view read-only. Only taps,
   * scrolling, reflow zoom and tile requests do anything.
   */
  private fun readOnlyListener(session: EditorSession) = object : DocumentView.Listener {
    override fun imeBackspace() {}

    override fun imeCommit(text: String) {}

    override fun imeEnter() {}

    override fun imeFinishComposing() {}

    override fun imeSetComposing(text: String) {}

    override fun onDoubleTap(x: Float, y: Float) {}

    override fun onHandleDrag(start: Boolean, x: Float, y: Float) {}

    override fun onImageMoveTo(x: Float, y: Float) {}

    override fun onImageResize(left: Float, top: Float, right: Float, bottom: Float) {}

    override fun onLongPress(x: Float, y: Float) {}

    override fun onReflowZoomChanged(zoom: Float) {
      // A zoom change alters the effective layout width, so the layout is forced and the reading
      // anchor is kept.
      relayout(session, true, true)
    }

    override fun onScrolled(x: Float, y: Float) {
      reportSourcePage()
    }

    override fun onTableSelect(scope: TableSelectionScope) {}

    override fun onTap(x: Float, y: Float) {
      onReadingTap?.invoke()
    }

    override fun onZoomGesture(zoom: Float) {}

    override fun requestTile(x: Float, y: Float, w: Float, h: Float, zoom: Float,
                             bmp: Bitmap, done: Runnable) {
      // The tile is rendered in scope, and done runs after the render returns.
      scope.launch {
        session.renderTile(x, y, w, h, zoom, bmp)
        done.run()
      }
    }

    override fun textAfterCursor(n: Int): CharSequence = ""

    override fun textBeforeCursor(n: Int): CharSequence = ""
  }

  /**
   * Example: width 1080px at density 2.625 is about 411.4dp, so the maximum zoom is 411.4/170,
   * about 2.42. At zoom 1.5 the layout width is about 274.3dp. Nothing happens before the view has
   * a width.
   */
  private fun relayout(session: EditorSession, force: Boolean, preserveAnchor: Boolean = false) {
    if (width <= 0) return
    val widthDp = (width - paddingLeft - paddingRight) / resources.displayMetrics.density
    docView.reflowZoomMax = (widthDp / MIN_REFLOW_WIDTH_DP).coerceAtLeast(1f)
    val layoutWidthDp = widthDp / docView.currentReflowZoom()
    if (!force && layoutWidthDp == lastLayoutWidthDp) return
    lastLayoutWidthDp = layoutWidthDp
    scope.launch {
      // The anchor must be taken before the width change, because reflow moves the blocks.
      // Lays the strip out at the new width, keeping the reading anchor and the page anchors.
      com.sysafen.ezteditor.feature.editor.relayout(this@PdfReflowView, session, preserveAnchor, layoutWidthDp)
      reportSourcePage()
    }
  }

  /** Remembers which block sits a third of the way down the view, and where inside it. */
  internal suspend fun captureReadingAnchor(session: EditorSession): ReadingAnchor? {
    // The anchor uses the point a third of the way down and centred across, read from the block
    // rect with rect[1] as top and rect[3] as height. Example: top 1000, height 200 and stripY
    // 1050 give a fraction of 0.25. Any failure yields null.
    if (height <= 0 || width <= 0) return null
    val viewY = height / 3f
    val stripY = docView.stripYAt(viewY)
    return runCatching {
      val pos = session.hitTest(docView.viewToStripX(width / 2f), stripY)
      val rect = session.blockRect(pos)
      if (rect.size < 4 || rect[3] <= 0f) {
        null
      } else {
        ReadingAnchor(pos, ((stripY - rect[1]) / rect[3]).coerceIn(0f, 1f), viewY)
      }
    }.getOrNull()
  }

  /**
   * This is the inverse of captureReadingAnchor. With fraction 0.25 and a new block top 1300 and
   * height 200, strip-y 1350 is scrolled to the same view y.
   */
  internal suspend fun restoreReadingAnchor(session: EditorSession, anchor: ReadingAnchor?) {
    if (anchor == null) return
    val rect = runCatching { session.blockRect(anchor.pos) }.getOrNull()
    if (rect != null && rect.size >= 4) {
      docView.scrollToStripY(anchor.fraction * rect[3] + rect[1], anchor.viewY)
    }
  }

  private fun onLoadProgress(loaded: Int, total: Int) {
    if (loaded >= total) {
      loadingMore.visibility = GONE
      return
    }
    loadingMore.text = context.getString(R.string.ed_pdf_reflow_loading_more, loaded, total)
    loadingMore.visibility = VISIBLE
  }

  /**
   * Notifies only on a change of page, so repeated scroll events for the same page are dropped.
   */
  private fun reportSourcePage() {
    val page = currentSourcePage()
    if (page != lastReportedPage) {
      lastReportedPage = page
      onSourcePageChanged?.invoke(page)
    }
  }

  /**
   * Returns how many anchors lie at or above the strip-y a third of the way down. With anchors
   * [800, 1600, 2400] and stripY 900 it returns 1; past the last anchor it returns anchors.size.
   */
  fun currentSourcePage(): Int {
    if (anchors.isEmpty()) return initialSourcePage
    val stripY = docView.viewToStripY(height / 3f)
    var page = 0
    while (page < anchors.size && anchors[page] <= stripY) page++
    return page
  }

  /**
   * OCR is offered only with a provider and a still-open handle. awaitingOcr then tells start to
   * leave the handle open, and the button now only exits without cancelling.
   */
  private fun showScannedNotice() {
    val canOcr = PdfReflowOcr.COMPANION.provider != null && pdfHandleRef.get() != 0L
    awaitingOcr = canOcr
    statusLabel.text = context.getString(
      if (canOcr) R.string.ed_pdf_reflow_scanned_ocr else R.string.ed_pdf_reflow_scanned)
    ocrButton.visibility = if (canOcr) VISIBLE else GONE
    cancelButton.text = context.getString(R.string.ed_pdf_reflow_back_to_pages)
    cancelButton.setOnClickListener { onExitRequested?.invoke() }
    (progressOverlay.getChildAt(0) as? ProgressBar)?.visibility = GONE
    loadingMore.visibility = GONE
    docView.visibility = GONE
    progressOverlay.visibility = VISIBLE
  }

  /**
   * The overlay stays up with the spinner hidden. Cancel now only exits, because the import has
   * already ended.
   */
  private fun showError() {
    statusLabel.text = context.getString(R.string.ed_pdf_reflow_error)
    cancelButton.setOnClickListener { onExitRequested?.invoke() }
    (progressOverlay.getChildAt(0) as? ProgressBar)?.visibility = GONE
  }

  /**
   * Ignored without a provider, without an open handle, or while OCR is already running.
   */
  fun runOcr() {
    val provider = PdfReflowOcr.COMPANION.provider ?: return
    val pdf = pdfHandleRef.get()
    if (pdf == 0L || ocrJob != null) return
    ocrButton.visibility = GONE
    (progressOverlay.getChildAt(0) as? ProgressBar)?.visibility = VISIBLE
    statusLabel.text = context.getString(R.string.ed_pdf_reflow_ocr_running)
    ocrJob = scope.launch {
      var doc = 0L
      try {
        // Recognised under the lock, so destroy cannot close the handle while OCR reads it.
        val text = nativeGate.withLock {
          if (destroyed) return@launch
          withContext(Dispatchers.Default) {
            runOcrRecognize(provider, pdf)
          }
        } ?: throw IllegalStateException("no OCR text")
        coroutineContext.ensureActive()
        nativeGate.withLock {
          if (destroyed) return@launch
          doc = withContext(Dispatchers.Default) {
            VdNative.pdfCommitOcrText(pdf, text, displayName)
          }
          if (doc == 0L) error(VdNative.lastError().ifBlank { "cancelled" })
          // The chunk session, if any, is closed before the OCR document replaces it, all under
          // the lock.
          session?.close()
          session = EditorSession.adopt(context.applicationContext, doc)
        }
        val ocrSession = session ?: return@launch
        // Marking the verdict as done stops the OCR text from being checked again for being
        // scanned.
        emptyVerdictDone = true
        lastLayoutWidthDp = 0f
        progressOverlay.visibility = GONE
        bindSession(ocrSession)
      } catch (e: Throwable) {
        if (destroyed) return@launch
        // Cancellation rethrows here; any other failure shows the OCR-failed status with the
        // spinner hidden.
        coroutineContext.ensureActive()
        statusLabel.text = context.getString(R.string.ed_pdf_reflow_ocr_failed)
        (progressOverlay.getChildAt(0) as? ProgressBar)?.visibility = GONE
      } finally {
        // Clearing the job in finally lets runOcr start again after a failure or cancellation.
        ocrJob = null
      }
    }
  }

  /**
   * Does not take nativeGate, so it can reach a stage that is currently holding the lock.
   */
  fun cancelImport() {
    pdfHandleRef.get().takeIf { it != 0L }?.let { VdNative.pdfCancel(it) }
    importJob?.cancel()
  }

  private fun closePdfHandle() {
    // getAndSet makes the close happen at most once, even when both start and destroy reach it.
    val pdf = pdfHandleRef.getAndSet(0L)
    if (pdf != 0L) VdNative.pdfClose(pdf)
  }

  /**
   * A second call returns at once. The callbacks are cleared so nothing calls back into the host
   * after teardown.
   */
  fun destroy() {
    if (destroyed) return
    destroyed = true
    // Abort the native import before tearing down.
    cancelImport()
    scope.cancel()
    docView.listener = null
    onSourcePageChanged = null
    onReadingTap = null
    onReadingScroll = null
    onReadingInteractionStart = null
    // Runs on its own scope because scope is already cancelled. It waits for the lock so that an
    // in-flight stage, OCR run or commit finishes before the session and handle are closed.
    teardownScope.launch {
      nativeGate.withLock {
        session?.close()
        session = null
        closePdfHandle()
      }
      // The teardown scope cancels itself once the session and handle are closed.
      teardownScope.cancel()
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Only width changes matter. force is false, so a resize that keeps the same layout width
    // skips the layout pass.
    if (w != oldw) {
      session?.let { relayout(it, false, true) }
    }
  }

  fun setChromeViewportInsets(topPx: Int, bottomPx: Int) {
    if (paddingTop == topPx && paddingBottom == bottomPx) return
    // The horizontal padding is always set to 0 here; only the top and bottom insets come from the
    // arguments.
    setPadding(0, topPx, 0, bottomPx)
  }

  fun setTextScale(scale: Float) {
    // The zoom is set first, because relayout reads the current reflow zoom to compute the layout
    // width.
    docView.setReflowZoom(scale)
    session?.let { relayout(it, true, true) }
  }

  /** Current reflow text scale. */
  fun textScale(): Float = docView.currentReflowZoom()

  /**
   * pos is the block under the reference point, fraction the relative depth inside that block (0
   * to 1), and viewY the view y it should return to.
   */
  class ReadingAnchor(val pos: DocPosition, val fraction: Float, val viewY: Float)

  private companion object {
    // Used in the scanned check: fewer than 80 characters per loaded page, on average, counts as
    // scanned.
    const val EMPTY_CHARS_PER_PAGE = 80
    const val FIRST_CHUNK_PAGES = 2
    const val MAX_CHUNK_PAGES = 32
    const val MAX_PDF_BYTES = 256 * 1024 * 1024
    const val MIN_PAGES_BEFORE_EMPTY_VERDICT = 5
    const val MIN_REFLOW_WIDTH_DP = 170f
  }
}
