/*
 * Starts the reload through MainActivity.syncDocuments(force = true), then posts an Intent with
 * action SORTED_TYPE on the default EventBus so the tabs re-sort (as onActivityResult does).
 */
package com.synedor.documentreader.wordoffice

import android.content.Intent
import org.greenrobot.eventbus.EventBus

/**
 * Reloads the document list, notifies subscribers of the new sort order and refreshes the views.
 */
fun MainActivity.loadFilesAfterSortedResult() {
    syncDocuments(force = true)
    EventBus.getDefault().post(Intent("SORTED_TYPE"))
}
