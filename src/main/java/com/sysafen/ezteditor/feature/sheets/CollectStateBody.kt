/*
 * Starts one coroutine per sheets view-model stream in the caller's scope, and keeps the find bar
 * in step with the find state.
 */
package com.sysafen.ezteditor.feature.sheets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each launch returns at once, so this returns after starting all eight collectors, which run
 * until the scope is cancelled.
 */
suspend fun CoroutineScope.collectStateBody(fragment: SheetsFragment) {
    launch { CollectEventsJob(fragment).collect() }
    launch { CollectUiStateJob(fragment).collect() }
    launch { CollectDocumentFontsJob(fragment).collect() }
    launch { CollectGridInfoJob(fragment).collect() }
    launch { CollectFontRevisionJob(fragment).collect() }
    launch { CollectFormulaIndexJob(fragment).collect() }
    launch { fragment.viewModel.editStatus.collect(EditStatusCollector(fragment)) }
    launch {
        fragment.viewModel.findState.collect { fs ->
        val isEditing = fragment.viewModel.uiState.value.mode == SheetMode.EDIT
        // The bar is opened only while closed, so later emissions refresh its counts without
        // reseeding its query and option fields.
        if (fs.open) {
            if (!fragment.findBar.isOpen) {
                fragment.findBar.open(fs.query, fs.replacement, fs.matchCase, fs.wholeWord, isEditing)
            }
        } else if (fragment.findBar.isOpen) {
            fragment.findBar.close()
        }
        fragment.findBar.render(
            current = fs.current,
            count = fs.count,
            label = fs.label,
            busy = fs.busy,
            editable = isEditing,
            limitReached = fs.limitReached,
        )
        }
    }
}
