/*
 * Refills pdfList first, so the tabSelection and initView calls that follow use the newly read
 * list.
 */
package com.synedor.documentreader.wordoffice

import com.synedor.documentreader.wordoffice.common.AppUtils

/**
 * Reloads the PDF list and refreshes the tabs and views.
 */
fun MainActivity.loadFilesAfterActivityResultAlt() {
    pdfList = AppUtils.getFilePdfList()
    tabSelection()
    initView()
}
