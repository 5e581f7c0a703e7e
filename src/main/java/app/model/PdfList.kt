/*
 * Describes one PDF file entry; it is Serializable, so it can be passed whole where Java
 * serialization is used.
 */
package app.model

import java.io.Serializable
import java.util.Date

data class PdfList(
    var pdfName: String?,
    val pdfDate: Date?,
    var pdfTime: Long?,
    val pdfSize: String?,
    val pdfRealSize: Long?,
    val pdfExt: String?,
    var absPath: String?,
    var isFav: Boolean
) : Serializable
