package com.sysafen.ezteditor.feature.smartactions

import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Returns the text unchanged when it has no '&'. Returns null for an unterminated, unknown or
 * over-long reference, or one naming code point zero or an invalid code point.
 */
private fun decodeXmlText(text: String): String? {
    if (!text.contains('&')) return text
    return buildString(text.length) {
        var index = 0
        while (index < text.length) {
            if (text[index] != '&') {
                append(text[index++])
                continue
            }
            val end = text.indexOf(';', startIndex = index + 1)
            // A reference longer than 12 characters from '&' to ';' is rejected without searching
            // further. "&#x10FFFF;" spans 9.
            if (end < 0 || end - index > 12) return null
            val reference = text.substring(index + 1, end)
            when (reference) {
                "amp" -> append('&')
                "lt" -> append('<')
                "gt" -> append('>')
                "quot" -> append('"')
                "apos" -> append('\'')
                else -> {
                    // Numeric character reference, decimal or hexadecimal
                    if (!reference.startsWith('#')) return null
                    val radix = if (reference.startsWith("#x", ignoreCase = true)) 16 else 10
                    val digits = reference.drop(if (radix == 16) 2 else 1)
                    val value = digits.toIntOrNull(radix) ?: return null
                    // Code point zero cannot appear in an XML document, so it is rejected like an
                    // invalid one.
                    if (!Character.isValidCodePoint(value) || value == 0) return null
                    appendCodePoint(value)
                }
            }
            index = end + 1
        }
    }
}

/**
 * A carriage return is written as a reference because XML parsers turn a literal CR into LF. An
 * unpaired surrogate falls outside the allowed ranges and becomes U+FFFD.
 */
internal fun escapeXmlText(text: String): String =
    buildString(text.length) {
        var index = 0
        while (index < text.length) {
            val codePoint = text.codePointAt(index)
            when {
                codePoint == '&'.code -> append("&amp;")
                codePoint == '<'.code -> append("&lt;")
                codePoint == '>'.code -> append("&gt;")
                codePoint == '\r'.code -> append("&#13;")
                // Characters allowed in XML 1.0 are kept, everything else is replaced
                codePoint in 0x9..0xA ||
                    codePoint in 0x20..0xD7FF ||
                    codePoint in 0xE000..0xFFFD ||
                    codePoint in 0x10000..0x10FFFF -> appendCodePoint(codePoint)
                else -> append('\uFFFD')
            }
            // Supplementary characters occupy two chars, so the index must advance past both.
            index += Character.charCount(codePoint)
        }
    }

// Returns the index just past the closing '>', ignoring '>' inside quoted attribute values.
private fun findXmlTagEnd(text: String, start: Int): Int {
    var quote = '\u0000'
    for (index in start + 1 until text.length) {
        val character = text[index]
        when {
            quote != '\u0000' -> if (character == quote) quote = '\u0000'
            character == '"' || character == '\'' -> quote = character
            character == '>' -> return index + 1
        }
    }
    return -1
}

/**
 * Offsets are char indices into the string. Only character data directly inside "t" elements of
 * any prefix is returned. CDATA content is skipped. An unterminated comment, CDATA section,
 * instruction or tag ends the scan, and the units found so far are returned.
 */
internal fun scanTextUnits(xml: String): List<XmlTextNode> {
    val output = mutableListOf<XmlTextNode>()
    var index = 0
    var insideTextElement = false
    while (index < xml.length) {
        if (xml[index] != '<') {
            val next = xml.indexOf('<', startIndex = index).let { if (it < 0) xml.length else it }
            if (insideTextElement && next > index) {
                val decoded = decodeXmlText(xml.substring(index, next)).orEmpty()
                // Text that fails to decode becomes empty and is dropped along with
                // whitespace-free empty runs.
                if (decoded.isNotEmpty()) output += XmlTextNode(index, next, decoded)
            }
            index = next
            continue
        }
        when {
            xml.startsWith("<!--", index) -> {
                val end = xml.indexOf("-->", index + 4)
                index = if (end < 0) return output else end + 3
            }
            xml.startsWith("<![CDATA[", index) -> {
                val end = xml.indexOf("]]>", index + 9)
                index = if (end < 0) return output else end + 3
            }
            xml.startsWith("<?", index) -> {
                val end = xml.indexOf("?>", index + 2)
                index = if (end < 0) return output else end + 2
            }
            else -> {
                val end = findXmlTagEnd(xml, index)
                if (end < 0) return output
                val body = xml.substring(index + 1, end - 1).trim()
                val closing = body.startsWith('/')
                val selfClosing = !closing && body.endsWith('/')
                // substringAfter(':') strips a namespace prefix, so "hp:t" gives "t". A name
                // without ':' is kept whole.
                val elementName = body.removePrefix("/")
                    .trimStart()
                    .takeWhile { !it.isWhitespace() && it != '/' }
                    .substringAfter(':')
                if (elementName == "t") {
                    insideTextElement = when {
                        closing -> false
                        // An empty element has no content, so the state is left unchanged.
                        selfClosing -> insideTextElement
                        else -> true
                    }
                }
                index = end
            }
        }
    }
    return output
}

/**
 * A STORED entry needs its size, compressed size and CRC set before putNextEntry. Without them
 * ZipOutputStream throws. Any other method is written as DEFLATED.
 */
internal fun writeArchive(entries: List<HwpxArchiveEntry>): ByteArray {
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        // The mimetype entry has to come first in the archive
        entries.sortedBy { it.name != "mimetype" }.forEach { sourceEntry ->
            val output = ZipEntry(sourceEntry.name)
            // A negative time marks it as unspecified, so the stream's default is kept.
            if (sourceEntry.time >= 0L) output.time = sourceEntry.time
            output.comment = sourceEntry.comment
            val method = if (sourceEntry.method == ZipEntry.STORED) ZipEntry.STORED else ZipEntry.DEFLATED
            output.method = method
            if (method == ZipEntry.STORED) {
                val checksum = CRC32().apply { update(sourceEntry.data) }
                output.size = sourceEntry.data.size.toLong()
                output.compressedSize = sourceEntry.data.size.toLong()
                output.crc = checksum.value
            }
            zip.putNextEntry(output)
            zip.write(sourceEntry.data)
            zip.closeEntry()
        }
    }
    return bytes.toByteArray()
}
