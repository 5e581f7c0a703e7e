/*
 * Crops a loaded bitmap to a quadrilateral given by corner coordinates, using GeometryUtils.crop
 * for the cut itself. The corners are measured against a reference size; when the decoded bitmap
 * has another size, ScanGeometryHelper first maps them into the bitmap's space. The disk cache
 * key, equals and hashCode all use the corner contents and the reference size, so requests with
 * the same crop share one cached result.
 */
package app.image.transform

import android.graphics.Bitmap
import app.common.GeometryUtils
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import scanner.ScanGeometryHelper
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/** Crops a loaded [Bitmap] to the given corners, rescaling them when the bitmap size differs from the reference size. */
class CropTransformation(
    private val corners: IntArray,
    private val cropWidth: Int,
    private val cropHeight: Int,
) : BitmapTransformation() {

    public override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        // The corners are rescaled only when both reference dimensions are positive and the bitmap
        // differs in width or height. For example, corners given for 1000×800 on a 500×400 bitmap
        // are mapped into 500×400 space, while a reference of 0×0 keeps the corners as given.
        val c = if (cropWidth > 0 && cropHeight > 0 &&
            (toTransform.width != cropWidth || toTransform.height != cropHeight)) {
            ScanGeometryHelper.scaleCorners(
                corners, cropWidth, cropHeight, toTransform.width, toTransform.height
            )
        } else corners
        return GeometryUtils.crop(toTransform, c)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // contentHashCode is used because an IntArray's own hash is identity-based, so equal
        // corner values yield the same key.
        messageDigest.update(
            "Crop(c=${corners.contentHashCode()},ow=$cropWidth,oh=$cropHeight)"
                .toByteArray(Charsets.UTF_8)
        )
    }

    override fun equals(other: Any?): Boolean =
        other is CropTransformation &&
            corners.contentEquals(other.corners) &&
            cropWidth == other.cropWidth && cropHeight == other.cropHeight

    /**
     * Combines the same three values that equals compares, so equal instances hash alike.
     */
    override fun hashCode(): Int =
        31 * (31 * corners.contentHashCode() + cropWidth) + cropHeight
}
