/*
 * Classifies document files by extension. The extension sets feed one combined set of known types.
 * Every lookup that takes a file name first reduces it through getExtension, so icons, MIME types,
 * categories and support checks all work from the same lowercase extension. extensionFromMimeType
 * goes the other way, turning a content type into an extension. The object holds no state beyond
 * these fixed sets.
 */
package docs.scan

import com.synedor.documentreader.wordoffice.R
import java.util.Locale

object DocumentFileTypes {

    /**
     * Word-processing extensions: membership makes a file both supported and categorised as WORD.
     */
    val wordExtensions = setOf("doc", "docx", "odt", "hwp", "hwpx")
    /**
     * csv counts as a spreadsheet here, so it is supported and categorised as EXCEL.
     */
    val spreadsheetExtensions = setOf("xls", "xlsx", "xlsm", "csv", "ods")
    val presentationExtensions = setOf("ppt", "pptx", "odp")
    @JvmField val ebookExtensions = setOf("epub", "mobi", "azw", "azw3", "azw4", "djvu", "fb2", "rtf")
    /**
     * pdf and txt are added only here and not to any group set, so they are known extensions that
     * belong to no group.
     */
    val allExtensions = buildSet {
        add("pdf")
        addAll(wordExtensions)
        addAll(spreadsheetExtensions)
        addAll(presentationExtensions)
        addAll(ebookExtensions)
        add("txt")
    }

    /**
     * Matches the lowercased MIME type, and a null or unlisted type gives null. Several aliases
     * can map to one extension, e.g. text/comma-separated-values gives csv. azw, azw3, azw4, djvu
     * and fb2 have no entry, so no MIME type yields them.
     */
    fun extensionFromMimeType(mimeType: String?): String? {
        return when (mimeType?.lowercase(Locale.US)) {
            "application/pdf" -> "pdf"
            "application/msword" -> "doc"
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> "docx"
            "application/vnd.oasis.opendocument.text" -> "odt"
            "application/x-hwp", "application/haansofthwp", "application/hwp", "application/vnd.hancom.hwp" -> "hwp"
            "application/x-hwpx", "application/haansofthwpx", "application/vnd.hancom.hwpx", "application/hwp+zip" -> "hwpx"
            "application/vnd.ms-excel" -> "xls"
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> "xlsx"
            "application/vnd.ms-excel.sheet.macroenabled.12" -> "xlsm"
            "application/vnd.oasis.opendocument.spreadsheet" -> "ods"
            "text/csv", "text/comma-separated-values" -> "csv"
            "application/vnd.ms-powerpoint", "application/powerpoint" -> "ppt"
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> "pptx"
            "application/vnd.oasis.opendocument.presentation" -> "odp"
            "application/epub+zip", "application/epub" -> "epub"
            "application/x-mobipocket-ebook", "application/mobi" -> "mobi"
            "application/rtf", "application/x-rtf", "text/rtf" -> "rtf"
            "text/plain" -> "txt"
            else -> null
        }
    }

    @JvmStatic fun getExtension(fileName: String?): String {
        val name = fileName ?: ""
        // Strips the path with either slash style, so both "docs\\a.PDF" and "docs/a.PDF" leave
        // "a.PDF".
        val normalizedName = name.substringAfterLast('/')
            .substringAfterLast('\\')
        val dotIndex = normalizedName.lastIndexOf('.')
        // A dot must exist and must not be the last character. "a.PDF" gives "pdf" and ".pdf"
        // gives "pdf", while "notes." falls through to the bare-name check and yields an empty
        // string.
        if (dotIndex in 0 until normalizedName.lastIndex) {
            return normalizedName.substring(dotIndex + 1).lowercase(Locale.US)
        }
        // A bare name without a dot counts only if it is itself a known extension
        return normalizedName.lowercase(Locale.US).takeIf { it in allExtensions }.orEmpty()
    }

    /**
     * Any extension not listed gets the default icon, and csv shares the spreadsheet icon with
     * xls.
     */
    fun getIconResId(fileName: String?): Int {
        return when (getExtension(fileName)) {
            "pdf" -> R.drawable.ic_file_pdf
            "doc", "docx" -> R.drawable.ic_file_docx
            "odt" -> R.drawable.ic_file_odt
            "hwp" -> R.drawable.ic_file_hwp
            "hwpx" -> R.drawable.ic_file_hwpx
            "xls", "xlsx", "xlsm" -> R.drawable.ic_file_xls
            "csv" -> R.drawable.ic_file_xls
            "ods" -> R.drawable.ic_file_ods
            "ppt", "pptx" -> R.drawable.ic_file_ppt
            "odp" -> R.drawable.ic_file_odp
            "epub" -> R.drawable.ez_ic_epub
            "rtf" -> R.drawable.ez_ic_rtf
            "mobi" -> R.drawable.ez_ic_mobi
            "azw", "azw3", "azw4" -> R.drawable.ez_ic_azw3
            "djvu" -> R.drawable.ez_ic_djvu
            "fb2" -> R.drawable.ez_ic_fb2
            "txt" -> R.drawable.ic_file_txt
            else -> R.drawable.ic_default
        }
    }

    /**
     * Returns true only for word, spreadsheet, presentation and txt files. pdf and e-book
     * extensions return false here even though isKnownExtension accepts them.
     */
    @JvmStatic fun isSupportedDocument(fileName: String?): Boolean {
        val extension = getExtension(fileName)
        return extension in wordExtensions ||
                extension in spreadsheetExtensions ||
                extension in presentationExtensions ||
                extension == "txt"
    }

    /**
     * Decides which files the storage scan keeps. An empty extension is never in the set, so a
     * name like "notes." is rejected.
     */
    fun isKnownExtension(fileName: String?): Boolean {
        val extension = getExtension(fileName)
        return extension in allExtensions
    }

    /**
     * Gives one MIME type per extension, so hwp and hwpx each use a single alias. Extensions
     * without an entry, such as azw or djvu, fall back to application/octet-stream.
     */
    fun getMimeType(fileName: String?): String {
        return when (getExtension(fileName)) {
            "pdf" -> "application/pdf"
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "odt" -> "application/vnd.oasis.opendocument.text"
            "hwp" -> "application/x-hwp"
            "hwpx" -> "application/vnd.hancom.hwpx"
            "xls" -> "application/vnd.ms-excel"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "xlsm" -> "application/vnd.ms-excel.sheet.macroenabled.12"
            "ods" -> "application/vnd.oasis.opendocument.spreadsheet"
            "csv" -> "text/csv"
            "ppt" -> "application/vnd.ms-powerpoint"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "odp" -> "application/vnd.oasis.opendocument.presentation"
            "epub" -> "application/epub+zip"
            "mobi" -> "application/x-mobipocket-ebook"
            "rtf" -> "application/rtf"
            "txt" -> "text/plain"
            else -> "application/octet-stream"
        }
    }

    /**
     * The checks run in order and the sets share no extension, so each extension lands in at most
     * one category. An unknown extension returns an empty string.
     */
    fun getCategory(fileName: String?): String {
        val extension = getExtension(fileName)
        return when {
            extension == "pdf" -> "PDF"
            extension in wordExtensions -> "WORD"
            extension in spreadsheetExtensions -> "EXCEL"
            extension in presentationExtensions -> "PPT"
            extension in ebookExtensions -> "EBOOK"
            extension == "txt" -> "TXT"
            else -> ""
        }
    }
}
