/*
 * The reload goes through MainActivity.syncDocuments(force = true): it refills documents from the
 * device index and posts FILES_REFRESHED, on which every tab reloads its list.
 */
package com.synedor.documentreader.wordoffice

/**
 * Reloads the document list and refreshes the tabs and views.
 */
fun MainActivity.loadFilesAfterActivityResultAlt() {
    syncDocuments(force = true)
}
