/*
 * Finds matches across slide text chunks by passing the requested query and its case and
 * whole-word options to the shared document search.
 */
package com.sysafen.ezteditor.feature.slides

import com.sysafen.ezteditor.core.engine.DocumentSearch
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.SlideSearchChunk
import com.sysafen.ezteditor.core.engine.SlideSearchMatch

suspend fun slideMatches(
    chunks: List<SlideSearchChunk>,
    requested: FindReplaceState,
): List<SlideSearchMatch> =
    DocumentSearch.slideMatches(
        chunks,
        requested.query,
        requested.matchCase,
        requested.wholeWord,
    )
