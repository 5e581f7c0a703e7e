package odf

/** An OpenDocument file read from its [archive]; subclasses say which kind (text, sheet ...). */
abstract class OdfDocument(@JvmField val archive: OdfArchive)
