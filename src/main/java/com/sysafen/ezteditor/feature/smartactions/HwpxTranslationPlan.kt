/*
 * Rewrites an HWPX archive with translated text. render rejects unknown unit indices and groups
 * the replacements by the entry that holds each unit. It then edits only those entries' UTF-8 XML
 * and passes every entry, edited or not, to writeArchive.
 */
package com.sysafen.ezteditor.feature.smartactions

class HwpxTranslationPlan internal constructor(
    private val entries: List<HwpxArchiveEntry>,
    val units: List<HwpxTextUnit>,
) {
    fun render(replacements: Map<Int, String>): ByteArray {
        replacements.keys.forEach { index ->
            require(index in units.indices) { "Invalid HWPX translation unit: $index" }
        }
        val replacementsByEntry = replacements.entries.groupBy { (index, _) -> units[index].entryIndex }
        val updated = entries.mapIndexed { entryIndex, entry ->
            val entryReplacements = replacementsByEntry[entryIndex].orEmpty()
            if (entryReplacements.isEmpty()) return@mapIndexed entry
            val xml = entry.data.toString(Charsets.UTF_8)
            val output = StringBuilder(xml)
            // Replacing from the highest start downward keeps lower units' start and end offsets
            // valid, because each edit only shifts the text after it.
            entryReplacements.sortedByDescending { (index, _) -> units[index].start }.forEach { (index, value) ->
                val unit = units[index]
                output.replace(unit.start, unit.end, escapeXmlText(value))
            }
            entry.copy(data = output.toString().toByteArray(Charsets.UTF_8))
        }
        return writeArchive(updated)
    }
}
