package com.sysafen.ezteditor.feature.editor

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.sysafen.ezteditor.core.common.DocumentAnalytics
import com.sysafen.ezteditor.core.ui.NativeAdSlotView
import com.sysafen.ezteditor.feature.smartactions.SmartActionMutationResult
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost
import com.sysafen.ezteditor.feature.smartactions.SmartOutline
import kotlinx.coroutines.launch

class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    private lateinit var docContainer: FrameLayout
    internal lateinit var docView: DocumentView
    private lateinit var imagebar: ImageBar
    private var nativeAdEligible = false
    private lateinit var nativeAdSlot: NativeAdSlotView
    internal var readAloudActive = false
    internal lateinit var readAloudBar: ReadAloudBar
    internal lateinit var readAloudController: ReadAloudController
    internal var readAloudLoading = false
    internal var readAloudRequest = 0
    private lateinit var selbar: SelectionBar
    private lateinit var tablebar: TableBar
    internal var readAloudParagraphs: List<ReadAloudParagraph> = emptyList()

    private fun stopReadAloud(clearHighlight: Boolean = true) {
        // Read before the fields are reset, so the highlight is cleared only when something was
        // playing, loading or queued.
        val wasActive = readAloudActive || readAloudLoading || readAloudParagraphs.isNotEmpty()
        // Bumping the request number lets a read-aloud load started under an earlier number tell
        // that it has been stopped.
        readAloudRequest++
        readAloudLoading = false
        readAloudActive = false
        readAloudParagraphs = emptyList()
        if (::readAloudController.isInitialized) readAloudController.stop()
        val liveView = hasLiveView()
        // The bar is touched only while a view exists, since this can run after the view is gone.
        if (liveView && ::readAloudBar.isInitialized) readAloudBar.setVisibility(View.GONE)
        if (clearHighlight && wasActive) lifecycleScope.launch { viewModel.clearReadAloudHighlight() }
        // Redraws from the current state so no read-aloud UI is left showing.
        if (liveView && ::docView.isInitialized) renderUiState(viewModel.uiState.value)
    }

    private fun syncDocumentOverlaysFromState() {
        docView.setCaretRect(viewModel.caretRect.value)
        docView.setSelectionRectsValue(viewModel.selectionRects.value)
        docView.setImageSelectionRect(viewModel.imageSel.value?.rect)
        docView.setTableSelectionValue(viewModel.tableSel.value)
    }

    private fun trackAction(action: String) {
        DocumentAnalytics.action("wordviewer", "office_editor", action)
    }

    internal fun updateImageBar(sel: ImageSel?) {
        val editing = viewModel.uiState.value.mode == EditorMode.EDIT
        if (sel == null || !editing) {
            if (imagebar.visibility != View.GONE) imagebar.visibility = View.GONE
            return
        }
        imagebar.setReplaceEnabled(!sel.isChart)
        imagebar.visibility = View.VISIBLE
        // Positioned in post so the bar's width and height come from a layout pass after it became
        // visible.
        imagebar.post {
            val vx = docView.stripToViewX(sel.rect[0])
            val vyTop = docView.stripToViewY(sel.rect[1])
            val margin = dp(8f).toFloat()
            // coerceAtLeast keeps the upper bound at or above margin, so coerceIn gets a valid
            // range. With container 100, bar 120 and margin 8, the upper bound would be -28; it
            // becomes 8 and the bar sits at 8.
            imagebar.translationX = vx.coerceIn(
                margin,
                (docContainer.width - imagebar.width - margin).coerceAtLeast(margin),
            )
            // Places the bar 12dp above the image top, but never less than 6dp from the container
            // top.
            imagebar.translationY = (vyTop - imagebar.height - dp(12f)).let {
                if (it < dp(6f)) dp(6f).toFloat() else it
            }
        }
    }

    internal fun updateNativeAdEligibility(nativeAdEligible: Boolean) {
        // Stored first because updateNativeAdSuppression reads the field, not the parameter.
        this.nativeAdEligible = nativeAdEligible
        updateNativeAdSuppression()
        if (nativeAdEligible) loadNativeAd()
    }

    private fun updateNativeAdSuppression() {
        if (::nativeAdSlot.isInitialized) {
            nativeAdSlot.setSuppressed(!nativeAdEligible)
        }
    }

    internal fun updateSelbar(rects: FloatArray) {
        val editing = viewModel.uiState.value.mode == EditorMode.EDIT
        val tableType = viewModel.tableSel.value?.scope
        // A caret inside a cell counts as no table selection, so the selection bar can still show.
        val hasTableSel = tableType != null && tableType != TableSelectionScope.CARET
        // Fewer than 4 values means there is no first rect (x, y, width, height) to anchor to.
        if (!editing || rects.size < 4 || hasTableSel) {
            hideSelbar()
            return
        }
        selbar.visibility = View.VISIBLE
        selbar.post {
            val vx = docView.stripToViewX(rects[0])
            val vyTop = docView.stripToViewY(rects[1])
            val margin = dp(8f).toFloat()
            selbar.translationX = vx.coerceIn(
                margin,
                (docContainer.width - selbar.width - margin).coerceAtLeast(margin),
            )
            selbar.translationY = (vyTop - dp(46f)).let { if (it < dp(6f)) dp(6f).toFloat() else it }
        }
    }

    internal fun updateTableBar(sel: TableSel?) {
        val editing = viewModel.uiState.value.mode == EditorMode.EDIT
        val hasTextSelection = viewModel.selectionRects.value.size >= 4
        // With a caret-scope table selection plus a text selection, the selection bar is used and
        // this bar stays hidden.
        val keepTextSelection = hasTextSelection && sel?.scope == TableSelectionScope.CARET
        if (sel == null || !editing || keepTextSelection || viewModel.imageSel.value != null || sel.caretRect.size < 4) {
            if (tablebar.visibility != View.GONE) tablebar.visibility = View.GONE
            return
        }
        val status = when (sel.scope) {
            // Row and column are shown 1-based; context indices are 0-based.
            TableSelectionScope.CARET,
            TableSelectionScope.CELL,
            -> getString(
                R.string.ed_table_status_cell,
                sel.context.row + 1,
                sel.context.column + 1,
            )
            TableSelectionScope.ROW -> getString(R.string.ed_table_status_row, sel.context.row + 1)
            TableSelectionScope.COLUMN -> getString(R.string.ed_table_status_column, sel.context.column + 1)
            TableSelectionScope.TABLE -> getString(R.string.ed_table_status_all)
        }
        tablebar.setStatus(status)
        tablebar.bind(
            sel.scope,
            sel.context.regularGrid,
            sel.context.rowCount,
            sel.context.columnCount,
        )
        tablebar.visibility = View.VISIBLE
        tablebar.post {
            // Anchors to the selected cells when there are any, otherwise to the caret.
            val rect = sel.selectionRects.takeIf { it.size >= 4 } ?: sel.caretRect
            // Centres on the rect; x=100 and width=40 give 120 in strip space before conversion.
            val centerX = docView.stripToViewX(rect[0] + rect[2] * 0.5f)
            val top = docView.stripToViewY(rect[1])
            val bottom = docView.stripToViewY(rect[1] + rect[3])
            val margin = dp(8f).toFloat()
            tablebar.translationX = (centerX - tablebar.width / 2f).coerceIn(
                margin,
                (docContainer.width - tablebar.width - margin).coerceAtLeast(margin),
            )
            val above = top - tablebar.height - dp(12f)
            val below = bottom + dp(12f)
            val maxY = (docContainer.height - tablebar.height - dp(6f)).toFloat()
            // Prefer above the selection, then below it, else pinned to the bottom edge.
            tablebar.translationY = when {
                above >= dp(6f) -> above
                below <= maxY -> below
                else -> maxY
            }
        }
    }

    override fun enterEditMode() {
        // Read-aloud stops even when already in edit mode, because this runs before the mode
        // check.
        stopReadAloud()
        if (viewModel.uiState.value.mode == EditorMode.EDIT) return
        viewModel.setMode(EditorMode.EDIT)
    }

    override fun enterReadMode() {
        if (viewModel.uiState.value.mode == EditorMode.READ) return
        viewModel.setMode(EditorMode.READ)
    }

    override fun onAlign(which: Int) = viewModel.setAlign(which)

    // region IME bridge

    override fun imeCommit(text: String) = viewModel.imeCommit(text)

    override fun imeBackspace() = viewModel.imeBackspace()

    override fun imeEnter() = viewModel.imeEnter()

    override fun imeSetComposing(text: String) = viewModel.imeSetComposing(text)

    override fun imeFinishComposing() = viewModel.imeFinishComposing()

    // endregion

    // region SmartActionsHost

    override suspend fun insertOutline(outline: SmartOutline): SmartActionMutationResult =
        viewModel.insertOutline(outline)

    // endregion
}
