package com.sysafen.ezteditor.feature.sheets

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.R
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.newDocumentKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SheetsViewModel(
    private val app: Application,
) : AndroidViewModel(app) {

    private val opMutex = Mutex()
    private val _fontRevision = MutableStateFlow(0L)

    private lateinit var sel: GridSelection
    private var si = 0
    private var session: SheetSession? = null

    private var sourceUri: String? = null

    private var srcExt: String = "xlsx"

    private var protectionDirty = false
    private lateinit var sourceFormat: SheetsSourceFormat
    private var sourcePasswordProtected = false
    private var sourceSizeBytes: Long = 0L
    private var savedOutputPassword: String? = null
    private var outputPassword: String? = null
    private var exitAfterSaveRequested = false
    private val eventChannel = Channel<SheetEvent>(Channel.BUFFERED)

    fun insRows(below: Boolean) {
        if (!canEdit()) return

        op { s ->
            val batch = SheetOpBatch()
            // Rows go after the selection's last row when inserting below, otherwise at its first
            // row. For example, with rows 3–5 selected, "below" inserts at 6.
            batch.insRows(si, if (below) sel.r2 + 1 else sel.r1, span(true))

            applyTracked(s, batch)
        }
    }

    fun isExitAfterSaveRequested(): Boolean = exitAfterSaveRequested

    fun newDoc(ext: String, title: String?) {
        viewModelScope.launch {
            opMutex.withLock {
                // The session is built off the main thread, and the fields below are reset only
                // after it returns, so a throw from createSession leaves the current document's
                // state unchanged.
                val s = withContext(Dispatchers.Default) { createSession(app) }
                // A null or whitespace-only title falls back to the default title.
                val name =
                    title?.trim()
                        ?.takeIf { it.isNotEmpty() }
                        ?: str(R.string.sh_default_title)

                // ODS 면 ODS, 나머지는 xlsx.
                val newExt = if (ext == "ods") "ods" else "xlsx"

                sourceUri = null

                srcExt = newExt
                sourceFormat = SheetsSourceFormat.GENERATED
                sourceSizeBytes = 0L
                sourcePasswordProtected = false
                outputPassword = null
                savedOutputPassword = null
                protectionDirty = false

                val key = newDocumentKey("sheet")

                adoptSession(s, key, name, SheetMode.EDIT, true)
            }
        }
    }

    fun nextFind() {
        moveFind(1)
    }

    override fun onCleared() {
        closeSession()
        super.onCleared()
    }

    fun onExternalFontsChanged() = op { s ->
        s.fontsChanged()
        // StateFlow skips equal values, so the counter must change for collectors to be notified.
        _fontRevision.value = _fontRevision.value + 1
    }

    fun onFillDrag(src: GridSelection, dst: GridSelection) {
        if (!canEdit()) return

        op body@{ s ->
            val b1 = onFillB1(s)
            val b2 = onFillB2(s)

            val batch = sheetBuildFillBatch(si, src, dst, b1, b2)

            // A null batch means the fill was too large, so nothing is applied.
            if (batch == null) {
                toast(str(R.string.sh_fill_too_big))

                return@body
            }

            // An empty fill returns before the undo break and the selection event.
            if (batch.isEmpty) return@body

            applyTracked(s, batch)

            s.breakUndoGroup()

            // trySend never suspends, so if the buffer is full this event is dropped.
            eventChannel.trySend(SheetEvent.SelectCell(dst, false))
        }
    }
}
