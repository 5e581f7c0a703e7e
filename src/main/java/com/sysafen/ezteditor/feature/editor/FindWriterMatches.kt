/*
 * Finds matches across writer text chunks by handing the query, match-case and whole-word flags of
 * a find/replace state to the document search.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocumentSearch
import com.sysafen.ezteditor.core.engine.FindReplaceState
import com.sysafen.ezteditor.core.engine.WriterSearchChunk
import com.sysafen.ezteditor.core.engine.WriterSearchMatch

internal fun findWriterMatches(
    chunks: List<WriterSearchChunk>,
    requested: FindReplaceState
): List<WriterSearchMatch> =
    DocumentSearch.writerMatches(
        chunks,
        requested.query,
        requested.matchCase,
        requested.wholeWord
    )
