package com.sysafen.ezteditor.core.common

import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipInputStream

/**
 * The kind of an office document, found from its leading bytes and, where those don't decide it,
 * from its file name.
 *
 * A compound (CFB) file is only reported as [LEGACY_CFB]: DOC, XLS, PPT and HWP all share that
 * container, and callers tell them apart with the engine's CFB probe.
 */
enum class DocKind {
    DOCX, DOC, ODT, HWP, HWPX, TXT,
    XLSX, XLS, ODS, CSV,
    PPTX, PPT, ODP,
    PDF,
    LEGACY_CFB;

    companion object {
        private val CFB_MAGIC = byteArrayOf(
            0xD0.toByte(), 0xCF.toByte(), 0x11, 0xE0.toByte(), 0xA1.toByte(), 0xB1.toByte(), 0x1A, 0xE1.toByte(),
        )

        /** Zip entries read before giving up on telling the package apart by its parts. */
        private const val MAX_ZIP_ENTRIES = 64

        /**
         * The lower-case extension of [name] without the dot, or "" when it has none.
         * Example: "Report.DOCX" gives "docx".
         */
        fun extOf(name: String): String {
            val base = name.substringAfterLast('/')
            val dot = base.lastIndexOf('.')
            return if (dot < 0 || dot == base.length - 1) "" else base.substring(dot + 1).lowercase(Locale.ROOT)
        }

        /** The kind an extension names, or null when it names none. */
        private fun byExtension(name: String): DocKind? = when (extOf(name)) {
            "docx", "docm", "dotx" -> DOCX
            "doc", "dot" -> DOC
            "odt" -> ODT
            "hwp" -> HWP
            "hwpx" -> HWPX
            "txt", "text" -> TXT
            "xlsx", "xlsm", "xltx" -> XLSX
            "xls" -> XLS
            "ods" -> ODS
            "csv" -> CSV
            "pptx", "pptm", "potx" -> PPTX
            "ppt" -> PPT
            "odp" -> ODP
            "pdf" -> PDF
            else -> null
        }

        /**
         * Reads the start of [input] (and, for a zip package, its entry names and mimetype) to
         * find the kind. A package whose parts don't settle it, and plain text, go by [name]'s
         * extension; anything unrecognised is treated as [TXT].
         */
        fun sniff(input: InputStream, name: String): DocKind {
            val buffered = if (input.markSupported()) input else input.buffered()
            buffered.mark(16)
            val head = ByteArray(8)
            var read = 0
            while (read < head.size) {
                val n = buffered.read(head, read, head.size - read)
                if (n < 0) break
                read += n
            }
            buffered.reset()
            val byName = byExtension(name)
            if (read >= 8 && head.contentEquals(CFB_MAGIC)) return LEGACY_CFB
            if (read >= 4 && head[0] == '%'.code.toByte() && head[1] == 'P'.code.toByte() &&
                head[2] == 'D'.code.toByte() && head[3] == 'F'.code.toByte()
            ) return PDF
            if (read >= 4 && head[0] == 'P'.code.toByte() && head[1] == 'K'.code.toByte() &&
                head[2] == 3.toByte() && head[3] == 4.toByte()
            ) {
                return sniffZip(buffered) ?: byName?.takeIf { it in ZIP_KINDS } ?: DOCX
            }
            // Text-like content: a spreadsheet extension keeps CSV, everything else reads as text.
            return if (byName == CSV) CSV else TXT
        }

        private val ZIP_KINDS = setOf(DOCX, XLSX, PPTX, ODT, ODS, ODP, HWPX)

        /** Looks at the package's mimetype entry and part folders; null when neither decides. */
        private fun sniffZip(input: InputStream): DocKind? {
            val zip = ZipInputStream(input)
            var count = 0
            while (count++ < MAX_ZIP_ENTRIES) {
                val entry = runCatching { zip.nextEntry }.getOrNull() ?: break
                val entryName = entry.name
                when {
                    entryName == "mimetype" -> {
                        val mime = zip.readBytes().toString(Charsets.US_ASCII).trim()
                        when {
                            mime == "application/vnd.oasis.opendocument.text" -> return ODT
                            mime == "application/vnd.oasis.opendocument.spreadsheet" -> return ODS
                            mime == "application/vnd.oasis.opendocument.presentation" -> return ODP
                            mime.startsWith("application/hwp") || mime.contains("hwpml") -> return HWPX
                        }
                    }
                    entryName.startsWith("word/") -> return DOCX
                    entryName.startsWith("xl/") -> return XLSX
                    entryName.startsWith("ppt/") -> return PPTX
                    entryName.startsWith("Contents/section") -> return HWPX
                }
            }
            return null
        }
    }
}
