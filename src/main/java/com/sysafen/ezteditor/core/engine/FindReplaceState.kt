package com.sysafen.ezteditor.core.engine

/**
 * What the find/replace bar shows for a document: whether it is open, the query and options the
 * user typed, and the outcome of the last search.
 *
 * [current] is the 0-based index of the selected match, -1 when there is none; [count] the number
 * of matches; [limitReached] is set when the search stopped at its match cap, so [count] is a
 * lower bound. [busy] is true while a search runs.
 */
data class FindReplaceState(
    val open: Boolean = false,
    val query: String = "",
    val replacement: String = "",
    val matchCase: Boolean = false,
    val wholeWord: Boolean = false,
    val current: Int = -1,
    val count: Int = 0,
    /** Where the current match sits, e.g. "Sheet1!B4" or "Slide 3", as the bar shows it. */
    val label: String = "",
    /** Text around the current match. */
    val preview: String = "",
    val busy: Boolean = false,
    val limitReached: Boolean = false,
)
