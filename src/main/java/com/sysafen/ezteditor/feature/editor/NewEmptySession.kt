package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

/**
 * A blank engine document, built via [EditorSession.createEmpty] using the
 * [model]'s application context.
 */
internal fun newEmptySession(model: EditorViewModel): EditorSession =
    EditorSession.createEmpty(model.getApplication())
