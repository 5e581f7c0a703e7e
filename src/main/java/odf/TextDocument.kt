package odf

/** An OpenDocument text file (.odt), the kind the HTML converter accepts. */
class TextDocument(archive: OdfArchive) : OdfDocument(archive)
