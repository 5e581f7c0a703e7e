package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

// Makes sure the editor's fonts are available.
internal suspend fun PdfReflowView.ensureEditorFonts() {
    // Uses the application context, not the view's own context.
    EditorSession.ensureFonts(context.applicationContext)
}
