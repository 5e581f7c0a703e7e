package exif

import android.media.ExifInterface
import java.io.InputStream

/**
 * Reads the EXIF orientation tag of an image once, from a stream the caller owns and closes.
 *
 * Orientation codes are the EXIF ones: 1 as stored, 2 mirrored, 3 turned 180°, 4 flipped,
 * 5 to 8 turned by 90° (5 and 7 also mirrored). An image without the tag reads as 1.
 */
class ExifReader(stream: InputStream) {

    private val orientation: Int =
        ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

    /** The image's EXIF orientation code (1 to 8). */
    fun orientation(): Int = orientation

    /** Same as [orientation]. */
    fun readOrientation(): Int = orientation
}
