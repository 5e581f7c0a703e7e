package com.sysafen.ezteditor.feature.convert

/** Implemented by the activity hosting the PDF conversion screen ([com.sysafen.ezteditor.PdfConvertActivity]). */
interface ConvertNavigator {
    /** Leaves the conversion screen. */
    fun closeConvert()

    /** Opens a converted PDF at [path], shown as [name]. */
    fun openConvertedPdf(path: String, name: String)

    /** Opens a converted Word, Excel or PowerPoint file at [path], shown as [name]. */
    fun openConvertedDoc(path: String, name: String)
}
