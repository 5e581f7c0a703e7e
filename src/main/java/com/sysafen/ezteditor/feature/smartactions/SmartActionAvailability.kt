/*
 * Tells whether a smart action is enabled or suggested, and why.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartActionAvailability(
    val enabled: Boolean,
    val suggested: Boolean,
    val reason: SmartCopy,
    val evidence: List<SmartCopy> = emptyList()
)
