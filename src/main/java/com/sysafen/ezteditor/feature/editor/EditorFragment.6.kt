package com.sysafen.ezteditor.feature.editor

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sysafen.ezteditor.feature.smartactions.SmartActionsHost

/**
 * Host for the editor surface. Shows non-blocking toasts and the table menus.
 */
class EditorFragment : Fragment(), DocumentView.Listener, RibbonView.Listener, SmartActionsHost {

    private lateinit var toasts: LinearLayout

    // --- Toasts -----------------------------------------------------------

    /** Shows one non-blocking toast with [text], auto-removed after [durationMs]. */
    fun showToast(text: String, durationMs: Long) {
        // Shows nothing when the fragment is detached or has no view, so no chip is added to the
        // container.
        val context = context ?: return
        if (view == null) return
        val chip = TextView(context).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, com.sysafen.ezteditor.core.ui.R.color.on_primary))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
            setBackgroundResource(com.sysafen.ezteditor.core.ui.R.drawable.bg_toast)
            val padH = dp(14f)
            val padV = dp(11f)
            setPadding(padH, padV, padH, padV)
        }
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply { topMargin = dp(8f) }
        // The 8dp top margin separates stacked chips.
        toasts.addView(chip, params)
        // Each chip schedules its own removal, so several toasts can be visible at once and each
        // disappears after its own duration.
        chip.postDelayed({ toasts.removeView(chip) }, durationMs)
    }

    /**
     * Unlike the delete and insert menus, this menu opens without checking for a table selection.
     */
    private fun showTableVerticalAlignMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_vertical_align), listOf(
            SheetMenuItem(null, getString(R.string.ed_table_align_top)) {
                // Passes 0 for top, 1 for middle and 2 for bottom. The labels must stay in the
                // same order as these indices.
                viewModel.setTableVerticalAlign(0)
            },
            SheetMenuItem(null, getString(R.string.ed_table_align_middle)) {
                viewModel.setTableVerticalAlign(1)
            },
            SheetMenuItem(null, getString(R.string.ed_table_align_bottom)) {
                viewModel.setTableVerticalAlign(2)
            },
        ))
    }

    private fun showTableFormatMenu() {
        // Returns without showing a menu when no table is selected. The border and repeat-header
        // labels and toggles use this snapshot, so each action inverts the value read when the
        // menu opened.
        val ctx = viewModel.tableSel.value?.context ?: return
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_format_title), listOf(
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_highlight, getString(R.string.ed_table_fill)) {
                // The palette offers a no-fill entry as well as colors. Whatever it returns is
                // passed straight to setTableCellFill.
                EditorSheets.palette(
                    requireContext(),
                    getString(R.string.ed_table_fill_title),
                    getString(R.string.ed_table_no_fill),
                ) { viewModel.setTableCellFill(it) }
            },
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_center, getString(R.string.ed_table_vertical_align)) {
                showTableVerticalAlignMenu()
            },
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_left, getString(R.string.ed_table_alignment)) {
                showTableAlignmentMenu()
            },
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(if (ctx.bordersVisible) R.string.ed_table_hide_borders else R.string.ed_table_show_borders),
            ) {
                viewModel.setTableBorders(!ctx.bordersVisible)
            },
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_above,
                getString(if (ctx.repeatHeader) R.string.ed_table_stop_repeat_header else R.string.ed_table_repeat_header),
            ) {
                viewModel.setTableRepeatHeader(!ctx.repeatHeader)
            },
            null,
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_clear, getString(R.string.ed_table_clear_format)) {
                viewModel.clearTableCellFormatting()
            },
        ))
    }

    private fun showTableAlignmentMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_alignment), listOf(
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_left, getString(R.string.ed_table_align_left)) {
                // Passes 0 for left, 1 for center and 2 for right.
                viewModel.setTableAlignment(0)
            },
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_center, getString(R.string.ed_table_align_center)) {
                viewModel.setTableAlignment(1)
            },
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_align_right, getString(R.string.ed_table_align_right)) {
                viewModel.setTableAlignment(2)
            },
        ))
    }

    private fun showTableDeleteMenu() {
        val sel = viewModel.tableSel.value ?: return
        val items = mutableListOf<SheetMenuItem>()
        // Row deletion is offered only on a regular grid with at least two rows. A one-row table
        // can only be removed with the delete-all entry.
        if (sel.context.regularGrid && sel.context.rowCount > 1) {
            items.add(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_below, getString(R.string.ed_table_delete_row)) {
                viewModel.deleteTableRow()
            })
        }
        // Column deletion follows the same rule: it needs a regular grid and at least two columns.
        if (sel.context.regularGrid && sel.context.columnCount > 1) {
            items.add(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_right, getString(R.string.ed_table_delete_column)) {
                viewModel.deleteTableColumn()
            })
        }
        // Deleting the whole table is always offered, whatever the grid shape.
        items.add(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_delete, getString(R.string.ed_table_delete_all)) {
            viewModel.deleteTable()
        })
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_more_title), items)
    }

    private fun showTableInsertMenu() {
        // Returns without a menu when no table is selected. Which entries appear depends on
        // whether the grid is regular.
        val sel = viewModel.tableSel.value ?: return
        val items = if (sel.context.regularGrid) {
            listOf(
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_above, getString(R.string.ed_table_insert_row_above)) {
                    // true inserts above the current row and false inserts below.
                    viewModel.insertTableRow(true)
                },
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_below, getString(R.string.ed_table_insert_row_below)) {
                    viewModel.insertTableRow(false)
                },
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_left, getString(R.string.ed_table_insert_column_left)) {
                    // true inserts to the left of the current column and false to the right.
                    viewModel.insertTableColumn(true)
                },
                SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_right, getString(R.string.ed_table_insert_column_right)) {
                    viewModel.insertTableColumn(false)
                },
            )
        } else {
            // Irregular grids get no row/column inserts, only an explanatory
            // entry without an action.
            listOf(SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table, getString(R.string.ed_table_complex_rejected)))
        }
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_insert_title), items)
    }

    /**
     * Each entry sets the scope of the table selection: cell, row, column or the whole table.
     */
    private fun showTableSelectMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_select_title), listOf(
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table, getString(R.string.ed_table_select_cell)) {
                viewModel.selectTableScope(TableSelectionScope.CELL)
            },
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_row_below, getString(R.string.ed_table_select_row)) {
                viewModel.selectTableScope(TableSelectionScope.ROW)
            },
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table_col_right, getString(R.string.ed_table_select_column)) {
                viewModel.selectTableScope(TableSelectionScope.COLUMN)
            },
            SheetMenuItem(com.sysafen.ezteditor.core.ui.R.drawable.ic_table, getString(R.string.ed_table_select_all)) {
                viewModel.selectTableScope(TableSelectionScope.TABLE)
            },
        ))
    }

    /**
     * Passes preset indices 0 to 4 in menu order: plain, grid, header, banded and accent.
     */
    private fun showTableStyleMenu() {
        EditorSheets.menu(requireContext(), getString(R.string.ed_table_style_title), listOf(
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_clear,
                getString(R.string.ed_table_style_plain),
                getString(R.string.ed_table_style_plain_sub),
            ) { viewModel.applyTablePreset(0) },
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(R.string.ed_table_style_grid),
                getString(R.string.ed_table_style_grid_sub),
            ) { viewModel.applyTablePreset(1) },
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(R.string.ed_table_style_header),
                getString(R.string.ed_table_style_header_sub),
            ) { viewModel.applyTablePreset(2) },
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_table,
                getString(R.string.ed_table_style_banded),
                getString(R.string.ed_table_style_banded_sub),
            ) { viewModel.applyTablePreset(3) },
            SheetMenuItem(
                com.sysafen.ezteditor.core.ui.R.drawable.ic_highlight,
                getString(R.string.ed_table_style_accent),
                getString(R.string.ed_table_style_accent_sub),
            ) { viewModel.applyTablePreset(4) },
        ))
    }
}
