/*
 * Refills pdfList before tabSelection and initView, which therefore run against the newly fetched
 * list.
 */
package com.synedor.documentreader.wordoffice

import com.synedor.documentreader.wordoffice.common.AppUtils

/**
 * Reloads the PDF list and refreshes the tabs and views.
 */
fun MainActivity.loadFilesAfterActivityResult() {
    pdfList = AppUtils.getFilePdfList()
    tabSelection()
    initView()
}
