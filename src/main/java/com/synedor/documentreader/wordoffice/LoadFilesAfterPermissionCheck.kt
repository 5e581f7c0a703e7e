/*
 * Refills MainActivity's pdfList first, so tabSelection and initView then work from the fresh
 * list.
 */
package com.synedor.documentreader.wordoffice

import com.synedor.documentreader.wordoffice.common.AppUtils

/**
 * Reloads the PDF list and refreshes the tabs and views.
 */
fun MainActivity.loadFilesAfterPermissionCheck() {
    pdfList = AppUtils.getFilePdfList()
    tabSelection()
    initView()
}
