/*
 * Holds a piece of text with integer start and end offsets, visible only within the module.
 */
package com.sysafen.ezteditor.feature.smartactions

internal data class XmlTextNode(
    val start: Int,
    val end: Int,
    val text: String,
)
