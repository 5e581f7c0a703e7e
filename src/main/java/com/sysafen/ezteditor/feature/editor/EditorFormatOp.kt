package com.sysafen.ezteditor.feature.editor

import functions.BinaryFunction

/**
 * As a data class, equality and hashing compare both epoch and block.
 */
internal data class EditorFormatOp(
    val epoch: Int,
    val block: BinaryFunction
)
