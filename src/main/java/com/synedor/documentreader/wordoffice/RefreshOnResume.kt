/*
 * Clears the refresh spinner first, then reloads through MainActivity.syncDocuments(force = true),
 * so the tabs reload from the newly read list on FILES_REFRESHED.
 */
package com.synedor.documentreader.wordoffice

/**
 * Stops the refresh indicator, reloads the document list and refreshes the tabs and views.
 */
fun MainActivity.refreshOnResume() {
    binding.refreshLayout.isRefreshing = false
    syncDocuments(force = true)
}
