package app.create

/** A kind of office file the user can create from the home screen, with its file extension. */
enum class FileType(val extension: String) {
    WORD("docx"),
    EXCEL("xlsx"),
    PPT("pptx")
}
