/*
 * Pairs a suspending action on an EditorSession with an integer epoch.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.EditorSession

internal data class EditorFormatOp(
    val epoch: Int,
    val block: suspend (EditorSession) -> Unit
)
