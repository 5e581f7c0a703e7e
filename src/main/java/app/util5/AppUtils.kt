/*
 * Static helpers for an Android app, held in the companion of an abstract class: stream and
 * resource copying, font-file mapping and temp files, public-key DER encoding, RectF and float
 * checks, theme handling, gated logging, path splitting, and a few serializer and animation
 * helpers. Most methods stand alone. copyRawResourceToFile delegates to copyStreamToFile, and both
 * rely on closeQuietly. The rectangle checks build on isValidRect and isFiniteFloat, and
 * pathComponents uses rootLength. Theme choices flow from SharedPreferences through
 * getThemePreference into applyThemeSetting, which writes AppState, or into applyDefaultNightMode,
 * which hands a mode to AppCompat.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.util5

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.RectF
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatDelegate
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.CompositeDecoder
import app.tasks.PolymorphismErrors
import com.bumptech.glide.d_2
import com.bytedance.sdk.openadsdk.api.PAGRequest
import com.pelnobex.android.utils.LOG
import com.pelnobex.model.AppState
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import document.scanner.util.CoroutineFactory
import io.FilePathComponents
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.Writer
import java.lang.ref.WeakReference
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import kotlin.jvm.internal.TypeIntrinsics
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import functions.BinaryFunction
import arrays.CollectionsHelper
import kotlinx.serialization.internal.AbstractPolymorphicSerializer
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory
import org.bouncycastle.crypto.params.AsymmetricKeyParameter

abstract class AppUtils {

    constructor()

    /**
     * The argument is ignored, so both constructors build the same object.
     */
    constructor(@Suppress("UNUSED_PARAMETER") value: Int)

    companion object {

        // Always throws, reporting the value's class as an unregistered subtype of baseClass; the
        // simple name is used, falling back to the full class string for classes without one, such
        // as anonymous ones.
        @JvmStatic
        fun AbstractPolymorphicSerializer<*>.`failWithValue`(scope: Encoder, value: Any): Nothing {
            scope.serializersModule
            if (baseClass.isInstance(value)) {
                TypeIntrinsics.isFunctionOfArity(null, 1)
            }
            val name = value::class.simpleName ?: value::class.toString()
            PolymorphismErrors.throwSubtypeNotRegistered(name, baseClass)
        }

        // Always throws; message, null included, is passed through as the subtype name alongside
        // baseClass.
        @JvmStatic
        fun AbstractPolymorphicSerializer<*>.`failWithBaseClass`(scope: CompositeDecoder, message: String?): Nothing {
            scope.serializersModule
            TypeIntrinsics.isFunctionOfArity(null, 1)
            PolymorphismErrors.throwSubtypeNotRegistered(message, baseClass)
        }

        // Overwrites outFile (append is false) in 1 KB chunks until read returns -1. StrictMode
        // disk-write checks are relaxed only for this call, and finally restores the old policy
        // even on failure. The input stays open for the caller, while the output is always closed.
        // Any IOException, including failure to open outFile, is logged and returned as false.
        @JvmStatic
        fun copyStreamToFile(`in`: InputStream, outFile: File): Boolean {
            val oldPolicy = StrictMode.allowThreadDiskWrites()
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(outFile, false)
                val buffer = ByteArray(1024)
                var bytesRead: Int
                while ((`in`.read(buffer).also { bytesRead = it }) != -1) {
                    out.write(buffer, 0, bytesRead)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                closeQuietly(out)
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

        // Owns the raw-resource stream and closes it in finally, because copyStreamToFile never
        // closes its input. A missing id makes openRawResource throw, and that is not caught here.
        @JvmStatic
        fun copyRawResourceToFile(
            outFile: File,
            resources: Resources,
            id: Int
        ): Boolean {
            var `is`: InputStream? = null
            try {
                `is` = resources.openRawResource(id)
                return copyStreamToFile(`is`, outFile)
            } finally {
                closeQuietly(`is`)
            }
        }

        // Null is a no-op and IOException on close is swallowed; other exceptions still escape.
        @JvmStatic
        fun closeQuietly(c: Closeable?) {
            try {
                c?.close()
            } catch (e: IOException) {
            }
        }

        // Maps the whole content read-only from offset 0. Both the descriptor and the stream are
        // closed by use before returning, and a mapped buffer stays valid after its channel
        // closes. A null descriptor or any IOException yields null.
        @JvmStatic
        fun mapFontUri(context: Context, uri: Uri): MappedByteBuffer? {
            try {
                val fd: ParcelFileDescriptor? = context.contentResolver.openFileDescriptor(uri, "r", null)
                if (fd == null) {
                    return null
                }
                return fd.use { pfd ->
                    FileInputStream(pfd.fileDescriptor).use { inputStream ->
                        val channel = inputStream.channel
                        channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())
                    }
                }
            } catch (e1: IOException) {
                return null
            }
        }

        // Private keys are rejected with IllegalArgumentException. A public key yields its DER
        // SubjectPublicKeyInfo bytes, or null if encoding throws.
        @JvmStatic
        fun encodeCertificateDer(cert: AsymmetricKeyParameter): ByteArray? {
            if (cert.isPrivate) {
                throw IllegalArgumentException("private key found")
            }
            var der: ByteArray? = null
            try {
                val encoding = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(cert).getEncoded("DER")
                der = encoding
            } catch (_: Exception) {
            }
            return der
        }

        // True only for a non-null rect with four finite edges and strictly positive width and
        // height; for example, (0, 0, 0, 5) fails.
        @JvmStatic
        fun isValidRect(rect: RectF?): Boolean {
            return if (rect == null || !isFiniteFloat(rect.left) || !isFiniteFloat(rect.top) || !isFiniteFloat(
                    rect.right
                ) || !isFiniteFloat(rect.bottom)
            ) {
                false
            } else rect.right > rect.left && rect.bottom > rect.top
        }

        // Each axis is matched within 0.01, so for width 100 a rect 100.005 wide passes and one
        // 100.02 wide fails. Non-positive target sizes always fail, and the !! runs only after
        // isValidRect has excluded null.
        @JvmStatic
        fun isRectOfSize(width: Int, height: Int, rect: RectF?): Boolean {
            return (isValidRect(rect)
                    && width > 0 && height > 0 && abs((rect!!.width() - width).toDouble()) <= 0.01f
                    && abs((rect.height() - height).toDouble()) <= 0.01f)
        }

        // Left and top must each lie within 0.01 of a whole number (3.004 passes, 3.5 fails),
        // which keeps right and bottom within 0.02 of whole numbers given the size match.
        @JvmStatic
        fun isPixelAlignedRectOfSize(width: Int, height: Int, rect: RectF?): Boolean {
            if (!isRectOfSize(width, height, rect)) return false
            if (!isFiniteFloat(rect!!.left)) return false
            if (abs((rect.left - Math.round(rect.left)).toDouble()) > 0.01f) return false
            if (!isFiniteFloat(rect.top)) return false
            if (abs((rect.top - Math.round(rect.top)).toDouble()) > 0.01f) return false
            return true
        }

        // Min is tested first, so clampFloat(5, 10, 0) gives 10; NaN fails both comparisons and is
        // returned unchanged.
        @JvmStatic
        fun clampFloat(value: Float, min: Float, max: Float): Float {
            if (value < min) return min
            if (value > max) return max
            return value
        }

        // Same order as clampFloat: clampInt(15, 0, 10) gives 10 and clampInt(-3, 0, 10) gives 0.
        @JvmStatic
        fun clampInt(value: Int, min: Int, max: Int): Int {
            if (value < min) return min
            if (value > max) return max
            return value
        }

        @JvmStatic
        fun isFiniteFloat(value: Float): Boolean {
            return !value.isNaN() && !value.isInfinite()
        }

        // t = 0 gives a and t = 1 gives b; with a = 10, b = 20, t = 0.25 the result is 12.5.
        // Values of t outside 0..1 extrapolate rather than clamp.
        @JvmStatic
        fun lerpFloat(a: Float, b: Float, t: Float): Float {
            return t * b + (1f - t) * a
        }

        // Pads each side by at least one unit in scaled space and snaps the edges to whole scaled
        // units before dividing back. For (0.5, 0.5, 2.2, 2.2) at scale 2, left is floor(1 - 1) =
        // 0 and right is ceil(4.4 + 1) = 6, giving (0, 0, 3, 3). Bad input gives an empty RectF.
        @JvmStatic
        fun scaleRectOutward(rect: RectF?, scale: Float): RectF {
            if (!isValidRect(rect) || !isFiniteFloat(scale) || scale <= 0f) {
                return RectF()
            }

            val left = floor((rect!!.left * scale - 1f).toDouble()).toFloat()
            val top = floor((rect.top * scale - 1f).toDouble()).toFloat()
            val right = ceil((rect.right * scale + 1f).toDouble()).toFloat()
            val bottom = ceil((rect.bottom * scale + 1f).toDouble()).toFloat()

            return RectF(left / scale, top / scale, right / scale, bottom / scale)
        }

        // Requires both values finite and positive, with second / first within 0.001 of 1; 1.0
        // against 1.0009 matches, while 1.0 against 1.002 does not.
        @JvmStatic
        fun isAspectRatioClose(first: Float, second: Float): Boolean {
            return (isFiniteFloat(first)
                    && isFiniteFloat(second)
                    && first > 0f
                    && second > 0f
                    && abs(second / first - 1f) <= 0.001f)
        }

        // Nothing is written unless both the markup and the watermark are non-empty. Existing
        // extraInfo entries are kept, only admob_watermark is replaced, and a new map is created
        // if the request has none.
        @JvmStatic
        fun applyAdmobWatermark(request: PAGRequest, nativeMarkup: String, mediationAdConfiguration: MediationAdConfiguration) {
            if (!TextUtils.isEmpty(nativeMarkup)) {
                val watermark = mediationAdConfiguration.watermark
                if (!TextUtils.isEmpty(watermark)) {
                    val extraInfo: MutableMap<String, Any> = request.extraInfo ?: HashMap()
                    extraInfo["admob_watermark"] = watermark
                    request.extraInfo = extraInfo
                }
            }
        }

        // Dark maps to 1 and light to 0; any other string follows the current system night mode.
        // isSystemThemeColor becomes true only for exactly system, and isDayNotInvert is true
        // whenever the result is not dark.
        @JvmStatic
        fun Context.applyThemeSetting(theme: String) {
            val currentMode = if (theme == "dark") {
                1

            } else if (theme == "light") {
                0

            } else { // "system"
                if (isSystemInDarkMode()) {
                    1
                } else {
                    0
                }
            }

            AppState.get().isSystemThemeColor = theme == "system"
            AppState.get().appTheme = currentMode
            AppState.get().isDayNotInvert = currentMode != 1

        }

        // Reads the same file and key as the plain overload, but maps a missing value, or anything
        // other than system, light or dark, to system.
        @JvmStatic
        fun ContextWrapper.getThemePreference(): String {
            return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getString(KEY_THEME_PREFERENCE, "system")
                .let { if (it != "system" && it != "light" && it != "dark") null else it }
                ?: "system"
        }

        // Only UI_MODE_NIGHT_YES counts; undefined and no both give false.
        @JvmStatic
        fun Context.isSystemInDarkMode(): Boolean {
            return (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        }

        /** The theme the user chose in settings: "light", "dark" or "system" (the default). */
        @JvmStatic
        fun getThemePreference(context: Context): String =
            context.getSharedPreferences("ezt_settings", Context.MODE_PRIVATE).getString("theme", "system") ?: "system"

        /**
         * [applyThemeSetting] for Kotlin callers that hold the context as an argument. Java
         * callers reach the extension itself as applyThemeSetting(context, theme).
         */
        @JvmStatic
        @JvmName("applyThemeSettingTo")
        fun applyThemeSetting(context: Context, theme: String) = context.applyThemeSetting(theme)

        /** [isSystemInDarkMode] for Kotlin callers that hold the context as an argument. */
        @JvmStatic
        @JvmName("isSystemInDarkModeFor")
        fun isSystemInDarkMode(context: Context): Boolean = context.isSystemInDarkMode()

        // Maps the theme preference to a night mode and applies it to all live delegates.
        @JvmStatic
        fun applyDefaultNightMode(theme: String) {
            // 1, 2 and -1 are AppCompat's MODE_NIGHT_NO, MODE_NIGHT_YES and
            // MODE_NIGHT_FOLLOW_SYSTEM, an encoding unlike the 0/1 that applyThemeSetting stores.
            val mode = if (theme == "light") {
                1
            } else if (theme == "dark") {
                2
            } else {
                -1
            }
            // AppCompat stores the new default and reapplies it to every live activity; an
            // unchanged or unknown mode does nothing.
            AppCompatDelegate.setDefaultNightMode(mode)
        }

        // The message is formatted only when the prefixed tag is loggable at DEBUG, so disabled
        // calls skip String.format; exactly one argument is supplied.
        @JvmStatic
        fun logDebug(tag: String, format: String, arg: Any?) {
            val fullTag = "TRuntime.$tag"
            if (Log.isLoggable(fullTag, Log.DEBUG)) {
                Log.d(fullTag, String.format(format, arg))
            }
        }

        // Same prefixed tag as logDebug; a null e logs only the message.
        @JvmStatic
        fun logError(tag: String, message: String, e: Exception?) {
            val fullTag = "TRuntime.$tag"
            if (Log.isLoggable(fullTag, Log.ERROR)) {
                Log.e(fullTag, message, e)
            }
        }

        // Length of the root prefix of a path (drive, UNC share or leading separator).
        @JvmStatic
        fun rootLength(path: String): Int {
            val separatorChar = File.separatorChar
            val first = path.indexOf(separatorChar, 0)
            // A doubled leading separator starts a share path whose root ends after the separator
            // following the share name. For example, //host/share/x gives 13 and //host/share
            // gives its full length. A single leading separator, or //host, gives 1.
            if (first == 0) {
                if (path.length > 1 && path[1] == separatorChar) {
                    val second = path.indexOf(separatorChar, 2)
                    if (second >= 0) {
                        val third = path.indexOf(separatorChar, second + 1)
                        if (third >= 0) {
                            return third + 1
                        }
                        return path.length
                    }
                }
                return 1
            }
            // A separator right after a colon ends a drive root, e.g. C:\dir gives 3 where the
            // separator is a backslash.
            if (first > 0 && path[first - 1] == ':') {
                return first + 1
            }
            // With no separator, any colon makes the whole path the root (C: gives 2); a/b has no
            // root and gives 0.
            if (first == -1 && path.contains(':')) {
                return path.length
            }
            return 0
        }

        // Tries up to 100 names of the form .font<pid>-<tid>-<i> in the cache directory.
        // createNewFile fails on an existing name, so the file returned is always new and is the
        // caller's to delete. Returns null with no cache directory or after 100 failures.
        @JvmStatic
        fun getTempFile(context: Context): File? {
            val cacheDir = context.cacheDir ?: return null
            val prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-"
            for (i in 0 until 100) {
                val file = File(cacheDir, prefix + i)
                try {
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (e: IOException) {
                }
            }
            return null
        }

        // Every bit of source must be set, so a combined mask needs all its bits, not any one.
        @JvmStatic
        fun isFromSource(event: MotionEvent, source: Int): Boolean {
            return (event.source and source) == source
        }

        // The block is cast to a suspending SequenceScope lambda and given to the standard
        // iterator builder, so it runs lazily as elements are requested.
        @JvmStatic
        fun createSequenceIterator(block: BinaryFunction): Iterator<Any?> {
            @Suppress("UNCHECKED_CAST")
            return iterator(block as suspend SequenceScope<Any?>.() -> Unit)
        }

        // Copies the "<SimpleName>.css" resource next to the given class into the writer.
        @JvmStatic
        fun copyCssResource(cls: Class<*>, writer: Writer) {
            // Looked up relative to cls's package and decoded as UTF-8. Returning inside use
            // closes the reader; the writer is neither flushed nor closed. A missing resource
            // makes the reader constructor throw, which, like any copy failure, is only logged,
            // possibly after partial output.
            val name = cls.simpleName + ".css"
            try {
                val reader: Reader = InputStreamReader(cls.getResourceAsStream(name), Charset.forName("UTF-8"))
                reader.use {
                    val buffer = CharArray(8192)
                    while (true) {
                        val read = reader.read(buffer)
                        if (read == -1) {
                            return
                        }
                        writer.write(buffer, 0, read)
                    }
                }
            } catch (e: Exception) {
                LOG.e(e)
            }
        }

        // Prepends an empty animator lasting as long as the longest one, then plays all together.
        @JvmStatic
        fun playTogetherWithTotalDuration(set: AnimatorSet, animators: ArrayList<Animator>) {
            // Uses the latest end time, duration plus start delay: 300 ms with a 100 ms delay and
            // 350 ms with none give 400 ms. The caller's list gains the spacer at index 0.
            val size = animators.size
            var totalDuration = 0L
            for (i in 0 until size) {
                val animator = animators[i]
                val startDelay = animator.startDelay
                totalDuration = Math.max(totalDuration, animator.duration + startDelay)
            }
            val spacer: Animator = ValueAnimator.ofInt(0, 0)
            spacer.duration = totalDuration
            animators.add(0, spacer)
            set.playTogether(animators)
        }

        @JvmStatic
        fun pathComponents(file: File): FilePathComponents {
            // Root comes from rootLength and each separator-delimited piece becomes one File. For
            // example, /a/b gives root / with segments a and b. A bare root gives no segments, and
            // doubled or trailing separators give empty ones.
            val path = file.path
            val rootLength = rootLength(path)
            val root = path.substring(0, rootLength)
            val subPath = path.substring(rootLength)
            val segments: List<File>
            if (subPath.isEmpty()) {
                segments = emptyList()
            } else {
                @Suppress("UNCHECKED_CAST")
                val parts = subPath.split(File.separatorChar) as Iterable<String>
                val list = ArrayList<File>(CollectionsHelper.collectionSizeOrDefault(parts, 10))
                for (part in parts) {
                    list.add(File(part))
                }
                segments = list
            }
            return FilePathComponents(segments, File(root))
        }
    }
}

/**
 * Used by the getThemePreference extension and equal to the literals in the plain overload, so
 * both read the same file and key.
 */
val PREF_NAME: String = "ezt_settings"
val KEY_THEME_PREFERENCE: String = "theme"
