package app.util4

import android.content.Context
import android.graphics.RectF
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.io.Closeable
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.Locale

/** Helpers for certificates, fonts, streams, parcels and editor rectangles. */
object AppUtils {

    /**
     * An attribute value of a distinguished name in canonical form, so equal names hash alike:
     * lower case, outer spaces removed and inner runs of spaces folded to one.
     * Example: "  John   SMITH " gives "john smith".
     */
    @JvmStatic
    fun canonicalDn(value: Any?): String =
        value.toString().trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), " ")

    /**
     * Closes [closeable] after a failure [cause]: an error while closing is added to [cause] as
     * suppressed instead of replacing it. With no cause it simply closes.
     */
    @JvmStatic
    fun closeFinally(closeable: Closeable?, cause: Throwable?) {
        if (closeable == null) return
        if (cause == null) {
            closeable.close()
            return
        }
        try {
            closeable.close()
        } catch (closeError: Throwable) {
            cause.addSuppressed(closeError)
        }
    }

    /** The bytes of [parcelable] written into a parcel, to send across a binder as a byte array. */
    @JvmStatic
    fun marshallParcelable(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        try {
            parcelable.writeToParcel(parcel, 0)
            return parcel.marshall()
        } finally {
            parcel.recycle()
        }
    }

    /**
     * The font file at [uri] mapped read-only into memory, or null when it cannot be opened (for
     * example a provider that is gone).
     */
    @JvmStatic
    fun mapFontUri(context: Context, uri: Uri): ByteBuffer? = try {
        context.contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
            FileInputStream(pfd.fileDescriptor).use { input ->
                val channel = input.channel
                channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
            }
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Sets [out] to the rectangle the PDF editor should work on: [primary] (the block or preview
     * rect) when it is not empty, otherwise [fallback] (the clip rect) while [useFallback] holds
     * (a selection is shown), otherwise empty.
     */
    @JvmStatic
    fun copyRectOrFallback(primary: RectF?, fallback: RectF?, useFallback: Boolean, out: RectF) {
        when {
            primary != null && !primary.isEmpty -> out.set(primary)
            useFallback && fallback != null && !fallback.isEmpty -> out.set(fallback)
            else -> out.setEmpty()
        }
    }

    /**
     * True when [inner] lies wholly inside [outer]; the editor uses it to tell whether a cached
     * or already requested render (outer) still covers the area it needs now (inner). An empty
     * [outer] covers nothing.
     */
    @JvmStatic
    fun isRectWithin(outer: RectF, inner: RectF): Boolean = outer.contains(inner)
}
