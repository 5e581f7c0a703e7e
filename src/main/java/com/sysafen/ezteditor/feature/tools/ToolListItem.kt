/*
 * Models each kind of row the tools list can render as a closed set, so code handling rows can
 * match every case exhaustively.
 */
package com.sysafen.ezteditor.feature.tools

/**
 * Render model rows for Tools surface.
 */
sealed interface ToolListItem {
    data class Section(val count: Int) : ToolListItem
    data class SearchFilters(val query: String, val category: ToolCategory) : ToolListItem
    object QuickActions : ToolListItem
    object Featured : ToolListItem
    data class Tool(val value: ConversionTool) : ToolListItem
    object Empty : ToolListItem
}
