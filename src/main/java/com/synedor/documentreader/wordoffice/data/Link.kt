package com.synedor.documentreader.wordoffice.data

/** A web link found in a PDF: its title, its address and the 1-based page it is on. */
data class Link(val title: String, val uri: String?, val page: Int)
