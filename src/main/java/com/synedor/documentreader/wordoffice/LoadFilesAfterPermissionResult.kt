/*
 * Reads a fresh pdfList before tabSelection and initView, which therefore both operate on it.
 */
package com.synedor.documentreader.wordoffice

import com.synedor.documentreader.wordoffice.common.AppUtils

/**
 * Reloads the PDF list and refreshes the tabs and views.
 */
fun MainActivity.loadFilesAfterPermissionResult() {
    pdfList = AppUtils.getFilePdfList()
    tabSelection()
    initView()
}
