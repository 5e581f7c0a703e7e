package com.sysafen.ezteditor.feature.smartactions

import com.sysafen.ezteditor.core.common.EntityResolverDispatcher
import java.io.ByteArrayInputStream
import java.io.StringReader
import java.util.zip.ZipInputStream
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.Attributes
import org.xml.sax.InputSource
import org.xml.sax.helpers.DefaultHandler

/**
 * Reads the tables of a DOCX, ODT, HWPX, PPTX or ODP package into [StructuredTable]s, keeping
 * merged cells as spans, for the table extraction smart action.
 *
 * Each format marks tables the same way (table, row, cell elements) under different names:
 * w:tbl/w:tr/w:tc (Word), table:table/table-row/table-cell (OpenDocument), hp:tbl/hp:tr/hp:tc
 * (Hancom) and a:tbl/a:tr/a:tc (PowerPoint). Nested tables become tables of their own. External
 * entities are never fetched ([emptyInputSource]).
 */
object StructuredTableParser {
    private const val MAX_PART_BYTES = 64 * 1024 * 1024

    /** The tables of [bytes], a package of type [extension] ("docx", "odt" ...), in document order. */
    @JvmStatic
    fun parse(bytes: ByteArray, family: SmartDocumentFamily, extension: String): List<StructuredTable> {
        val parts = readParts(bytes, extension)
        val tables = ArrayList<StructuredTable>()
        for (part in parts) tables += parsePart(part, tables.size)
        return tables
    }

    /** Collapses runs of spaces and tabs, keeps line breaks, and trims: "  a \t b\n c " gives "a b\nc". */
    @JvmStatic
    fun trimCellText(text: String): String =
        text.lines().joinToString("\n") { it.replace(Regex("[ \\t\\u00A0]+"), " ").trim() }.trim()

    /** An empty source for any external entity, so parsing never reads files or the network. */
    @JvmStatic
    fun emptyInputSource(publicId: String?, systemId: String?): InputSource = InputSource(StringReader(""))

    /** The XML parts holding the body, in reading order (slides and sections by number). */
    private fun readParts(bytes: ByteArray, extension: String): List<ByteArray> {
        val wanted: (String) -> Boolean = when (extension.lowercase()) {
            "docx" -> { name -> name == "word/document.xml" }
            "odt", "odp", "ods" -> { name -> name == "content.xml" }
            "hwpx" -> { name -> name.matches(Regex("Contents/section\\d+\\.xml")) }
            "pptx" -> { name -> name.matches(Regex("ppt/slides/slide\\d+\\.xml")) }
            else -> { _ -> false }
        }
        val found = ArrayList<Pair<String, ByteArray>>()
        ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (entry.isDirectory || !wanted(entry.name)) continue
                val data = zip.readBytes()
                require(data.size <= MAX_PART_BYTES) { "A document part is too large." }
                found += entry.name to data
            }
        }
        return found.sortedWith(compareBy({ it.first.filter(Char::isDigit).toIntOrNull() ?: 0 }, { it.first }))
            .map { it.second }
    }

    private fun parsePart(xml: ByteArray, tablesBefore: Int): List<StructuredTable> {
        val handler = TableHandler(tablesBefore)
        val factory = SAXParserFactory.newInstance().apply { isNamespaceAware = true }
        runCatching { factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
        val reader = factory.newSAXParser().xmlReader
        reader.entityResolver = EntityResolverDispatcher(1)
        reader.contentHandler = handler
        reader.parse(InputSource(ByteArrayInputStream(xml)))
        return handler.tables
    }

    /** A table being read: cells so far, the current row and the next free column. */
    private class Builder(val name: String) {
        val cells = ArrayList<StructuredCell>()
        var row = -1
        var column = 0
        var maxColumns = 0
        var cellText: StringBuilder? = null
        var cellColumnSpan = 1
        var cellRowSpan = 1
        var cellColumn = 0
        var skipCell = false
    }

    private class TableHandler(private var counter: Int) : DefaultHandler() {
        val tables = ArrayList<StructuredTable>()
        private val stack = ArrayDeque<Builder>()

        private fun attr(atts: Attributes, local: String): String? {
            for (i in 0 until atts.length) if (atts.getLocalName(i) == local) return atts.getValue(i)
            return null
        }

        override fun startElement(uri: String?, localName: String, qName: String?, atts: Attributes) {
            val b = stack.lastOrNull()
            when (localName) {
                "tbl", "table" -> stack.addLast(Builder(attr(atts, "name") ?: "Table ${++counter}"))
                "tr", "table-row" -> if (b != null) { b.row++; b.column = 0 }
                "tc", "table-cell", "covered-table-cell" -> if (b != null) {
                    b.cellText = StringBuilder()
                    b.cellColumn = attr(atts, "colAddr")?.toIntOrNull() ?: b.column
                    b.cellColumnSpan = (attr(atts, "number-columns-spanned") ?: attr(atts, "gridSpan"))?.toIntOrNull() ?: 1
                    b.cellRowSpan = (attr(atts, "number-rows-spanned") ?: attr(atts, "rowSpan"))?.toIntOrNull() ?: 1
                    // Continuation cells of a merge carry no content of their own.
                    b.skipCell = localName == "covered-table-cell" || attr(atts, "hMerge") == "1" || attr(atts, "vMerge") == "1"
                }
                // Word and Hancom give spans in child elements of the cell.
                "gridSpan" -> if (b?.cellText != null) b.cellColumnSpan = attr(atts, "val")?.toIntOrNull() ?: 1
                "vMerge" -> if (b?.cellText != null && attr(atts, "val") != "restart") continueMerge(b)
                "cellSpan" -> if (b?.cellText != null) {
                    b.cellColumnSpan = attr(atts, "colSpan")?.toIntOrNull() ?: 1
                    b.cellRowSpan = attr(atts, "rowSpan")?.toIntOrNull() ?: 1
                }
                "cellAddr" -> if (b?.cellText != null) attr(atts, "colAddr")?.toIntOrNull()?.let { b.cellColumn = it }
            }
        }

        /** A Word vMerge continuation: the cell above in this column spans one more row. */
        private fun continueMerge(b: Builder) {
            b.skipCell = true
            val above = b.cells.lastOrNull { it.column == b.cellColumn && it.row + it.rowSpan == b.row }
            if (above != null) b.cells[b.cells.indexOf(above)] = above.copy(rowSpan = above.rowSpan + 1)
        }

        override fun characters(ch: CharArray, start: Int, length: Int) {
            stack.lastOrNull()?.cellText?.append(ch, start, length)
        }

        override fun endElement(uri: String?, localName: String, qName: String?) {
            val b = stack.lastOrNull() ?: return
            when (localName) {
                // Paragraph ends inside a cell become line breaks.
                "p" -> b.cellText?.append('\n')
                "tc", "table-cell", "covered-table-cell" -> {
                    val text = b.cellText ?: return
                    if (!b.skipCell && b.row >= 0) {
                        b.cells += StructuredCell(b.row, b.cellColumn, trimCellText(text.toString()), b.cellColumnSpan, b.cellRowSpan)
                    }
                    b.column = b.cellColumn + b.cellColumnSpan
                    b.maxColumns = maxOf(b.maxColumns, b.column)
                    b.cellText = null
                }
                "tbl", "table" -> {
                    stack.removeLast()
                    if (b.cells.isNotEmpty()) tables += StructuredTable(b.name, b.row + 1, b.maxColumns, b.cells.toList())
                }
            }
        }
    }
}
