package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

/**
 * Body of [EditorViewModel.copySelection]: fetch the selected text from the
 * session and, if non-empty, hand it to the caller-supplied [onText] sink.
 */
internal suspend fun EditorSession.copySelection(onText: (String) -> Unit) {
    val text = selectedText()
    // An empty selection never reaches onText, so nothing is copied.
    if (text.isNotEmpty()) onText(text)
}
