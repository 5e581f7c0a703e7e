package com.sysafen.ezteditor.feature.slides

import android.app.Application
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlideXfrm
import com.sysafen.ezteditor.core.engine.SlidesMeta
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.feature.smartactions.LocalOutlineBuilder
import com.sysafen.ezteditor.feature.smartactions.SmartActionMutationResult
import com.sysafen.ezteditor.feature.smartactions.SmartCopy
import com.sysafen.ezteditor.feature.smartactions.SmartOutline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.min

class SlidesViewModel(application: Application) : AndroidViewModel(application) {
    private var exitAfterSaveRequested = false
    private val opMutex = Mutex()
    private var outputPassword: String? = null
    private var session: SlidesSession? = null
    private val _uiState = MutableStateFlow(SlidesUiState())
    val uiState: StateFlow<SlidesUiState> = _uiState.asStateFlow()
    private val _selection = MutableStateFlow<ShapeSel?>(null)
    val selection: StateFlow<ShapeSel?> = _selection.asStateFlow()
    val fontRevision = CustomFonts.revision
    val generation: StateFlow<Int> = MutableStateFlow(0)
    @OptIn(ExperimentalCoroutinesApi::class)
    val findState: StateFlow<FindReplaceState> = generation.flatMapLatest {
        session?.findStateFlow() ?: flowOf(com.sysafen.ezteditor.core.engine.FindReplaceState())
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), com.sysafen.ezteditor.core.engine.FindReplaceState())

    /**
     * Unlimited capacity means trySend never drops an event for lack of space. Events wait until
     * collected, and each goes to one collector only.
     */
    private val eventChannel = Channel<SlUiEvent>(Channel.UNLIMITED)
    val events: Flow<SlUiEvent> = eventChannel.receiveAsFlow()
    fun hasUndo() = _uiState.value.canUndo
    fun hasRedo() = _uiState.value.canRedo
    fun hasDocumentPassword() = outputPassword != null

    fun insertImage(uri: Uri) {
        val cur = _uiState.value.cur
        op { session ->
            runCatching {
                val cr = getApplication<Application>().contentResolver
                val bytes = withContext(Dispatchers.IO) {
                    cr.openInputStream(uri)?.use {
                        OfficeDocumentLimits.readDeclaredEntryBounded(it,
                            OfficeDocumentLimits.MAX_EMBEDDED_BINARY_BYTES,
                            "Embedded image")
                    }
                } ?: return@runCatching
                // Decode only the bounds to reject images that cannot be read.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                    toast(str(R.string.sl_invalid_image), 5000); return@runCatching
                }
                val iw = bounds.outWidth.toFloat(); val ih = bounds.outHeight.toFloat()
                val meta = metaNow() ?: SlidesMeta()
                val maxW = meta.slideWpx * 0.6f; val maxH = meta.slideHpx * 0.6f
                // Images are only ever shrunk, never enlarged, to fit 60% of the slide on both
                // axes. Example: a 1280x720 slide gives a 768x432 box, so a 2000x1000 image scales
                // by 0.384 to 768x384.
                val scale = min(1f, min(maxW / iw, maxH / ih))
                val w = iw * scale; val h = ih * scale
                // Any MIME type not listed, including null, is stored as png.
                val ext = when (cr.getType(uri)) {
                    "image/jpeg", "image/jpg" -> "jpg"
                    "image/webp" -> "webp"
                    else -> "png"
                }
                val batch = SlideOpBatch()
                batch.addShape(cur, 1, "", centeredXfrm(w, h), bytes, ext)
                val ids = applyBatch(session, batch)
                // The new shape is selected only when the batch returns a fourth id that is
                // non-negative.
                if (ids.size >= 4 && ids[3] >= 0) selectAfter(session, cur, ids[3])
            }.getOrElse { toast(str(R.string.sl_open_fail, it.message ?: "?")) }
        }
    }

    /**
     * Holds opMutex for the whole insertion, so no other op runs between reading the deck and
     * applying the batch. Fails on outlines with fewer than two items.
     */
    suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult = opMutex.withLock {
        require(outline.items.size >= 2) { "The outline needs at least two sections." }
        val s = checkNotNull(this.session) { "The presentation is not ready." }
        val chunks = s.searchChunks()
        // Only non-notes text on the first two slides counts as an existing agenda.
        check(chunks.none { !it.isNotes && it.slide <= 1 && LocalOutlineBuilder.isGeneratedOutlineTitle(it.text) }) {
            "An agenda slide is already present near the start of this presentation."
        }
        invalidateFormatOps()
        val meta = s.refreshMeta()
        // The agenda goes right after the first slide, or first in an empty deck.
        val index = minOf(meta.count, 1)
        // A non-positive slide size falls back to 1280x720, so the layout below never collapses to
        // zero.
        val slideW = meta.slideWpx.takeIf { it > 0f } ?: 1280f
        val slideH = meta.slideHpx.takeIf { it > 0f } ?: 720f
        val left = slideW * 0.075f
        val width = slideW * 0.85f
        val batch = SlideOpBatch()
        batch.addSlide(index)
        batch.addShape(index, 0,
            xfrm = SlideXfrm(toEmu(left), toEmu(slideH * 0.075f), toEmu(width), toEmu(0.14f * slideH)),
            text = outline.title, fontSize = 30f, align = 1, anchor = 1)
        val bodyXfrm = SlideXfrm(toEmu(left), toEmu(0.245f * slideH), toEmu(width), toEmu(slideH * 0.64f))
        val bodyText = outline.items.joinToString("\n") { "\u2022 $it" }
        val count = outline.items.size
        batch.addShape(index, 0, xfrm = bodyXfrm, text = bodyText,
            fontSize = when (count) { in 0..6 -> 22f; in 7..9 -> 19f; else -> 17f }, anchor = 2)
        val ids = applyBatch(s, batch)
        // A short or zero result means the insertion failed. It is reported as an error, not as
        // success.
        check(ids.size >= 4 && ids[0] != 0 && ids[1] != 0) { "The agenda slide could not be inserted." }
        _selection.value = null
        _uiState.update { it.copy(mode = SlidesMode.EDIT, cur = index, busy = false) }
        eventChannel.trySend(SlUiEvent.ScrollToSlide(index, true))
        SmartActionMutationResult(
            SmartCopy("Inserted one editable agenda slide with ${outline.items.size} items.",
                "\u0110\u00e3 ch\u00e8n m\u1ed9t slide n\u1ed9i dung c\u00f3 ${outline.items.size} m\u1ee5c v\u00e0 c\u00f3 th\u1ec3 ch\u1ec9nh s\u1eeda.").resolve(),
            listOf(SmartCopy("The new slide is part of this deck and the whole insertion is one Undo step.",
                "Slide m\u1edbi n\u1eb1m trong b\u00e0i tr\u00ecnh chi\u1ebfu n\u00e0y v\u00e0 to\u00e0n b\u1ed9 ph\u1ea7n ch\u00e8n l\u00e0 m\u1ed9t b\u01b0\u1edbc Ho\u00e0n t\u00e1c.").resolve()),
        )
    }

    fun insertShape(prst: String) {
        val cur = _uiState.value.cur
        val isLine = prst == "line"
        op { session ->
            runCatching {
                val meta = metaNow() ?: SlidesMeta()
                val w = meta.slideWpx * 0.5f; val h = meta.slideHpx * 0.5f
                val batch = SlideOpBatch()
                batch.addShape(cur, if (isLine) 2 else 0, prst, centeredXfrm(w, h))
                val ids = applyBatch(session, batch)
                if (ids.size >= 4 && ids[3] >= 0) selectAfter(session, cur, ids[3])
            }.getOrElse { toast(str(R.string.sl_open_fail, it.message ?: "?")) }
        }
    }

    fun insertTextbox() {
        val cur = _uiState.value.cur
        op { session ->
            runCatching {
                val meta = metaNow() ?: SlidesMeta()
                val w = meta.slideWpx * 0.5f; val h = meta.slideHpx * 0.18f
                val batch = SlideOpBatch()
                batch.addShape(cur, 0, xfrm = centeredXfrm(w, h), text = "")
                val ids = applyBatch(session, batch)
                if (ids.size >= 4 && ids[3] >= 0) selectAfter(session, cur, ids[3])
            }.getOrElse { toast(str(R.string.sl_open_fail, it.message ?: "?")) }
        }
    }

    fun isExitAfterSaveRequested() = exitAfterSaveRequested

    fun metaNow(): SlidesMeta? = session?.meta?.value

    fun moveSlide(from: Int, to: Int) {
        op { session ->
            val cur = _uiState.value.cur; val m = metaNow() ?: return@op
            // Out-of-range indexes and no-op moves are dropped without changing anything.
            if (from !in 0 until m.count || to !in 0 until m.count || from == to) return@op
            val same = from == cur
            // Keeps the current slide on the same content after the move. If it is the moved
            // slide, it follows it; if a slide jumps from before it to at or after it, it shifts
            // back one; if one jumps from after it to at or before it, it shifts forward one.
            // Example: cur=2, from=0, to=3 gives 1; cur=2, from=4, to=1 gives 3.
            applyBatch(session, SlideOpBatch().moveSlide(from, to)
                .setSlide(if (same) to else if (from < cur && cur <= to) cur - 1 else if (to <= cur && cur < from) cur + 1 else cur))
        }
    }
}
