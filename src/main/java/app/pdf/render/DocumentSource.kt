package app.pdf.render

import java.io.File

/** Something backed by a finished PDF file on disk that can be copied out ([copyPdfTo]). */
interface DocumentSource {
    val file: File
}
