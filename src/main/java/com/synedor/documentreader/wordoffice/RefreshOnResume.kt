/*
 * Clears swiperefresh first, then refills pdfList, so tabSelection and initView both operate on
 * the newly read list.
 */
package com.synedor.documentreader.wordoffice

import com.synedor.documentreader.wordoffice.common.AppUtils

/**
 * Stops the refresh indicator, reloads the PDF list and refreshes the tabs and views.
 */
fun MainActivity.refreshOnResume() {
    binding.swiperefresh.setRefreshing(false)
    pdfList = AppUtils.getFilePdfList()
    tabSelection()
    initView()
}
