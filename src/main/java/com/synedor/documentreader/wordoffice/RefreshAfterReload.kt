/*
 * Turns off swiperefresh, then reloads pdfList before tabSelection and initView, so both see the
 * latest files.
 */
package com.synedor.documentreader.wordoffice

import com.synedor.documentreader.wordoffice.common.AppUtils

/**
 * Stops the refresh indicator, reloads the PDF list and refreshes the tabs and views.
 */
fun MainActivity.refreshAfterReload() {
    binding.swiperefresh.setRefreshing(false)
    pdfList = AppUtils.getFilePdfList()
    tabSelection()
    initView()
}
