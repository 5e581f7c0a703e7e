/*
 * Launches one child coroutine per view-model flow in the given scope, each forwarding its slice
 * of state to the fragment. The slidesState slices are deduplicated, so their collectors run only
 * on change. The find bar is opened or closed only when its shown state disagrees with the find
 * state, then re-rendered on every emission.
 */
package com.sysafen.ezteditor.feature.slides

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/** Collect all ViewModel state flows. */
internal fun CoroutineScope.collectStates(fragment: SlidesFragment) {
    launch { UiStateCollection(fragment)() }

    launch {
        // Pairing the target with the snapshot count makes a new snapshot emit even when the
        // insert target is unchanged.
        fragment.viewModel.slidesState.map { it.insertTarget to it.snapshotCount }.distinctUntilChanged().collect(
            DistinctUntilChangedCollector(fragment),
        )
    }

    launch { fragment.viewModel.slidesState.map { it.songToSync }.distinctUntilChanged().filterNotNull().collect(SongToSyncCollector(fragment)) }
    launch { fragment.viewModel.slidesState.map { it.textEditId }.distinctUntilChanged().collect(TextEditIdCollector(fragment)) }
    launch { fragment.viewModel.slidesState.map { it.shapeClipboard }.distinctUntilChanged().collect(ShapeClipboardCollector(fragment)) }
    launch {
        // Only the SAVED state forces the pending typing chunk to save.
        fragment.viewModel.editStatus.collect { s ->
            if (s.state == SlidesEditState.SAVED) fragment.typingChunk.forceSave()
        }
    }
    launch {
        fragment.viewModel.findState.collect { find ->
            val editable = fragment.viewModel.uiState.value.mode == SlidesMode.EDIT
            if (find.open && !fragment.findBar.isOpen) {
                fragment.findBar.open(find.query, find.replacement, find.matchCase, find.wholeWord, editable)
            } else if (!find.open && fragment.findBar.isOpen) {
                fragment.findBar.close()
            }
            fragment.findBar.render(find.current, find.count, find.label, find.busy, editable, find.limitReached)
        }
    }
}
