package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch

/**
 * Insert a hyperlink at the caret: trim [url] (nothing is inserted when it is
 * empty), prefix `https://` unless it already starts with `http:`, `https:`,
 * `mailto:`, `tel:` or `#` (case-insensitive), use [text] (or the url when
 * empty) as the display run, and apply an insert-link op at the [model]'s focus.
 */
internal suspend fun EditorSession.insertLink(url: String, text: String, model: EditorViewModel) {
    var u = url.trim()
    if (u.isEmpty()) return
    val hasScheme = Regex("^(https?:|mailto:|tel:|#)", RegexOption.IGNORE_CASE).containsMatchIn(u)
    if (!hasScheme) u = "https://$u"
    // An empty label falls back to the normalized URL, prefix included.
    val label = text.ifEmpty { u }
    apply(OpBatch().apply { insertLink(model.focus, label, u) })
}
