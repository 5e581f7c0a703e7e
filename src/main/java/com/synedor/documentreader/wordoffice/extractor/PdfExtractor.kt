package com.synedor.documentreader.wordoffice.extractor

import com.synedor.documentreader.wordoffice.data.Bookmark
import com.synedor.documentreader.wordoffice.data.Link
import com.shockwave.pdfium.PdfDocument

/**
 * Page arguments differ: getPageText takes a 1-based number, getPageLinks a zero-based index.
 */
interface PdfExtractor {
    fun getPageText(pageNumber: Int): String
    fun getAllLinks(): List<Link>
    fun getAllBookmarks(): List<Bookmark>
    fun getPageLinks(pageNumber: Int): List<PdfDocument.Link>
    fun getPageCount(): Int
    /** Closes the document and its file descriptor; the extractor is unusable afterwards. */
    fun close()
}
