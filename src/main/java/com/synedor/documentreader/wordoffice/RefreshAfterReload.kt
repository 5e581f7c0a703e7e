/*
 * Turns off the refresh spinner, then reloads through MainActivity.syncDocuments(force = true),
 * which refills documents and posts FILES_REFRESHED for the tabs.
 */
package com.synedor.documentreader.wordoffice

/**
 * Stops the refresh indicator, reloads the document list and refreshes the tabs and views.
 */
fun MainActivity.refreshAfterReload() {
    binding.refreshLayout.isRefreshing = false
    syncDocuments(force = true)
}
