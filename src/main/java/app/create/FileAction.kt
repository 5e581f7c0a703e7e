package app.create

/** The other ways to make a document from the create sheet: a PDF from images, or a scan. */
enum class FileAction {
    IMAGE_TO_PDF,
    SCAN_DOCUMENT
}
