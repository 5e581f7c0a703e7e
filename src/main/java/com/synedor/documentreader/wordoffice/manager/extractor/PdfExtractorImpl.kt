/*
 * Answers text, link, bookmark and page-count queries for one open Pdfium document, passing the
 * same pdfDocument to pdfiumCore on every call. getPageText takes a 1-based page number and turns
 * it into a 0-based index, while getPageLinks takes the 0-based index directly. getAllLinks walks
 * indices from 0 up to the page count and stores each as a 1-based page number. Each page is
 * opened before its text or links are read. After close, no other method should be called.
 */
package com.synedor.documentreader.wordoffice.manager.extractor

import com.synedor.documentreader.wordoffice.data.Bookmark
import com.synedor.documentreader.wordoffice.data.Link
import com.synedor.documentreader.wordoffice.extractor.PdfExtractor
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfiumCore

class PdfExtractorImpl(
    private val pdfiumCore: PdfiumCore,
    private val pdfDocument: PdfDocument
) : PdfExtractor {
    /**
     * Returns an empty string for page numbers below 1 or when reading the text throws; page 1
     * reads index 0.
     */
    override fun getPageText(pageNumber: Int): String {
        var pageNumber = pageNumber
        val pageIndex = createPageIndexOrNull(pageNumber)
        if (pageIndex != null) {
            pageNumber = pageIndex
            // Pdfium needs the page opened before its text can be read.
            pdfiumCore.openPage(pdfDocument, pageIndex)
            try {
                return pdfiumCore.getPageText(pdfDocument, pageNumber)
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
        return ""
    }

    override fun getAllBookmarks(): List<Bookmark> {
        val tableOfContents = pdfiumCore.getTableOfContents(pdfDocument)
        val arrayList = ArrayList<Bookmark>(tableOfContents.size)
        val iterator = tableOfContents.iterator()
        while (iterator.hasNext()) {
            // Each top-level entry from getTableOfContents becomes one Bookmark, with 0 as its
            // second argument.
            arrayList.add(Bookmark(iterator.next(), 0))
        }
        return arrayList
    }

    override fun getAllLinks(): List<Link> {
        val arrayList = ArrayList<Link>()
        for (i in 0 until getPageCount()) {
            for (link in getPageLinks(i)) {
                val uri = link.uri
                // Links whose URI is null, empty or only whitespace are dropped.
                if (uri != null && uri.isNotEmpty() && uri.isNotBlank()) {
                    // The 0-based loop index is stored as a 1-based page number, so links on the
                    // first page get 1; the first argument is always empty.
                    arrayList.add(Link("", link.uri, i + 1))
                }
            }
        }
        return arrayList
    }

    /**
     * If the page cannot be opened, an empty list is returned; otherwise only links that carry a
     * URI are kept.
     */
    override fun getPageLinks(pageNumber: Int): List<PdfDocument.Link> {
        try {
            pdfiumCore.openPage(pdfDocument, pageNumber)
        } catch (th: Throwable) {
            th.printStackTrace()
            return emptyList<PdfDocument.Link>()
        }
        val pageLinks = pdfiumCore.getPageLinks(pdfDocument, pageNumber)
        val arrayList = ArrayList<PdfDocument.Link>()
        val iterator = pageLinks.iterator()
        while (iterator.hasNext()) {
            val pageLink: PdfDocument.Link = iterator.next()
            val uri = pageLink.uri
            if (uri != null) {
                arrayList.add(pageLink)
            }
        }
        return arrayList
    }

    // Page numbers start at 1; anything lower has no index.
    private fun createPageIndexOrNull(pageNumber: Int): Int? {
        // For example, 1 gives index 0, 5 gives 4, and 0 or any negative number gives null.
        return if (pageNumber < 1) null else pageNumber - 1
    }

    override fun getPageCount(): Int {
        return pdfiumCore.getPageCount(pdfDocument)
    }

    override fun close() {
        pdfiumCore.closeDocument(pdfDocument)
    }
}
