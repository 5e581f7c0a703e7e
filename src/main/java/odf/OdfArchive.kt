package odf

import java.io.FileNotFoundException
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * The zip package of an OpenDocument file: content.xml, styles.xml, the pictures. [open] reads
 * one entry by its path inside the package.
 */
class OdfArchive(@JvmField val zip: ZipFile) {

    /** Opens the entry [name] (e.g. "content.xml"); a missing entry throws FileNotFoundException. */
    fun open(name: String): InputStream {
        val entry = zip.getEntry(name) ?: throw FileNotFoundException(name)
        return zip.getInputStream(entry)
    }
}
