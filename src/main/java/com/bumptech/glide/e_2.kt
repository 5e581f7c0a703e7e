/*
 * Static helpers in one companion object, mostly independent of each other. They format negative
 * longs as unsigned, check ad request IDs and return an AdError, classify and compare strings,
 * convert dp to pixels, and bridge futures and serializers. collectRuns walks a caller's
 * AnnotEntry list and passes each run to addRun, which marks the caller's BooleanArray and appends
 * a TextRange; overlappingItems maps a UTF-16 range onto item indices for such calls. copyToCache
 * asks fileNameOf for a name, then settles an extension and copies the Uri's content into the
 * activity's cache directory. No state is held between calls; only the lists and arrays the caller
 * passes in are changed.
 */
package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.webkit.MimeTypeMap
import com.airbnb.lottie.model.animatable.AnimatableFloatValue as AnimatableNumber
import com.synedor.documentreader.wordoffice.handles.HandleFileActivity
import com.google.android.gms.ads.AdError
import com.airbnb.lottie.LottieComposition as Composition
import com.airbnb.lottie.parser.AnimatableValueParser
import docs.scan.DocumentFileTypes
import com.google.common.util.concurrent.ListenableFuture
import androidx.concurrent.futures.await
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.Optional
import java.util.concurrent.ExecutionException
import com.airbnb.lottie.parser.moshi.JsonReader as JsonSource
import kotlinx.serialization.KSerializer as Serializer
import kotlinx.serialization.builtins.nullable
import annotations.AnnotEntry
import annotations.TextRange

abstract class e_2() {
    /**
     * The flags argument is ignored, so both constructors give the same object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(flags: Int) : this()

    companion object {
        const val a: Int = 0

        // Formats the value as unsigned when it is negative
        @JvmStatic
        fun A(radix: Int, value: Long): String {
            if (value >= 0L) {
                return value.toString(radix)
            }
            // Halving with ushr makes the value non-negative, so signed division works; shifting
            // back gives an unsigned quotient at most one too small, leaving a remainder below
            // twice the radix that one correction fixes. For radix 10 and value -1, the quotient
            // first becomes 1844674407370955160 and the remainder 15, then 1844674407370955161 and
            // 5, giving "18446744073709551615".
            val divisor = radix.toLong()
            var quotient = ((value ushr 1) / divisor) shl 1
            var remainder = value - quotient * divisor
            if (remainder >= divisor) {
                remainder -= divisor
                quotient += 1L
            }
            // The remainder is below the radix, so it adds exactly one digit.
            return quotient.toString(radix) + remainder.toString(radix)
        }

        @JvmStatic
        fun B(adUnitId: String?, placementId: String?): AdError? {
            // TextUtils.isEmpty treats null and "" alike. The ad unit ID is checked before the
            // placement ID, and both failures use code 101 and are logged at error level.
            if (TextUtils.isEmpty(adUnitId)) {
                val adError = d_2.requestError(
                    101,
                    "Missing or invalid ad Unit ID configured for this ad source instance in the AdMob or Ad Manager UI."
                )
                Log.e("e", adError.toString())
                return adError
            }
            if (!TextUtils.isEmpty(placementId)) {
                return null
            }
            val adError2 = d_2.requestError(
                101,
                "Missing or invalid Placement ID configured for this ad source instance in the AdMob or Ad Manager UI."
            )
            Log.e("e", adError2.toString())
            return adError2
        }

        @JvmStatic
        fun C(adUnitId: String?, mPlacementId: String?, mBiddingToken: String?): AdError? {
            // The two ID checks run first and their error wins; only then is the bidding token
            // checked, and a missing one gives code 103, logged as a warning.
            val adError = B(adUnitId, mPlacementId)
            if (adError != null) {
                return adError
            }
            if (!TextUtils.isEmpty(mBiddingToken)) {
                return null
            }
            val adError2 = d_2.requestError(103, "Missing or invalid Mintegral bidding signal in this ad request.")
            Log.w("e", adError2.toString())
            return adError2
        }

        @JvmStatic
        fun D(index: Int, str: String): String = "$str$index"

        // A null parcel throws from the non-null assertion. The leading int is a presence marker:
        // zero means null was written, any other value means the object follows and is read by the
        // creator.
        @JvmStatic
        fun b(parcel: Parcel?, creator: Parcelable.Creator<*>): Any? = if (parcel!!.readInt() != 0) {
            creator.createFromParcel(parcel)
        } else null

        @JvmStatic
        fun c(str: String): Boolean {
            for (index in 0 until str.length) {
                val charAt = str[index]
                if (charAt.code < 128) {
                    if (Character.isLetter(charAt)) {
                        return true
                    }
                } else {
                    return true
                }
            }
            return false
        }

        // Collects runs of items that neither break a run nor, when requested, are already marked
        @JvmStatic
        fun collectRuns(ranges: MutableList<TextRange>, marked: BooleanArray, items: List<AnnotEntry>, group: Int, start: Int, end: Int, skipMarked: Boolean) {
            // A negative runStart means no run is open. A negative start ends the loop at once,
            // and end is inclusive, so items and marked need at least end + 1 entries.
            var runStart = -1
            var index = start
            while (index <= end && index >= 0) {
                // A run ends at an excluded glyph or, when skipMarked is set, at one already
                // marked. Each run ending before such an item is flushed through addRun with an
                // inclusive end.
                if (!items[index].excluded && (!skipMarked || !marked[index])) {
                    if (runStart < 0) {
                        runStart = index
                    }
                } else {
                    addRun(ranges, marked, items, group, runStart, index - 1)
                    runStart = -1
                }
                index++
            }
            // Flushes a run still open at end; addRun ignores -1. With excluded flags false, true,
            // false, false over 0..3, the runs 0..0 and 2..3 are added.
            addRun(ranges, marked, items, group, runStart, end)
        }

        @JvmStatic
        suspend fun e(future: ListenableFuture<*>): Any? {
            // A finished future is returned without suspending and its failure rethrown as the
            // cause; otherwise the coroutine resumes from the future's listener, and cancelling
            // the coroutine cancels the future (the library's ListenableFuture.await()).
            return future.await()
        }

        @JvmStatic
        fun g(context: Context, dp: Float): Int {
            // Returns 0 when the context has no resources.
            val resources = context.resources ?: return 0
            // Unit 1 is dip. The half is added after scaling to round: 10 dp at density 2.0
            // gives 20 after truncation.
            return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics) + 0.5f).toInt()
        }

        @JvmStatic
        fun j(current: String, other: String?): Boolean {
            if (current == other) {
                return true
            }
            if (current.isEmpty()) {
                return false
            }
            // The first character must open a parenthesis, so depth starts at 1; getting back to
            // zero before the last character means the outer pair closes early, as in "(a)(b)".
            var depth = 0
            for (index in current.indices) {
                val charAt = current[index]
                if (index == 0 && charAt != '(') {
                    return false
                }
                if (charAt == '(') {
                    depth++
                } else if (charAt == ')') {
                    depth--
                    if (depth == 0 && index != current.length - 1) {
                        return false
                    }
                }
            }
            // Unbalanced text such as "(a" is rejected here before substring runs.
            if (depth != 0) {
                return false
            }
            return current.substring(1, current.length - 1).trim() == other
        }

        @JvmStatic
        fun inRange(value: Int, min: Int, max: Int): Boolean = value in min..max

        @JvmStatic
        fun k(first: IntArray, second: IntArray): Boolean = first.size == second.size && first.indices.all { first[it] == second[it] }

        @JvmStatic
        fun overlappingItems(items: List<AnnotEntry>, start: Int, end: Int): IntArray {
            var first = -1
            var index = 0
            var offset = 0
            var last = -1
            while (index < items.size) {
                val nextOffset = Character.charCount(items[index].codePoint) + offset
                // With code points of one, two and one units, range 1..2 overlaps only item 1,
                // whose span is 1..3, giving 1 and 1.
                if (offset < end && nextOffset > start) {
                    if (first < 0) {
                        first = index
                    }
                    last = index
                }
                index++
                offset = nextOffset
            }
            return intArrayOf(first, last)
        }

        @JvmStatic
        fun addRun(ranges: MutableList<TextRange>, marked: BooleanArray, items: List<AnnotEntry>, group: Int, start: Int, end: Int) {
            // Skips the call when no run is open or the run is empty.
            if (start < 0 || end < start) {
                return
            }
            // Marking every item in the run inclusively lets a later collectRuns call with
            // skipMarked pass over it.
            for (index in start..end) {
                marked[index] = true
            }
            // The TextRange stores the items' own index values, not their positions in the list.
            ranges.add(TextRange(group, items[start].index, items[end].index))
        }

        // A serializer that is already nullable is returned as it is, so it is never wrapped
        // twice.
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun o(serializer: Serializer<*>): Serializer<*> =
            if (serializer.descriptor.isNullable) serializer else (serializer as Serializer<Any>).nullable

        @JvmStatic
        fun t(reader: JsonSource, composition: Composition, scaled: Boolean): AnimatableNumber =
            AnimatableValueParser.parseFloat(reader, composition, scaled)

        @JvmStatic
        fun fileNameOf(uri: Uri?, activity: HandleFileActivity): String? {
            val fallback = ""
            try {
                val scheme = uri!!.scheme ?: return null
                var displayName: String? = null
                // Only content URIs are queried for the display name of the first row; the cursor
                // is closed in finally, and any failure is printed and leaves the name null.
                if (scheme == "content") {
                    var cursor: Cursor? = null
                    try {
                        cursor = activity.contentResolver.query(uri, null, null, null, null)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    try {
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName = cursor.getString(cursor.getColumnIndex("_display_name"))
                            }
                        } finally {
                            cursor?.close()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                // Falls back to the text after the last '/' of the path, or the whole path when
                // there is none: "/docs/a.pdf" gives "a.pdf". A null path gives "".
                if (displayName == null) {
                    return try {
                        var path = uri.path!!
                        val lastIndexOf = path.lastIndexOf('/')
                        if (-1 != lastIndexOf) {
                            path = path.substring(lastIndexOf + 1)
                        }
                        path
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        fallback
                    }
                }
                return displayName
            } catch (ex: Exception) {
                ex.printStackTrace()
                return fallback
            }
        }

        @JvmStatic
        fun copyToCache(uri: Uri, activity: HandleFileActivity): File? {
            val cacheDir = activity.cacheDir
            val fileNameFromUri = fileNameOf(uri, activity)
            var mimeType: String? = null
            if (!TextUtils.isEmpty(fileNameFromUri)) {
                // Keeps only the last path part of the name, so directory parts cannot reach the
                // cache path.
                val name = File(fileNameFromUri!!).name
                // Each step runs only when the one before gave nothing: the name, fileNameOf
                // again, the MIME type through DocumentFileTypes, then MimeTypeMap. If that gives
                // nothing or "bin", a file URI's path is tried, and "bin" is used last.
                var extension: String? = DocumentFileTypes.getExtension(name)
                if (TextUtils.isEmpty(extension)) {
                    extension = DocumentFileTypes.getExtension(fileNameOf(uri, activity))
                    if (TextUtils.isEmpty(extension)) {
                        if ("content" == uri.scheme) {
                            mimeType = activity.contentResolver.getType(uri)
                        }
                        extension = DocumentFileTypes.extensionFromMimeType(mimeType)
                        if (TextUtils.isEmpty(extension)) {
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                            if (TextUtils.isEmpty(extension) || "bin".equals(extension, ignoreCase = true)) {
                                if ("file" == uri.scheme && uri.path != null) {
                                    extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
                                }
                                if (TextUtils.isEmpty(extension)) {
                                    extension = "bin"
                                }
                            }
                        }
                    }
                }
                // The extension is appended unless the name already ends with it, ignoring case:
                // "scan" with "pdf" becomes "scan.pdf", but "SCAN.PDF" stays as it is.
                val fileName = if (!TextUtils.isEmpty(extension) &&
                    !name.lowercase(Locale.getDefault()).endsWith("." + extension!!.lowercase(Locale.getDefault()))
                ) "$name.$extension" else name
                // A cache file with the same name is overwritten by the copy.
                val file = File(cacheDir, fileName)
                try {
                    // Both streams are closed by use even when the copy throws.
                    val openInputStream = activity.contentResolver.openInputStream(uri)
                    if (openInputStream != null) {
                        openInputStream.use { input ->
                            FileOutputStream(file).use { fileOutputStream -> input.copyTo(fileOutputStream) }
                        }
                        return file
                    }
                } catch (ex: IOException) {
                    ex.printStackTrace()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // Null is returned when the stream was null or the copy failed.
                return null
            }
            return null
        }

        @JvmStatic
        fun p(context: Context): SharedPreferences {
            // Uses the application context when there is one, otherwise the given context, and
            // opens preferences under this fixed name in private mode.
            return (context.applicationContext ?: context).getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun z(klass: Class<*>, obj: Any?): Optional<*> = try {
            Optional.of(klass.cast(obj))
        } catch (unused: ClassCastException) {
            Optional.empty<Any>()
        }
    }
}
