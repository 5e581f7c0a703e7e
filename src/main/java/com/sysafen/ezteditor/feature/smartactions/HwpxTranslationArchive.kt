/*
 * Unpacks an HWPX ZIP package into memory and finds the text inside t elements of its
 * Contents/sectionN.xml entries. It can also write entries back into a ZIP. prepare calls
 * readArchive, orders the section entries by number and runs scanTextUnits on each one. For every
 * decoded text run it records the entry index and the character offsets in that entry's UTF-8
 * text. decodeXmlText and findXmlTagEnd support the scanner. escapeXmlText encodes replacement
 * text for XML, and writeArchive rebuilds a package with mimetype first. Reading limits the entry
 * count, the size of each entry and the total size, all measured on decompressed bytes.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/** Reads an HWPX package and collects the text units of its section files. */
internal object HwpxTranslationArchive {

    /**
     * Limit on decompressed bytes summed over all entries (512 MiB).
     */
    private const val MAX_ARCHIVE_BYTES = 536_870_912L

    /**
     * Per-entry limit on decompressed bytes (128 MiB). It also bounds the declared size that may
     * be used as buffer capacity.
     */
    private const val MAX_ENTRY_BYTES = 134_217_728

    private const val MAX_ENTRY_COUNT = 8192

    private val sectionPath = Regex("^Contents/section(\\d+)\\.xml$")

    fun prepare(bytes: ByteArray): HwpxTranslationPlan {
        val entries = readArchive(bytes)
        // Only the entry names are checked; the content of the mimetype entry is not inspected.
        require(entries.any { it.name == "mimetype" }) { "The HWPX package has no mimetype entry." }
        val units = ArrayList<HwpxTextUnit>()
        // entryIndex keeps the position in archive order, not the sorted position. A section
        // number too large for Int also maps to Int.MAX_VALUE. sortedBy is stable, so equal
        // numbers keep archive order.
        val sections = entries.withIndex().mapNotNull { (index, entry) ->
            val match = sectionPath.matchEntire(entry.name) ?: return@mapNotNull null
            // Sections are ordered by their number; unnumbered ones go last.
            Triple(match.groupValues[1].toIntOrNull() ?: Int.MAX_VALUE, index, entry)
        }.sortedBy { it.first }
        for ((_, index, entry) in sections) {
            // Section bytes are decoded as UTF-8, so start and end are char offsets into that
            // decoded string, not byte offsets.
            for (node in scanTextUnits(String(entry.data, Charsets.UTF_8))) {
                units.add(HwpxTextUnit(node.text, index, node.start, node.end))
            }
        }
        return HwpxTranslationPlan(entries, units)
    }

    private fun readArchive(bytes: ByteArray): List<HwpxArchiveEntry> {
        val entries = ArrayList<HwpxArchiveEntry>()
        var totalBytes = 0L
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // The check runs before adding, so at most 8192 entries are accepted and the
                // 8193rd throws.
                if (entries.size >= MAX_ENTRY_COUNT) {
                    throw IllegalArgumentException("The HWPX package has too many entries.")
                }
                // entry.size is -1 when unknown. A size in range only presizes the buffer; the
                // limits below count the bytes actually read, never the declared size.
                val declaredSize = entry.size.takeIf { it in 1L..MAX_ENTRY_BYTES.toLong() }
                val output = ByteArrayOutputStream(declaredSize?.toInt() ?: 8192)
                val buffer = ByteArray(8192)
                var entryBytes = 0
                while (true) {
                    val read = zip.read(buffer)
                    if (read < 0) break
                    entryBytes += read
                    totalBytes += read.toLong()
                    // Both limits are checked before the chunk is written, so a chunk that crosses
                    // a limit is never copied.
                    if (entryBytes > MAX_ENTRY_BYTES) {
                        throw IllegalArgumentException("An HWPX entry is too large.")
                    }
                    if (totalBytes > MAX_ARCHIVE_BYTES) {
                        throw IllegalArgumentException("The HWPX package is too large.")
                    }
                    output.write(buffer, 0, read)
                }
                // The name, method, time and comment are kept so that writeArchive can reproduce
                // them.
                entries.add(
                    HwpxArchiveEntry(entry.name, output.toByteArray(), entry.method, entry.time, entry.comment),
                )
                zip.closeEntry()
            }
        }
        // An archive that yields no entries is rejected here, so prepare never receives an empty
        // list.
        if (entries.isEmpty()) throw IllegalArgumentException("The HWPX package is empty.")
        return entries
    }
}

/**
 * Decodes the five predefined XML entities and numeric character references. Any other '&'
 * sequence returns null, and the caller then drops the whole run. For example, "a&#x41;b" gives
 * "aAb", while "a&nbsp;b" gives null. Code point 0 and values outside the Unicode range are
 * rejected.
 */
private fun decodeXmlText(text: String): String? {
    // Text without '&' is returned unchanged.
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
                    // Empty or non-numeric digits after the prefix yield null, and so does a
                    // number that overflows Int.
                    val value = digits.toIntOrNull(radix) ?: return null
                    if (!Character.isValidCodePoint(value) || value == 0) return null
                    appendCodePoint(value)
                }
            }
            index = end + 1
        }
    }
}

/**
 * Escapes &, < and >, and writes a carriage return as &#13; so that an XML parser does not
 * normalize it to a line feed. It walks the text by code point, so a valid surrogate pair is
 * copied whole. An unpaired surrogate comes back from codePointAt as its own value, falls outside
 * the allowed ranges and becomes U+FFFD.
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
            // Advances by 2 for a supplementary code point and by 1 otherwise.
            index += Character.charCount(codePoint)
        }
    }

// Returns the index just past the closing '>', ignoring '>' inside quoted attribute values.
private fun findXmlTagEnd(text: String, start: Int): Int {
    // Holds the open quote character while inside an attribute value; NUL means no quote is open.
    var quote = '\u0000'
    for (index in start + 1 until text.length) {
        val character = text[index]
        when {
            quote != '\u0000' -> if (character == quote) quote = '\u0000'
            character == '"' || character == '\'' -> quote = character
            character == '>' -> return index + 1
        }
    }
    // No unquoted '>' follows, as in an unterminated tag.
    return -1
}

/**
 * Collects decoded text inside t elements with any namespace prefix, with start and end as raw
 * offsets into xml. For example, in "<hp:t>A &amp; B</hp:t>" the run spans 6 to 15 and decodes to
 * "A & B". Comments, CDATA sections and processing instructions are skipped, so CDATA text is
 * never collected. Any unterminated construct ends the scan and returns the runs found so far.
 */
internal fun scanTextUnits(xml: String): List<XmlTextNode> {
    val output = mutableListOf<XmlTextNode>()
    var index = 0
    var insideTextElement = false
    while (index < xml.length) {
        if (xml[index] != '<') {
            // A text run extends to the next '<', or to the end of the input.
            val next = xml.indexOf('<', startIndex = index).let { if (it < 0) xml.length else it }
            if (insideTextElement && next > index) {
                // A run with an undecodable reference becomes empty and is skipped, like a run
                // that decodes to nothing.
                val decoded = decodeXmlText(xml.substring(index, next)).orEmpty()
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
                // end - 1 drops the closing '>'.
                val body = xml.substring(index + 1, end - 1).trim()
                val closing = body.startsWith('/')
                val selfClosing = !closing && body.endsWith('/')
                // Strips the slash and any namespace prefix. substringAfter returns the whole name
                // when there is no colon, so both "t" and "hp:t" become "t".
                val elementName = body.removePrefix("/")
                    .trimStart()
                    .takeWhile { !it.isWhitespace() && it != '/' }
                    .substringAfter(':')
                if (elementName == "t") {
                    // Only start and end tags of t change the state. A self-closing t leaves it as
                    // it was, and other elements nested inside t do not end it.
                    insideTextElement = when {
                        closing -> false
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

internal fun writeArchive(entries: List<HwpxArchiveEntry>): ByteArray {
    val bytes = ByteArrayOutputStream()
    // sortedBy puts mimetype (key false) first and, being stable, keeps the other entries in list
    // order. ZipOutputStream throws ZipException on a duplicate entry name.
    ZipOutputStream(bytes).use { zip ->
        // The mimetype entry has to come first in the archive
        entries.sortedBy { it.name != "mimetype" }.forEach { sourceEntry ->
            val output = ZipEntry(sourceEntry.name)
            // A negative time means none was read, so ZipOutputStream stamps the entry with the
            // current time.
            if (sourceEntry.time >= 0L) output.time = sourceEntry.time
            output.comment = sourceEntry.comment
            // Any method other than STORED is written as DEFLATED.
            val method = if (sourceEntry.method == ZipEntry.STORED) ZipEntry.STORED else ZipEntry.DEFLATED
            output.method = method
            // For a STORED entry, ZipOutputStream needs the size, compressed size and CRC-32
            // before putNextEntry. The two sizes are equal because the data is not compressed.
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
