package com.sysafen.ezteditor.feature.sheets

import com.sysafen.ezteditor.core.engine.DocumentSearch
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SheetSearchChunk
import com.sysafen.ezteditor.core.engine.SheetSearchMatch

/** Matches of the requested find over the per-sheet search chunks. */
internal suspend fun findMatches(chunks: List<SheetSearchChunk>, requested: FindReplaceState): List<SheetSearchMatch> =
    DocumentSearch.sheetMatches(chunks, requested.query, requested.matchCase, requested.wholeWord)
