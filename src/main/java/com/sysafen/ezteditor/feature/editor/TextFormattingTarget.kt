package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition

/**
 * A selection frozen when a formatting sheet opens, so the value picked later (a font, a colour)
 * applies to the text selected then, even if the selection moved meanwhile. [start] always comes
 * before [end] (see freezeTextFormattingTarget).
 */
data class TextFormattingTarget(
    val start: DocPosition,
    val end: DocPosition,
)
