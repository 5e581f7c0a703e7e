/*
 * Applies a photo filter to a loaded bitmap by creating that filter's processor and returning what
 * it produces. Equality, hashing and the disk cache key depend only on the filter type, so one
 * type maps to one cache entry whatever context was passed.
 */
package app.image.transform

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import photoeditor.data.FilterType
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/** Applies a [FilterType] to a loaded [Bitmap]. */
class FilterTransformation(
    private val filterType: FilterType,
    context: Context,
) : BitmapTransformation() {

    /**
     * Only the application context is kept, not the context the caller passed.
     */
    private val appContext = context.applicationContext

    public override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        // NONE returns the input bitmap unchanged, with no processor created.
        if (filterType == FilterType.NONE) return toTransform
        // A new processor is built on each call, and downscaling is turned off before processing.
        // If the processor produces no result, the original bitmap is returned.
        val processor = filterType.createProcessor(appContext)
        processor.downscale = false
        processor.process(toTransform)
        return processor.result ?: toTransform
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key holds the enum ordinal, so reordering the FilterType entries changes the keys of
        // existing cache entries.
        messageDigest.update("BrunoFilter(t=${filterType.ordinal})".toByteArray(Charsets.UTF_8))
    }

    override fun equals(other: Any?): Boolean =
        other is FilterTransformation && filterType == other.filterType

    override fun hashCode(): Int = filterType.hashCode()
}
