/*
 * Checks a chosen set of sources against a tool before conversion. validate applies the count
 * rules first. It then resolves each candidate's extension, in order, from its display name or
 * else from its MIME type. That extension must be one the tool accepts and must agree with the
 * file's content signature and MIME type. The first failure returns its error with that file's
 * name; otherwise every source is returned in input order.
 */
package com.sysafen.ezteditor.feature.tools

import java.util.ArrayList
import java.util.Locale

object FileSelectionValidator {
    const val MAX_BATCH_FILES = 50
    private val zipExtensions = setOf("docx", "xlsx", "pptx", "hwpx", "odt", "ods", "odp")
    private val oleExtensions = setOf("doc", "xls", "ppt", "hwp")

    /**
     * Keeps the text after the last '/' and before any '?', so "dir/Report.PDF?x=1" gives "pdf". A
     * leading dot (".hidden"), a trailing dot or no dot gives null.
     */
    fun extensionOf(displayName: String): String? {
        val safeName = displayName.substringAfterLast('/').substringBefore('?').trim()
        val dot = safeName.lastIndexOf('.')
        if (dot <= 0 || dot == safeName.lastIndex) return null
        return safeName.substring(dot + 1).lowercase(Locale.ROOT)
    }

    // Only an unambiguous match against the supported extensions counts.
    private fun inferExtension(mimeType: String?, supportedExtensions: Set<String>): String? {
        // singleOrNull yields null when none, or more than one, of the MIME type's extensions is
        // supported, so ambiguous types are rejected.
        return MimeTypes.extensionsFor(mimeType).singleOrNull { it in supportedExtensions }
    }

    fun validate(tool: ConversionTool, sources: List<SourceCandidate>): SelectionValidation {
        // Count checks run before any per-file check, so 51 files fail with TOO_MANY even for a
        // multi-file tool.
        when {
            sources.isEmpty() -> return SelectionValidation.Invalid(SelectionError.EMPTY)
            sources.size > MAX_BATCH_FILES -> return SelectionValidation.Invalid(SelectionError.TOO_MANY)
            !tool.allowsMultiple && sources.size != 1 -> return SelectionValidation.Invalid(SelectionError.SINGLE_ONLY)
        }

        val resolved = ArrayList<ValidatedSource>(sources.size)
        for (candidate in sources) {
            if (!candidate.readable) return SelectionValidation.Invalid(SelectionError.UNREADABLE, candidate.displayName)
            val extension = extensionOf(candidate.displayName)
                ?: inferExtension(candidate.mimeType, tool.sourceExtensions)
                ?: return SelectionValidation.Invalid(SelectionError.UNSUPPORTED_EXTENSION, candidate.displayName)
            // extensionOf returns any extension, so support is checked here. The signature must
            // fit the format family, e.g. "docx" needs ZIP and "hwp" needs OLE_COMPOUND.
            if (extension !in tool.sourceExtensions || !signatureMatches(extension, candidate.signature)) {
                return SelectionValidation.Invalid(SelectionError.UNSUPPORTED_EXTENSION, candidate.displayName)
            }
            if (!mimeMatches(extension, candidate.mimeType)) {
                return SelectionValidation.Invalid(SelectionError.MIME_MISMATCH, candidate.displayName)
            }
            resolved.add(ValidatedSource(candidate, extension))
        }
        return SelectionValidation.Valid(resolved)
    }

    /**
     * Extensions outside the listed families, such as "ods"-free custom types, accept any
     * signature except UNKNOWN.
     */
    private fun signatureMatches(extension: String, signature: ContentSignature): Boolean = when {
        extension == "pdf" -> signature == ContentSignature.PDF
        extension in zipExtensions -> signature == ContentSignature.ZIP
        extension in oleExtensions -> signature == ContentSignature.OLE_COMPOUND
        extension == "txt" || extension == "csv" -> signature == ContentSignature.TEXT
        else -> signature != ContentSignature.UNKNOWN
    }

    // Missing or generic MIME types are accepted as-is.
    private fun mimeMatches(extension: String, mimeType: String?): Boolean {
        if (mimeType.isNullOrBlank() || mimeType == "application/octet-stream" || mimeType == "*/*") return true
        // A plain zip MIME type is accepted for these extensions because their files are ZIP
        // containers.
        if (mimeType == "application/zip" && extension in zipExtensions) return true
        return extension in MimeTypes.extensionsFor(mimeType)
    }
}
