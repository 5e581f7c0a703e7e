package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

/**
 * Returns only when the generation flow completes or the caller is cancelled.
 */
internal suspend fun collectGeneration(session: EditorSession, view: PdfReflowView) =
    session.generation.collect(GenerationCollector(view))
