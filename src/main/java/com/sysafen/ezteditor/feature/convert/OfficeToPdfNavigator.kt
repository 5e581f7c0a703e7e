package com.sysafen.ezteditor.feature.convert

/** Implemented by the activity hosting the Office to PDF screen. */
interface OfficeToPdfNavigator {
    /** Leaves the Office to PDF screen. */
    fun closeOfficeToPdf()

    /** Opens the exported PDF at [path] in the app's viewer, titled [name]. */
    fun openOfficePdf(path: String, name: String)
}
