/*
 * Declares an abstract set of drag, state and value callbacks that subclasses implement, plus a
 * companion of unrelated static helpers that callers use without an instance. The helpers cover
 * byte-array copying and big-endian number packing, color math in linear sRGB, path joining and
 * splitting, bitmap tinting, theme attribute resolution, shared-preference access and small set
 * and range utilities. The helpers share no state except a per-thread buffer used by the lightness
 * test and the "pref_app" preferences file used by the preference helpers.
 */
package app.widget

import a6.NativeAdLoaderListener
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.room.m_2
import com.fasterxml.jackson.databind.deser.std.c1
import com.fasterxml.jackson.databind.deser.std.NonEmptyStringPredicate
import cp.LiteralValue
import cp.PasswordSubmitListener
import cp.ValueFactory
import e5.NativeAdLoadHandle
import androidx.core.content.ContextCompat
import java.io.IOException
import java.util.Collections
import java.util.Locale
import java.util.stream.Collectors
import kotlin.math.pow
import androidx.core.graphics.ColorUtils
import rt.TypedObjectInputStream
import app.editor.EditRect
import arrays.ArrayUtils
import app.util3.CollectionUtils
import wn.EmptySetHolder
import wn.MapUtils
import xn.ChunkList

/**
 * Subclasses must implement the abstract callbacks; the open ones default to doing nothing or
 * returning 0. The type given at construction only changes toString and hashCode, and only when it
 * is 17.
 */
abstract class ViewDragUtils(@JvmField val type: Int) {

    abstract fun isDraggable(): Boolean
    abstract fun tryCaptureView(pointerId: Int, view: View): Boolean
    open fun onViewCaptured(activePointerId: Int, capturedChild: View) {}
    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int)
    abstract fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float)
    open fun onStateChanged(state: Int) {}
    open fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int { return 0 }
    open fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int { return 0 }
    open fun getViewHorizontalDragRange(child: View): Int { return 0 }
    open fun getViewVerticalDragRange(): Int { return 0 }
    open fun onEdgeDragStarted(edgeMask: Int, pointerId: Int) {}
    abstract fun onValueChanged(value: Int)
    abstract fun setEdgeTrackingEnabled(edgeMask: Int)
    abstract fun setTouchEnabled(enabled: Boolean)
    abstract fun onFlagChanged(flag: Boolean)
    abstract fun onDragEnded()
    open fun onDragCancelled() {}

    companion object {
        /**
         * A mutable static, so a change here is seen by every caller in the process.
         */
        @JvmField
        var DEFAULT_MODE = 2

        /** Per-thread buffer for the XYZ values of [isLightColor]. */
        private val XYZ_BUFFER = ThreadLocal<DoubleArray>()

        /**
         * Keeps only the parts that pass the NonEmptyStringPredicate filter, and any part starting
         * with "/" discards everything collected before it, so joinPaths("a", "/b", "c") yields
         * "/b/c" if all three pass.
         */
        @JvmStatic
        fun joinPaths(vararg paths: String): String {
            @Suppress("UNCHECKED_CAST")
            val cleanPaths = c1.stream(paths.asList()).filter(NonEmptyStringPredicate(1)).collect(Collectors.toList()) as List<String>
            val stack = mutableListOf<String>()
            for (part in cleanPaths) {
                if (part.startsWith("/")) stack.clear()  // Reset bei Root
                stack.add(part)
            }
            return stack.joinToString("/")
        }

        /**
         * Returns a fresh array of the same length, so changes to the result never reach src; a
         * null src throws NullPointerException.
         */
        @JvmStatic
        fun cloneBytes(src: ByteArray?): ByteArray {
            src ?: throw NullPointerException("in == null")
            return ByteArray(src.size).also {
                System.arraycopy(src, 0, it, 0, src.size)
            }
        }

        /** Deep copy of [src]: every inner array is copied too, so the result shares nothing. */
        @JvmStatic
        fun cloneArrays(src: Array<ByteArray>): Array<ByteArray> =
            Array(src.size) { cloneBytes(src[it]) }

        /**
         * Writes the lowest byteNum bytes of number in big-endian order, filling from the last
         * index, so byteNum 2 and 0x1234 give [0x12, 0x34]. Higher bytes are dropped, and for
         * byteNum above 8 the leading bytes are 0 because ushr has shifted everything out.
         */
        @JvmStatic
        fun longToBytes(byteNum: Int, number: Long): ByteArray {
            var n = number
            return ByteArray(byteNum).apply {
                for (i in this.indices.reversed()) {
                    this[i] = (n and 0xFF).toByte()
                    n = n ushr 8
                }
            }
        }

        /**
         * Reads exactly one object. Leftover bytes after it, or an object that is not an instance
         * of clazz, fail with IOException, so trailing or mistyped data is never returned.
         */
        @JvmStatic
        @Throws(IOException::class, ClassNotFoundException::class)
        fun deserializeObject(bytes: ByteArray, clazz: Class<*>): Any {
            TypedObjectInputStream(clazz, bytes.inputStream()).apply {
                val obj = readObject()
                if (available() != 0) {
                    throw IOException("unexpected data found at end of ObjectInputStream")
                }
                if (!clazz.isInstance(obj)) {
                    throw IOException("unexpected class found in ObjectInputStream")
                }
                return obj
            }
        }

        /**
         * Copies length bytes starting at relativeStart into a new array after checking that both
         * are non-negative and the range fits inside src; subBytes(1, 2, [a, b, c]) gives [b, c].
         */
        @JvmStatic
        fun subBytes(relativeStart: Int, length: Int, src: ByteArray?): ByteArray {
            src ?: throw NullPointerException("src == null")
            if (relativeStart < 0) throw IllegalArgumentException("offset hast to be >= 0")
            if (length < 0) throw IllegalArgumentException("length hast to be >= 0")
            if (relativeStart + length > src.size) throw IllegalArgumentException("offset + length must not be greater then size of source array")
            return ByteArray(length).apply {
                for (i in this.indices) {
                    this[i] = src[relativeStart + i]
                }
            }
        }

        /**
         * Throws NullPointerException if the outer array or any inner array is null. Otherwise
         * each inner array is copied, so the result shares no arrays with src.
         */
        @JvmStatic
        fun deepCopyBytes(src: Array<ByteArray?>?): Array<ByteArray> {
            src?.takeIf { it.all { it != null } } ?: throw NullPointerException("in has null pointers")
            return src.map { it!!.copyOf() }.toTypedArray()
        }

        /**
         * Overwrites destination in place from relativeStart onward and leaves the bytes outside
         * that range untouched; src must fit entirely or nothing is written.
         */
        @JvmStatic
        fun copyInto(destination: ByteArray, relativeStart: Int, src: ByteArray?) {
            src ?: throw NullPointerException("src == null")
            if (relativeStart < 0) throw IllegalArgumentException("offset hast to be >= 0")
            if (src.size + relativeStart > destination.size)
                throw IllegalArgumentException("src length + offset must not be greater than size of destination")
            for (i in src.indices) {
                destination[relativeStart + i] = src[i]
            }
        }

        /**
         * Inverse of longToBytes: reads the first byteNum bytes in big-endian order, so [0x12,
         * 0x34] with byteNum 2 gives 0x1234. Input shorter than byteNum throws on indexing, and
         * for byteNum above 8 only the last 8 bytes read survive the shifts.
         */
        @JvmStatic
        fun bytesToLong(byteNum: Int, input: ByteArray?): Long {
            input ?: throw NullPointerException("in == null")
            var number = 0.toLong()
            for (i in 0..byteNum - 1) {
                number = number shl 8
                // Masking with 0xFF stops sign extension; without it a byte 0xFF would become -1
                // and set every higher bit.
                number = number or (input[i].toLong() and 0xFF)
            }
            return number
        }

        /**
         * Scales the overlay's own alpha by alphaFactor and composites the result over color; a
         * factor 0.5 and an overlay alpha of 200 give 100.
         */
        @JvmStatic
        fun applyAlphaOverlay(alphaFactor: Float, color: Int, overlay: Int): Int {
            val alpha = Math.round(alphaFactor * Color.alpha(overlay))
            val top = ColorUtils.setAlphaComponent(overlay, alpha)
            return ColorUtils.compositeColors(top, color)
        }

        /**
         * Returns the endpoints directly for equal colors or progress outside (0, 1). Otherwise
         * the RGB channels are blended in linear light and converted back to sRGB, which avoids
         * the darker midpoints of blending the encoded values. Alpha is blended without
         * conversion.
         */
        @JvmStatic
        fun interpolateColor(progress: Float, startColor: Int, endColor: Int): Int {
            if (startColor == endColor) return startColor
            if (progress <= 0f) return startColor
            if (progress >= 1f) return endColor

            fun Int.alpha() = (this shr 24 and 0xff) / 255f
            fun Int.red() = (this shr 16 and 0xff) / 255f
            fun Int.green() = (this shr 8 and 0xff) / 255f
            fun Int.blue() = (this and 0xff) / 255f

            val aStart = startColor.alpha()
            val rStart = srgbToLinear(startColor.red())
            val gStart = srgbToLinear(startColor.green())
            val bStart = srgbToLinear(startColor.blue())

            val aEnd = endColor.alpha()
            val rEnd = srgbToLinear(endColor.red())
            val gEnd = srgbToLinear(endColor.green())
            val bEnd = srgbToLinear(endColor.blue())

            val a = m_2.lerp(aEnd, aStart, progress, aStart)
            val r = linearToSrgb(m_2.lerp(rEnd, rStart, progress, rStart)) * 255f
            val g = linearToSrgb(m_2.lerp(gEnd, gStart, progress, gStart)) * 255f
            val b = linearToSrgb(m_2.lerp(bEnd, bStart, progress, bStart)) * 255f

            return Color.argb(
                Math.round(a * 255f),
                Math.round(r),
                Math.round(g),
                Math.round(b)
            )
        }

        /**
         * Multiplies the color's existing alpha by alpha / 255 with integer division, so a base of
         * 128 and alpha 128 give 16384 / 255 = 64.
         */
        @JvmStatic
        fun scaleAlpha(color: Int, alpha: Int): Int {
            val base = Color.alpha(color)
            val scaled = (base * alpha / 255)
            return ColorUtils.setAlphaComponent(color, scaled)
        }


        @JvmStatic
        fun <T> singletonSet(element: T): Set<T> = Collections.singleton(element)

        /**
         * Zero elements return EmptySetHolder.INSTANCE and one returns an immutable singleton.
         * More elements go into a LinkedHashSet sized through MapUtils.mapCapacity, where
         * duplicates collapse.
         */
        @JvmStatic
        fun setOfElements(vararg elements: Any?): Set<Any?> =
            when (elements.size) {
                0 -> EmptySetHolder.INSTANCE
                1 -> singletonSet(elements[0])
                else -> LinkedHashSet<Any?>(MapUtils.mapCapacity(elements.size)).also {
                    ArrayUtils.toCollection(elements, it)
                }
            }

        /**
         * Builds a new set holding set and then elements, leaving both inputs unchanged; the
         * capacity is sized for the combined count, so duplicates only leave spare room.
         */
        @JvmStatic
        fun <T> plus(set: Set<T>, elements: Set<T>): LinkedHashSet<T> {
            val result = LinkedHashSet<T>(MapUtils.mapCapacity(set.size + elements.size))
            result.addAll(set)
            CollectionUtils.addAll(elements, result)
            return result
        }

        /**
         * Fully transparent (0) is never light. Otherwise the test uses the Y component, which is
         * relative luminance times 100, and more than 50 counts as light: white gives 100 and is
         * light, while gray 128 linearizes to about 0.216, gives Y about 21.6 and is not light.
         */
        @JvmStatic
        fun isLightColor(@ColorInt color: Int): Boolean {
            if (color != Color.TRANSPARENT) {
                // Reuses a thread-local XYZ buffer, as ColorUtils does with its own (private) one
                val tempArray = XYZ_BUFFER
                // Each thread lazily creates and keeps its own 3-element array, so concurrent
                // callers never share it.
                var xyz = tempArray.get() as DoubleArray?
                if (xyz == null) {
                    xyz = DoubleArray(3)
                    tempArray.set(xyz)
                }
                val red = Color.red(color)
                val green = Color.green(color)
                val blue = Color.blue(color)
                if (xyz.size != 3) {
                    throw IllegalArgumentException("outXyz must have a length of 3.")
                }
                val r = red / 255.0
                val rLinear = if (r < 0.04045) r / 12.92 else Math.pow((r + 0.055) / 1.055, 2.4)
                val g = green / 255.0
                val gLinear = if (g < 0.04045) g / 12.92 else Math.pow((g + 0.055) / 1.055, 2.4)
                val b = blue / 255.0
                val bLinear = if (b < 0.04045) b / 12.92 else Math.pow((b + 0.055) / 1.055, 2.4)
                xyz[0] = (0.1805 * bLinear + (0.3576 * gLinear + 0.4124 * rLinear)) * 100.0
                xyz[1] = (0.0722 * bLinear + (0.7152 * gLinear + 0.2126 * rLinear)) * 100.0
                xyz[2] = (bLinear * 0.9505 + (gLinear * 0.1192 + rLinear * 0.0193)) * 100.0
                if (xyz[1] / 100.0 > 0.5) {
                    return true
                }
            }
            return false
        }

        /**
         * Standard sRGB decoding from 0..1 to linear light, with a linear segment below 0.04045;
         * 0.5 maps to about 0.214.
         */
        @JvmStatic
        fun srgbToLinear(c: Float): Float {
            return if (c <= 0.04045f) c / 12.92f
            else ((c + 0.055f) / 1.055f).pow(2.4f)
        }

        /**
         * Inverse of srgbToLinear, with a linear segment below 0.0031308, so a round trip returns
         * the original value up to float rounding.
         */
        @JvmStatic
        fun linearToSrgb(c: Float): Float {
            return if (c <= 0.0031308f) c * 12.92f
            else (c.toDouble().pow((1f / 2.4f).toDouble()) * 1.055f - 0.055f).toFloat()
        }

        /**
         * Splits at the last "/", and the slash belongs to neither part: "a/b/c" gives parent
         * "a/b" and name "c", "c" gives an empty parent, and "a/" gives an empty name.
         */
        @JvmStatic
        fun splitParentAndName(path: String): NativeAdLoadHandle {
            val lastSlashIndex = path.lastIndexOf("/")
            return if (lastSlashIndex == -1) NativeAdLoadHandle("", path)
            else {
                val parent = path.substring(0, lastSlashIndex)
                val name = path.substring(lastSlashIndex + 1)
                NativeAdLoadHandle(parent, name)
            }
        }

        /**
         * Returns null for a recycled bitmap, an rgb array with fewer than 3 entries or a zero
         * size. Otherwise it returns a new ARGB_8888 bitmap in the tint color, with a per-pixel
         * alpha mask taken from the source, and leaves the source unchanged.
         */
        @JvmStatic
        fun tintBitmap(bitmap: Bitmap, rgb: FloatArray): Bitmap? {
            if (!bitmap.isRecycled && rgb.size >= 3) {
                val width = bitmap.width
                val height = bitmap.height
                if (width > 0 && height > 0) {
                    val pixelCount = width * height
                    val pixels = IntArray(pixelCount)
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
                    // A single pixel with alpha below 255 switches the mask source from brightness
                    // to the pixels' own alpha for the whole image.
                    var hasAlpha = false
                    for (pixel in pixels) {
                        if (Color.alpha(pixel) < 255) {
                            hasAlpha = true
                            break
                        }
                    }
                    val tint = Color.rgb(floatToByteChannel(rgb[0]), floatToByteChannel(rgb[1]), floatToByteChannel(rgb[2]))
                    val result = IntArray(pixelCount)
                    val red = Color.red(tint)
                    val green = Color.green(tint)
                    val blue = Color.blue(tint)
                    for (i in 0 until pixelCount) {
                        val pixel = pixels[i]
                        var alpha = Color.alpha(pixel)
                        // Opaque images use the inverted brightness as mask
                        if (!hasAlpha) {
                            val redPart = Color.red(pixel) * 0.299f
                            val greenPart = Color.green(pixel) * 0.587f + redPart
                            // Uses the 0.299/0.587/0.114 luma weights, so opaque black becomes
                            // fully tinted and opaque white becomes alpha 0.
                            alpha = 255 - Math.round(Color.blue(pixel) * 0.114f + greenPart)
                        }
                        // Masks below 8 become fully transparent pixels rather than faint tint.
                        result[i] = if (alpha < 8) 0 else Color.argb(alpha, red, green, blue)
                    }
                    val tinted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                    tinted.setPixels(result, 0, width, 0, 0, width, height)
                    return tinted
                }
            }
            return null
        }

        /**
         * Maps 0..1 onto 0..255 with rounding and clamping, so 0.5 gives 128 and 1.2 gives 255.
         */
        @JvmStatic
        inline fun floatToByteChannel(value: Float): Int = Math.max(0, Math.min(255, Math.round(value * 255f)))

        /**
         * If c1.resolve returns null, the default is used. A value that points at a resource is
         * loaded as a color through ContextCompat, and any other value uses its raw data as the
         * color.
         */
        @JvmStatic
        fun resolveSystemColorByDefault(attribute: Int, context: Context, defaultValue: Int): Int {
            return c1.resolve(context, attribute)?.let {
                if (it.resourceId != 0) ContextCompat.getColor(context, it.resourceId)
                else it.data
            } ?: defaultValue
        }

        /**
         * Same resolution as above, but without a default: a missing attribute is left to
         * c1.resolveOrThrow, which receives attributeName.
         */
        @JvmStatic
        fun resolveColorAttrNamed(context: Context, @AttrRes attrColor: Int, attributeName: String?): Int {
            val typedValue = c1.resolveOrThrow(context, attrColor, attributeName)
            return if (typedValue.resourceId != 0) ContextCompat.getColor(context, typedValue.resourceId) else typedValue.data
        }

        /**
         * Reads from the private "pref_app" file that the two save methods write to; a missing key
         * yields the default "".
         */
        @JvmStatic
        fun getPreferenceString(context: Context, key: String): String? {
            val preferences = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE)
            return preferences.getString(key, "")
        }

        @JvmStatic
        fun savePreferenceString(context: Context, key: String, value: String) {
            val preferences = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE)
            // apply() updates memory at once and writes to disk in the background, so a following
            // read on this process sees the new value.
            preferences.edit().putString(key, value).apply()
        }

        @JvmStatic
        fun savePreferenceBoolean(context: Context, key: String, value: Boolean) {
            val preferences = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE)
            preferences.edit().putBoolean(key, value).apply()
        }

        /**
         * A null value stores PasswordSubmitListener instead of a LiteralValue.
         */
        @JvmStatic
        fun putNullableBoolean(target: NativeAdLoaderListener, key: String, value: Boolean?) {
            // Touches ValueFactory so that it is initialized
            ValueFactory.descriptor
            val defaultFlag = value?.let { LiteralValue(it, false, null) } ?: PasswordSubmitListener
            target.put(key, defaultFlag)
        }

        @JvmStatic
        fun putStringValue(target: NativeAdLoaderListener, key: String, value: String?) {
            target.put(key, ValueFactory.ofString(value))
        }

        /**
         * build() runs on the backing before the size check, even when an empty list is then
         * replaced by ChunkList.EMPTY.
         */
        @JvmStatic
        fun nonEmptyOrDefault(list: ChunkList): ChunkList {
            list.backing.build()
            return list.takeIf { it.size > 0 } ?: ChunkList.EMPTY
        }

        /**
         * Returns the first range whose inclusive start..end holds startIndex, so with ranges 0..5
         * and 5..9 index 5 gives 0. With no match it falls back to the last index, or to 0 when
         * the list is empty.
         */
        @JvmStatic
        fun findRangeIndex(startIndex: Int, ranges: ArrayList<EditRect>): Int {
            for (idx in 0 until ranges.size) {
                val r = ranges[idx]
                if (startIndex >= r.start && startIndex <= r.end) return idx
            }
            return Math.max(0, ranges.size - 1) // Fallback für out-of-bounds
        }

        /**
         * Returns a zero-width rectangle at the x position of index, spanning the box from top to
         * bottom, so it can mark a caret. An empty list gives an empty RectF.
         */
        @JvmStatic
        fun measureTextRange(boxes: ArrayList<EditRect>, paint: Paint, text: String, index: Int): RectF {
            if (boxes.size == 0) return RectF() // leeren RectF für leere Liste zurückgeben

            // Used when no box contains index, before the search below replaces it.
            var box = CollectionUtils.getFromEnd(1, boxes) as EditRect
            for (idx in 0 until boxes.size) {
                val candidate = boxes[idx]
                if (index >= candidate.start && index <= candidate.end) {
                    box = candidate
                    break
                }
            }

            // Index in einen gültigen Bereich begrenzen
            val clampedIndex = Math.max(box.start, Math.min(index, box.end))

            val startIndex = box.start
            val left = box.l

            // Berechnung der Breite des Textes bis zum angegebenen Index
            var offsetX = if (clampedIndex > startIndex) left + paint.measureText(text, startIndex, clampedIndex) else left
            return RectF(offsetX, box.t, offsetX, box.b) // RectF für das zurückgegebene Rechteck
        }

        /**
         * Passes the view's canonical class name as the attribute name for c1.resolveOrThrow.
         */
        @JvmStatic
        inline fun resolveViewColorAttr(@AttrRes attributeData: Int, view: View): Int {
            return resolveColorAttrNamed(view.context, attributeData, view::class.java.canonicalName)
        }

        @JvmStatic
        fun isNotEmpty(collection: Collection<*>?): Boolean = collection != null && !collection.isEmpty()

        /**
         * A negative index fails check with IllegalStateException. At 63 bits or more every
         * non-negative long fits; otherwise with 8 bits, 255 fits and 256 does not.
         */
        @JvmStatic
        fun fitsInBits(numBits: Int, index: Long): Boolean {
            check(index >= 0) { "index must not be negative" }
            return numBits >= 63 || index < (1L shl numBits)
        }

        /**
         * Looks up a static method by reflection, so it works on platforms with or without that
         * class. Any throwable, a result that is not a Set, or an element that is not an IntArray
         * yields an empty set.
         */
        @JvmStatic
        fun loadEmojiConsistencySet(): Set<*> {
            return try {
                val set = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet")
                    .invoke(null) as? Set<*> ?: return Collections.emptySet<Any>()
                if (set.all { it is IntArray }) set else Collections.emptySet<Any>()
            } catch (e: Throwable) {
                Collections.emptySet<Any>()
            }
        }

        /**
         * Values within 0.05 of a whole number print as integers, for example 2.96 gives "3", and
         * others get one decimal with Locale.US, so the separator is always a dot: 2.5 gives
         * "2.5".
         */
        @JvmStatic
        fun formatDecimal(value: Float): String {
            return if (kotlin.math.abs(value - Math.round(value)) < .05f) Math.round(value).toString()
            else String.format(Locale.US, "%.1f", value)
        }
    }

    /**
     * Only for type 17 is the subclass's simple name returned; other types keep the default
     * identity text.
     */
    override fun toString(): String {
        return when (type) {
            17 -> this::class.simpleName!!
            else -> { super.toString() }
        }
    }

    /**
     * For type 17 the hash comes from toString, so every instance of the same subclass with that
     * type shares one hash.
     */
    override fun hashCode(): Int {
        return when (type) {
            17 -> toString().hashCode()
            else -> { super.hashCode() }
        }
    }
}
