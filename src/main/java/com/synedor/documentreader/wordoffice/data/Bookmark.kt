package com.synedor.documentreader.wordoffice.data

import com.shockwave.pdfium.PdfDocument

/** An entry of a PDF's table of contents and its depth in the outline (0 = top level). */
data class Bookmark(val bookmark: PdfDocument.Bookmark, val level: Int)
