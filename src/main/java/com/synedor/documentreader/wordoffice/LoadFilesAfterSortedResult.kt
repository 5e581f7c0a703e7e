/*
 * Refills pdfList and runs tabSelection. It then posts an Intent with action SORTED_TYPE on the
 * default EventBus, and only after that calls initView.
 */
package com.synedor.documentreader.wordoffice

import android.content.Intent
import com.synedor.documentreader.wordoffice.common.AppUtils
import org.greenrobot.eventbus.EventBus

/**
 * Reloads the PDF list, notifies subscribers of the new sort order and refreshes the views.
 */
fun MainActivity.loadFilesAfterSortedResult() {
    pdfList = AppUtils.getFilePdfList()
    tabSelection()
    EventBus.getDefault().post(Intent("SORTED_TYPE"))
    initView()
}
