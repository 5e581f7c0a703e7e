/*
 * Cuts text into the runs between object-replacement characters and gives each run its UTF-8 byte
 * range. split and utf8Length share one width rule, so their byte offsets agree.
 */
package com.sysafen.ezteditor.feature.smartactions

/**
 * Splits translation-visible document text into byte-addressed segments.
 * Object-replacement characters separate segments and never create a
 * translated text segment.
 */
internal object TranslationSegments {
    const val OBJECT_REPLACEMENT = '\uFFFC'

    fun split(text: String): List<TranslationSegment> {
        if (text.isEmpty()) return emptyList()
        val result = mutableListOf<TranslationSegment>()
        var segmentStart = 0
        var segmentStartByte = 0
        var byteOffset = 0
        var index = 0
        while (index < text.length) {
            val codePoint = Character.codePointAt(text, index)
            val width = Character.charCount(codePoint)
            val byteWidth = utf8Width(codePoint)
            if (codePoint == OBJECT_REPLACEMENT.code) {
                if (index > segmentStart) {
                    result += TranslationSegment(
                        startByte = segmentStartByte,
                        endByte = byteOffset,
                        text = text.substring(segmentStart, index),
                    )
                }
                byteOffset += byteWidth
                segmentStart = index + width
                segmentStartByte = byteOffset
            } else {
                byteOffset += byteWidth
            }
            index += width
        }
        // A trailing separator leaves segmentStart at the end of the text, so nothing more is
        // added.
        if (segmentStart < text.length) {
            result += TranslationSegment(segmentStartByte, byteOffset, text.substring(segmentStart))
        }
        return result
    }

    fun utf8Length(text: String): Int {
        var length = 0
        var index = 0
        while (index < text.length) {
            val codePoint = Character.codePointAt(text, index)
            length += utf8Width(codePoint)
            index += Character.charCount(codePoint)
        }
        return length
    }

    private fun utf8Width(codePoint: Int): Int =
        when {
            codePoint < 0x80 -> 1
            codePoint < 0x800 -> 2
            // An unpaired surrogate reaches this function only when it stands alone, and it counts
            // as one byte. A valid surrogate pair arrives as one code point and counts as 4 bytes.
            codePoint in 0xD800..0xDFFF -> 1
            codePoint < 0x10000 -> 3
            else -> 4
        }
}
