package com.sysafen.ezteditor.feature.smartactions

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipInputStream

/** Reads an HWPX package and collects the text units of its section files. */
internal object HwpxTranslationArchive {
    /**
     * Limits are 512 MiB for the whole package, 128 MiB per entry and 8192 entries, counted on
     * decompressed bytes.
     */
    private const val MAX_ARCHIVE_BYTES = 536_870_912L
    private const val MAX_ENTRY_BYTES = 134_217_728
    private const val MAX_ENTRY_COUNT = 8192
    private val sectionPath = Regex("^Contents/section(\\d+)\\.xml$")

    fun prepare(bytes: ByteArray): HwpxTranslationPlan {
        val entries = readArchive(bytes)
        // Only the presence of mimetype is checked, not its contents.
        require(entries.any { it.name == "mimetype" }) { "The HWPX package has no mimetype entry." }
        val units = ArrayList<HwpxTextUnit>()
        // The archive index is taken before sorting, so units still point at the original entry.
        val sections = entries.withIndex().mapNotNull { (index, entry) ->
            val match = sectionPath.matchEntire(entry.name) ?: return@mapNotNull null
            // Sections are ordered by their number; unnumbered ones go last.
            Triple(match.groupValues[1].toIntOrNull() ?: Int.MAX_VALUE, index, entry)
        }.sortedBy { it.first }
        for ((_, index, entry) in sections) {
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
                // The count is checked before adding, so at most 8192 entries are kept.
                if (entries.size >= MAX_ENTRY_COUNT) {
                    throw IllegalArgumentException("The HWPX package has too many entries.")
                }
                // The declared size is only a capacity hint. A size of -1 or one out of range
                // falls back to 8192. The real size is enforced while reading.
                val declaredSize = entry.size.takeIf { it in 1L..MAX_ENTRY_BYTES.toLong() }
                val output = ByteArrayOutputStream(declaredSize?.toInt() ?: 8192)
                val buffer = ByteArray(8192)
                var entryBytes = 0
                while (true) {
                    val read = zip.read(buffer)
                    if (read < 0) break
                    entryBytes += read
                    totalBytes += read.toLong()
                    // Checks run before each write, so the output never passes either limit.
                    if (entryBytes > MAX_ENTRY_BYTES) {
                        throw IllegalArgumentException("An HWPX entry is too large.")
                    }
                    if (totalBytes > MAX_ARCHIVE_BYTES) {
                        throw IllegalArgumentException("The HWPX package is too large.")
                    }
                    output.write(buffer, 0, read)
                }
                entries.add(
                    HwpxArchiveEntry(entry.name, output.toByteArray(), entry.method, entry.time, entry.comment),
                )
                zip.closeEntry()
            }
        }
        if (entries.isEmpty()) throw IllegalArgumentException("The HWPX package is empty.")
        return entries
    }
}
