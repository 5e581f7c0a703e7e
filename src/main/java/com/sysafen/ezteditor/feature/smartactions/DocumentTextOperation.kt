/*
 * Lists the supported document text operations with their wire strings. fromWire maps a string
 * back and throws IllegalStateException for unknown values.
 */
package com.sysafen.ezteditor.feature.smartactions

enum class DocumentTextOperation(
    val wireValue: String
) {
    TRANSLATE("translate"),
    SPELL_CHECK("spell_check");

    companion object {
        fun fromWire(value: String): DocumentTextOperation =
            entries.firstOrNull { operation -> operation.wireValue == value }
                ?: error("Unsupported document text operation: $value")
    }
}
