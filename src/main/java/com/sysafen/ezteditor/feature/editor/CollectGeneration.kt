/*
 * Feeds each value of the session's generation flow into a GenerationCollector wrapping the reflow
 * view, suspending until its coroutine is cancelled.
 */
package com.sysafen.ezteditor.feature.editor

import androidx.lifecycle.viewModelScope
import com.sysafen.ezteditor.core.engine.EditorSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun collectGeneration(session: EditorSession, view: PdfReflowView): Nothing =
    session.generation.collect(GenerationCollector(view))
