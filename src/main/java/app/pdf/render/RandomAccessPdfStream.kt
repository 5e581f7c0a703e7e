/*
 * Adapts a read-only RandomAccessFile to PdfSeekableStream, so reads and seeks go straight to the
 * file and close ignores errors.
 */
package app.pdf.render

import com.briteto.pdf.PdfSeekableStream
import java.io.File
import java.io.RandomAccessFile

class RandomAccessPdfStream(file: File) : PdfSeekableStream {
    private val file = RandomAccessFile(file, "r")

    override fun close() {
        runCatching { file.close() }
    }

    /**
     * Returns -1 at end of file, as RandomAccessFile.read does.
     */
    override fun read(buffer: ByteArray, offset: Int, length: Int): Int = file.read(buffer, offset, length)

    /**
     * whence 0, 1 and 2 measure from the start, the current position and the end. The target is
     * clamped at 0, so seek(-10, 0) lands at 0, and the resulting position is returned.
     */
    override fun seek(offset: Long, whence: Int): Long {
        val base = when (whence) {
            0 -> 0L
            1 -> file.filePointer
            2 -> file.length()
            else -> throw IllegalArgumentException("Unknown seek origin: $whence")
        }
        file.seek((base + offset).coerceAtLeast(0L))
        return file.filePointer
    }
}
