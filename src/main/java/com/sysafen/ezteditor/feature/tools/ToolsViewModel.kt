/*
 * Keeps the tools screen's category, search query and an in-progress tool selection in a
 * SavedStateHandle, so they survive process recreation. Each getter reads the handle again on
 * every access. A selection starts with beginSelection, receives URIs through storePickedUris, and
 * ends with clearPendingSelection.
 */
package com.sysafen.ezteditor.feature.tools

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

internal class ToolsViewModel(private val state: SavedStateHandle) : ViewModel() {
    /**
     * A missing or unknown stored name makes valueOf throw, and runCatching then falls back to
     * ALL.
     */
    val category: ToolCategory
        get() = runCatching { ToolCategory.valueOf(state.get<String>(KEY_CATEGORY) ?: "ALL") }.getOrDefault(ToolCategory.ALL)

    val query: String
        get() = state.get<String>(KEY_QUERY).orEmpty()

    val pendingTool: ConversionToolId?
        get() = ConversionToolId.fromStableId(state.get<String>(KEY_PENDING_TOOL))

    val pendingUris: List<String>
        get() = state.get<List<String>>(KEY_PENDING_URIS).orEmpty()

    fun setCategory(value: ToolCategory) {
        state[KEY_CATEGORY] = value.name
    }

    fun setQuery(value: String) {
        state[KEY_QUERY] = value
    }

    fun beginSelection(toolId: ConversionToolId) {
        state[KEY_PENDING_TOOL] = toolId.stableId
        // Resets the picked URIs to an empty list, so a new selection never inherits the previous
        // one's files.
        state[KEY_PENDING_URIS] = ArrayList<String>()
    }

    fun storePickedUris(uris: List<String>) {
        state[KEY_PENDING_URIS] = ArrayList(uris)
    }

    fun clearPendingSelection() {
        state.set<String>(KEY_PENDING_TOOL, null)
        state.set<List<String>>(KEY_PENDING_URIS, null)
    }

    private companion object {
        const val KEY_CATEGORY = "tools.category"
        const val KEY_QUERY = "tools.query"
        const val KEY_PENDING_TOOL = "tools.pendingTool"
        const val KEY_PENDING_URIS = "tools.pendingUris"
    }
}
