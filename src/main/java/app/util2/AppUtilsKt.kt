/*
 * Collects standalone helpers for running data-store migrations and their clean-ups, formatting
 * and type checks, time-unit conversion, carry-less polynomial arithmetic on ints, theme-aware
 * reads from typed arrays, Material shape elevation, and preparing file paths. Most functions are
 * independent, with a few exceptions: galoisMultiply reduces through polynomialMod, both rely on
 * floorLog2, and refreshElevation passes its view to updateElevation. The one shared state is the
 * mutable top-level level, which Java code sees as a static field.
 */
@file:JvmName("AppUtilsKt")

package app.util2

import androidx.core.content.ContextCompat
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.TintTypedArray
import androidx.datastore.core.DataMigration
import app.background.BlockRunner
import com.fasterxml.jackson.databind.deser.std.c1
import com.google.android.material.shape.MaterialShapeDrawable
import kotlin.reflect.KClass
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import java.util.function.Function
import java.util.stream.Collectors
import java.util.stream.Stream

@JvmField
var level = 2

// Runs every collected job; the first failure is rethrown with later ones added as suppressed.
public suspend fun List<*>.runAllSuspending(w: BlockRunner) {
    // Clean-ups are queued here and run only after updateData returns, never inside the transform.
    val jobs = ArrayList<suspend () -> Unit>()
    // One update runs the list's migrations in order over the data; each one that applies adds
    // its clean-up to jobs.
    w.updateData { data ->
        (this as List<DataMigration<Any?>>).fold(data) { current, migration ->
            if (migration.shouldMigrate(current)) {
                jobs.add { migration.cleanUp() }
                // The value migrate returns becomes current for the next migration, so each
                // migration sees the previous one's output.
                migration.migrate(current)
            } else current
        }
    }
    var firstException: Throwable? = null
    // Every job runs even after one throws; only the first error is kept as the one to throw.
    for (j in jobs) {
        try {
            j.invoke()
        } catch (ex: Throwable) {
            if (firstException == null) {
                firstException = ex
            } else {
                firstException.addSuppressed(ex)
            }
        }
    }
    if (firstException != null) throw firstException
}

/**
 * A non-null function takes precedence over every other branch. A null element goes through the
 * CharSequence overload, which appends "null". A Char is appended as a character, not as its code.
 */
public fun StringBuilder.appendElement(element: Any?, function: ((Any?) -> CharSequence)?) {
    when {
        function != null -> this.append(function.invoke(element))
        element == null || element is CharSequence -> this.append(element as CharSequence?)
        element is Char -> this.append(element)
        else -> this.append(element.toString())
    }
}

/**
 * KClass.isInstance is false for null, so a null value always throws here.
 */
public fun KClass<*>.checkCast(value: Any?) {
    val reference = this
    if (!reference.isInstance(value)) {
        throw ClassCastException("Value cannot be cast to " + reference.qualifiedName)
    }
}

fun convertDouble(source: Double, sourceUnit: DurationUnit, targetUnit: DurationUnit): Double {
    val targetDuration = targetUnit.toTimeUnit()
    val sourceDuration = sourceUnit.toTimeUnit()
    // d is how many target units fit in one source unit; TimeUnit.convert truncates, so d is 0
    // when the target is coarser.
    val d = targetDuration.convert(1L, sourceDuration)
    return when {
        // Finer target, as with seconds to milliseconds: d = 1000, and 2.5 becomes 2500.0. Coarser
        // target, as with milliseconds to seconds: d = 0, so the else branch divides by 1000, and
        // 1500.0 becomes 1.5.
        d > 0L -> source * d
        else -> source / sourceDuration.convert(1L, targetDuration)
    }
}

fun convertLong(source: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long {
    val targetDuration = targetUnit.toTimeUnit()
    val sourceDuration = sourceUnit.toTimeUnit()
    // TimeUnit.convert truncates, so 1500 ms gives 1 s, and it clamps at Long.MIN_VALUE or
    // Long.MAX_VALUE on overflow.
    return targetDuration.convert(source, sourceDuration)
}

/**
 * Counts the right shifts needed to reach zero: 0 gives -1, and 8 and 9 both give 3. Because ushr
 * shifts in zeros, any negative input gives 31.
 */
fun floorLog2(i: Int): Int {
    var logFloor = -1
    var value = i
    while (value != 0) {
        logFloor++
        value = value ushr 1
    }
    return logFloor
}

fun <K, V> concat(other1: Iterable<K>?, other2: Iterable<V>?): List<Any> {
    val streamStart = c1.stream(other1)
    val streamEnd = c1.stream(other2)
    // Elements of other1 come first, then those of other2, all in iteration order.
    return Stream.concat(streamStart, streamEnd).collect(Collectors.toList())
}

fun <T, U> flatMapToList(iterable: Iterable<T>, mapper: Function<in T, out Stream<out U>>): List<Any> {
    return c1.stream(iterable).flatMap { mapper.apply(it) }.collect(Collectors.toList())
}

fun <T, U> mapToList(iterable: Iterable<T>, mapper: Function<in T, out U>): List<Any> {
    return c1.stream(iterable).map(mapper).collect(Collectors.toList())
}

/**
 * A resource id is resolved through the context first, and the array's own value is used when
 * there is no id or the lookup returns null.
 */
fun getColorStateList(context: Context, typedArray: TypedArray, index: Int): ColorStateList? {
    if (typedArray.hasValue(index)) {
        val resId = typedArray.getResourceId(index, 0)
        if (resId != 0) {
            val result = ContextCompat.getColorStateList(context, resId)
            if (result != null) return result
        }
    }
    return typedArray.getColorStateList(index)
}

fun getColorStateListWrapped(context: Context, registry: TintTypedArray, index: Int): ColorStateList? {
    val typedArray = registry.wrappedTypeArray
    if (typedArray.hasValue(index)) {
        val resId = typedArray.getResourceId(index, 0)
        if (resId != 0) {
            val result = ContextCompat.getColorStateList(context, resId)
            if (result != null) return result
        }
    }
    // Same lookup as getColorStateList, except the fallback reads through the TintTypedArray
    // wrapper.
    return registry.getColorStateList(index)
}

fun getDimensionPixelSize(context: Context, typedArray: TypedArray, index: Int, defaultValue: Int): Int {
    val typedValue = TypedValue()
    // For a theme-attribute reference, typedValue.data holds the attribute id, which is resolved
    // against the context's theme.
    if (typedArray.getValue(index, typedValue) && typedValue.type == TypedValue.TYPE_ATTRIBUTE) {
        val styled = context.theme.obtainStyledAttributes(intArrayOf(typedValue.data))
        val result = styled.getDimensionPixelSize(0, defaultValue)
        // The styled array is recycled before the value is returned.
        styled.recycle()
        return result
    }
    return typedArray.getDimensionPixelSize(index, defaultValue)
}

fun getDrawable(context: Context, typedArray: TypedArray, index: Int): Drawable? {
    if (typedArray.hasValue(index)) {
        val resId = typedArray.getResourceId(index, 0)
        if (resId != 0) {
            // The drawable is loaded by resource id through AppCompatResources first; the array's
            // own drawable is read only when there is no id or that load returns null.
            val result = AppCompatResources.getDrawable(context, resId)
            if (result != null) return result
        }
    }
    return typedArray.getDrawable(index)
}

fun isLargeFontScale(context: Context): Boolean {
    val fontScale = context.resources.configuration.fontScale
    // The threshold is inclusive: a scale of exactly 1.3 counts as large.
    return fontScale >= 1.3f
}

fun isMediaStoreUri(uri: Uri?): Boolean {
    if (uri == null) return false
    // Scheme and authority are compared exactly, so only content URIs with authority "media"
    // match.
    if ("content" != uri.scheme) return false
    return "media" == uri.authority
}

fun getOrCreateFile(parent: String, child: String): File {
    val parentFile = File(parent)
    // A plain file sitting at the parent path is deleted so that a directory can be made there.
    // The results of delete and mkdirs are not checked, and the child file itself is not created;
    // only its path is returned.
    if (parentFile.isFile) {
        parentFile.delete()
    }
    if (!parentFile.exists()) {
        parentFile.mkdirs()
    }
    return File(parentFile, child)
}

/**
 * Multiplies a and b as GF(2) polynomials, carry-less, modulo k. Example with a=2, b=2, k=7: h=4;
 * on the first pass j becomes 4, which reaches h, so it is xored to 3; on the next pass bit 1 adds
 * 3, and the result is 3.
 */
fun galoisMultiply(a: Int, b: Int, k: Int): Int {
    var i = polynomialMod(a, k)
    var j = polynomialMod(b, k)
    if (j == 0) return 0

    var result = 0
    // h is k's top bit. Once j reaches it, xoring k lowers j's degree back below k's.
    val h = 1 shl floorLog2(k)
    while (i != 0) {
        if ((i and 1) == 1) {
            result = result xor j
        }
        i = i ushr 1
        j = j shl 1
        if (j >= h) {
            j = j xor k
        }
    }
    return result
}

fun sanitizeFileName(name: String, extension: String): String {
    val suffix = "." + extension.trim().toString().trimStart('.')
    var n = name.trim().toString()
    // Strips repeated extension suffixes, ignoring case. For example, "Report.PDF.pdf" with
    // extension "pdf" becomes "Report". The returned name carries no extension.
    while (n.endsWith(suffix, ignoreCase = true)) {
        n = n.dropLast(suffix.length).trimEnd().toString()
    }
    // Replaces control characters and \ / : * ? " < > | with underscores.
    val pattern = Pattern.compile("[\\u0000-\\u001F\\\\/:*?\"<>|]")
    val sanitized = pattern.matcher(n).replaceAll("_")
    // Trailing dots are removed after trimming.
    return sanitized.trim().toString().trimEnd('.')
}

/**
 * Computes the GF(2) polynomial remainder by xoring in the modulus, shifted to line up with the
 * current top bit. For example, 8 mod 7: 8 xor 14 = 6, then 6 xor 7 = 1. A value of 0 returns 0
 * because floorLog2 gives -1.
 */
fun polynomialMod(value: Int, modulus: Int): Int {
    if (modulus == 0) {
        System.err.println("Error: to be divided by 0")
        return 0
    }

    var result = value
    while (floorLog2(result) >= floorLog2(modulus)) {
        result = result xor (modulus shl (floorLog2(result) - floorLog2(modulus)))
    }

    return result
}

/**
 * Sets the elevation, not a radius, but only when the background is a MaterialShapeDrawable; any
 * other background is left unchanged.
 */
fun setBackgroundRadius(viewGroup: ViewGroup, f: Float) {
    val drawable = viewGroup.background
    if (drawable is MaterialShapeDrawable) {
        drawable.elevation = f
    }
}

/**
 * The view's own elevation is not counted.
 */
fun updateElevation(view: View, drawable: MaterialShapeDrawable) {
    if (!drawable.isElevationOverlayEnabled) {
        return
    }

    // Sum the elevations of all ancestor views.
    var f = 0.0f
    var parent = view.parent
    // The walk stops at the first parent that is not a View.
    while (parent is View) {
        f += androidx.core.view.ViewCompat.getElevation(parent)
        parent = parent.parent
    }

    // The drawable skips the write and its z update when the summed value is unchanged.
    drawable.setParentAbsoluteElevation(f)
}

fun refreshElevation(viewGroup: ViewGroup) {
    val drawable = viewGroup.background
    if (drawable is MaterialShapeDrawable) {
        updateElevation(viewGroup, drawable)
    }
}

fun colorToRgbaString(color: Int): String {
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    val alpha = Color.alpha(color) / 255.0

    // Locale.US keeps '.' as the decimal mark. For example, 0x80FF0000 gives rgba(255,0,0,0.502).
    return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)", red, green, blue, alpha)
}

fun getOrCreateTempFile(parent: String, child: String): File {
    // Parent handling matches getOrCreateFile. The file is the child name with ".temp" appended.
    val parentFile = File(parent)
    if (parentFile.isFile) {
        parentFile.delete()
    }
    if (!parentFile.exists()) {
        parentFile.mkdirs()
    }
    // For example, child "a.pdf" yields "a.pdf.temp".
    return File(parentFile, child + ".temp")
}
