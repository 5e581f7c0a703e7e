/*
 * Gathers static helpers for the document scanner. The main pieces are a MediaStore scan that
 * reports newly added document files on each storage volume, pixel-based trimming and column
 * splitting of scanned bitmaps, and matrix arithmetic over GF(2^8) driven by a multiplication
 * table. It also holds compatibility shims for text views, icons, tracing, window insets and
 * coroutines. scanNewDocuments checks storage access, then calls scanVolume once per volume;
 * scanVolume keeps its progress (generation, last date, volume version and seen ids) in
 * MonitorPreferences, so the next call reports only later files. trimTop, trimBottom and
 * splitBands all decide ink with isDarkPixel and edit the Bounds passed in, while the reflection
 * shims cache their lookups in companion fields shared across the process.
 */
package document.scanner.util

import android.app.Activity
import android.content.ClipData
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.icu.text.DecimalFormatSymbols
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.os.Parcelable
import android.os.Trace
import android.provider.MediaStore
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.ActionMode
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.IconCompat
import androidx.core.view.Api28Bridge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.allViews
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executor
import checks.ArgumentChecks
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.synedor.documentreader.wordoffice.R
import com.google.android.gms.internal.mlkit_vision_text_common.zzf
import components.ComponentDefinition
import components.ComponentException
import components.ComponentVertex
import components.InterfaceKey
import com.google.common.util.concurrent.ListenableFuture
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import docs.scan.DocumentFileTypes as DocumentTypes
import galois.FieldTables
import image.ScanBitmap
import intents.IntentApi33
import document.NewDocumentRecord
import app.ads3.AdLoadCallback
import androidx.core.content.ContextCompat as PermissionCheck
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease
import prefs.MonitorPreferences
import region.Bounds
import region.OpenBounds
import androidx.core.widget.TextViewCompat
import androidx.core.text.PrecomputedTextCompat.Params as MetricsParams
import work.OperationHandle
import operation.OperationTracer
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

abstract class ScannerUtils {

    abstract fun fromSerializable(value: Serializable?): ScannerUtils

    companion object {
        @JvmField
        var traceBeginMethod: Method? = null
        @JvmField
        var traceEndMethod: Method? = null
        /**
         * Cached by isTraceEnabled on its first call below API 29 and reused afterwards; it stays
         * null until a lookup succeeds, so a failed lookup is tried again on the next call.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null
        /**
         * Holds Trace.TRACE_TAG_APP, read by reflection in isTraceEnabled and passed to
         * isTagEnabledMethod; it is 0 until that read happens.
         */
        @JvmField
        var appTraceTag = 0L
        /**
         * Starts true and is cleared for the rest of the process by setLayoutSuppressed once a
         * NoSuchMethodError is caught, so later calls below API 29 return without trying again.
         */
        @JvmField
        var useReflectionFallback = true

        /**
         * Moves the region's bottom edge up to the lowest row that holds a dark pixel. Rows are
         * tested from y1 down to y0 + 1, each across columns x0 to x1 - 1, and the first hit sets
         * y1 and returns. If no row in that range has ink, the region is left unchanged. For
         * example, with y0 = 0, y1 = 100 and ink only on rows 10 to 60, y1 becomes 60.
         */
        @JvmStatic
        fun trimBottom(bitmap: ScanBitmap, region: Bounds) {
            var y = region.y1
            while (y > region.y0) {
                var x = region.x0
                while (x < region.x1) {
                    if (isDarkPixel(bitmap, y, x)) {
                        region.y1 = y
                        return
                    }
                    x++
                }
                y--
            }
        }

        /**
         * Returns the document files added to one MediaStore volume since the last call, and
         * records progress so they are not returned again. On API 30+ progress is the volume
         * generation; below that it is the highest date_added seen; both are stored per volume
         * through MonitorPreferences. If the volume's version string has changed, earlier
         * generations no longer compare, so the state is reset and nothing is reported. Rows from
         * the query are then filtered by pending state, owner, file type and a stored set of ids
         * already reported. A failing query propagates as an exception to the caller.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun scanVolume(context: Context, volume: String): List<NewDocumentRecord> {
            val contentResolver = context.contentResolver
            val contentUri = MediaStore.Files.getContentUri(volume)
            val preferences = MonitorPreferences.get(context)
            // Records the first-run time only once. Every later "since" bound is clamped to it, so
            // files that existed before monitoring began are not reported.
            if (preferences.getLong("initialized_at_seconds", 0L) == 0L) {
                preferences.edit().putLong("initialized_at_seconds", System.currentTimeMillis() / 1000L).apply()
            }
            val initializedAt = MonitorPreferences.get(context)
                .getLong("initialized_at_seconds", System.currentTimeMillis() / 1000L)
            val sdkInt = Build.VERSION.SDK_INT
            // Generation tracking exists only on API 30+; below that both generations stay 0 and
            // the date-based branch of the query is used.
            val lastGeneration = if (sdkInt >= 30) {
                MonitorPreferences.get(context).getLong("generation_" + MonitorPreferences.volumeKey(volume), 0L)
            } else {
                0L
            }
            val currentGeneration = if (sdkInt >= 30) {
                // If the current generation cannot be read, the stored one is used, so a failed
                // lookup never moves the saved value backwards.
                runCatching { MediaStore.getGeneration(context, volume) }.getOrDefault(lastGeneration)
            } else {
                0L
            }
            val currentVersion: String? = if (Build.VERSION.SDK_INT >= 30) {
                runCatching { MediaStore.getVersion(context, volume) }.getOrNull()
            } else {
                null
            }
            val savedVersion = MonitorPreferences.get(context)
                .getString("version_" + MonitorPreferences.volumeKey(volume), null)
            // Only a change between two known versions counts as a reset. A missing saved version
            // (the first scan) or an unreadable current one falls through to a normal scan.
            if (savedVersion != null && currentVersion != null && savedVersion != currentVersion) {
                // The volume was reset, so only remember the new state without reporting anything.
                MonitorPreferences.saveGeneration(context, volume, currentGeneration)
                MonitorPreferences.saveLastDate(context, volume, System.currentTimeMillis() / 1000L)
                MonitorPreferences.saveVersion(context, volume, currentVersion)
                return emptyList()
            }
            // These columns are added only on the API levels that define them. Cursor indexes for
            // absent columns come back as -1, and readLong and the index checks below treat those
            // as missing.
            val projection = buildList {
                add("_id")
                add("_display_name")
                add("mime_type")
                add("_size")
                add("date_added")
                add("_data")
                if (sdkInt >= 29) {
                    add("is_pending")
                    add("owner_package_name")
                }
                if (sdkInt >= 30) {
                    add("generation_added")
                    add("generation_modified")
                }
            }.toTypedArray()
            val lastDatePreferences = MonitorPreferences.get(context)
            val lastDateKey = "last_date_" + MonitorPreferences.volumeKey(volume)
            val initPreferences = MonitorPreferences.get(context)
            if (initPreferences.getLong("initialized_at_seconds", 0L) == 0L) {
                initPreferences.edit().putLong("initialized_at_seconds", System.currentTimeMillis() / 1000L).apply()
            }
            val lastDate = lastDatePreferences.getLong(
                lastDateKey,
                MonitorPreferences.get(context).getLong("initialized_at_seconds", System.currentTimeMillis() / 1000L)
            )
            val conditions = ArrayList<String>()
            val arguments = ArrayList<String>()
            // A file matches if it was added after the stored generation, or modified after it
            // while added no earlier than 5 seconds before monitoring began. Below API 30, or when
            // no generation is stored yet, the bound is the later of the last saved date and the
            // start time, minus 5 seconds. For example, lastDate 1000 and initializedAt 900 give
            // date_added >= 995. The slack lets files stamped in the same second as the bound be
            // seen again, and the seen-id set then drops the repeats.
            if (sdkInt >= 30 && lastGeneration > 0L) {
                conditions.add("(generation_added > ? OR (generation_modified > ? AND date_added >= ?))")
                arguments.add(lastGeneration.toString())
                arguments.add(lastGeneration.toString())
                arguments.add((initializedAt - 5L).toString())
            } else {
                conditions.add("date_added >= ?")
                arguments.add((max(lastDate, initializedAt) - 5L).toString())
            }
            // Rows still being written are excluded in the query here and are also checked again
            // in the loop.
            if (sdkInt >= 29) {
                conditions.add("is_pending = 0")
            }
            val selection = conditions.joinToString(" AND ")
            val selectionArgs = arguments.toTypedArray()
            val documents = ArrayList<NewDocumentRecord>()
            val latestDatePreferences = MonitorPreferences.get(context)
            val latestDateKey = "last_date_" + MonitorPreferences.volumeKey(volume)
            val latestInitPreferences = MonitorPreferences.get(context)
            if (latestInitPreferences.getLong("initialized_at_seconds", 0L) == 0L) {
                latestInitPreferences.edit()
                    .putLong("initialized_at_seconds", System.currentTimeMillis() / 1000L).apply()
            }
            var latestDate = latestDatePreferences.getLong(
                latestDateKey,
                MonitorPreferences.get(context).getLong("initialized_at_seconds", System.currentTimeMillis() / 1000L)
            )
            // Ascending date order makes the documents come out oldest first and lets latestDate
            // only grow.
            val cursor = contentResolver.query(contentUri, projection, selection, selectionArgs, "date_added ASC")
            var newestGeneration = lastGeneration
            cursor?.use { rows ->
                val idIndex = rows.getColumnIndexOrThrow("_id")
                val nameIndex = rows.getColumnIndex("_display_name")
                val mimeIndex = rows.getColumnIndex("mime_type")
                val sizeIndex = rows.getColumnIndex("_size")
                val dateIndex = rows.getColumnIndex("date_added")
                val dataIndex = rows.getColumnIndex("_data")
                val pendingIndex = rows.getColumnIndex("is_pending")
                val ownerIndex = rows.getColumnIndex("owner_package_name")
                val generationAddedIndex = rows.getColumnIndex("generation_added")
                val generationModifiedIndex = rows.getColumnIndex("generation_modified")
                while (rows.moveToNext()) {
                    // Skips rows that are still pending and files owned by this app's own package,
                    // so documents the app writes are not reported back to it.
                    if ((pendingIndex < 0 || rows.getInt(pendingIndex) == 0) &&
                        (ownerIndex < 0 || rows.getString(ownerIndex) != context.packageName)
                    ) {
                        val id = rows.getLong(idIndex)
                        val path = if (dataIndex >= 0 && !rows.isNull(dataIndex)) rows.getString(dataIndex) else null
                        // The name falls back from a non-blank display name, to the last path
                        // segment of _data, then to "Document".
                        val displayName =
                            (if (nameIndex >= 0 && !rows.isNull(nameIndex)) rows.getString(nameIndex) else null)
                                ?.takeUnless { it.isBlank() }
                                ?: path?.substringAfterLast('/')
                                ?: "Document"
                        val mimeType = if (mimeIndex >= 0 && !rows.isNull(mimeIndex)) rows.getString(mimeIndex) else null
                        // A row is kept when its name carries a known extension, or when its MIME
                        // type maps to a known extension. For example, a file named "scan" with
                        // type application/pdf is kept only if the MIME lookup yields a known
                        // extension.
                        if (!DocumentTypes.isKnownExtension(displayName)) {
                            val extension = DocumentTypes.extensionFromMimeType(mimeType)
                            if (extension == null || !DocumentTypes.isKnownExtension(extension)) {
                                continue
                            }
                        }
                        var dateAdded = readLong(rows, dateIndex)
                        val generationAdded = readLong(rows, generationAddedIndex)
                        val generationModified = readLong(rows, generationModifiedIndex)
                        // Both maxima are taken before the isNew filter, so rows that were already
                        // reported still advance the saved date and generation.
                        latestDate = max(latestDate, dateAdded)
                        newestGeneration = max(newestGeneration, max(generationAdded, generationModified))
                        // Uses the same 5-second slack as the query. When no generation is stored,
                        // recentlyAdded is the only test.
                        val recentlyAdded = dateAdded >= initializedAt - 5L
                        var isNew = true
                        // With a stored generation, a row is old when it was neither added after
                        // that generation nor modified after it while recently added. For example,
                        // with lastGeneration 50, generationAdded 40 and generationModified 60,
                        // the row is new only if its date_added is at least initializedAt - 5.
                        if (lastGeneration <= 0L) {
                            isNew = recentlyAdded
                        } else if (generationAdded <= lastGeneration &&
                            (generationModified <= lastGeneration || !recentlyAdded)
                        ) {
                            isNew = false
                        }
                        if (isNew) {
                            // The key is "volume:id", for example "external_primary:42". It stays
                            // the same across scans, so a matching file is reported at most once
                            // while its key remains in the set.
                            val stableKey = "$volume:$id"
                            val seenIds = MonitorPreferences.get(context)
                                .getStringSet("seen_media_ids", emptySet()) ?: emptySet()
                            if (!seenIds.contains(stableKey)) {
                                // The stored set is copied into a new LinkedHashSet before
                                // editing, so the set read from preferences is never changed in
                                // place.
                                val updatedIds = LinkedHashSet(
                                    MonitorPreferences.get(context)
                                        .getStringSet("seen_media_ids", emptySet()) ?: emptySet()
                                )
                                updatedIds.add(stableKey)
                                // Keep only the most recently seen ids.
                                while (updatedIds.size > 512) {
                                    // first() removes the element at the head of the set's
                                    // iteration order; the loop runs until at most 512 keys
                                    // remain.
                                    updatedIds.remove(updatedIds.first())
                                }
                                MonitorPreferences.get(context).edit().putStringSet("seen_media_ids", updatedIds).apply()
                                val uri = ContentUris.withAppendedId(contentUri, id)
                                val size = readLong(rows, sizeIndex)
                                // A negative date is clamped to 0 before conversion. The record
                                // stores milliseconds, so 120 seconds becomes 120000.
                                if (dateAdded < 0L) {
                                    dateAdded = 0L
                                }
                                documents.add(
                                    NewDocumentRecord(stableKey, uri, path, displayName, mimeType, size, dateAdded * 1000L)
                                )
                            }
                        }
                    }
                }
            }
            // On API 30+ the saved generation is the larger of the volume's current generation and
            // the newest one seen, so the next query starts after everything this scan could have
            // returned. The last date is saved only below API 30.
            if (Build.VERSION.SDK_INT >= 30) {
                MonitorPreferences.saveGeneration(context, volume, max(currentGeneration, newestGeneration))
                if (currentVersion != null) {
                    MonitorPreferences.saveVersion(context, volume, currentVersion)
                }
            } else {
                MonitorPreferences.saveLastDate(context, volume, latestDate)
            }
            val highestGeneration = max(currentGeneration, newestGeneration)
            val count = documents.size
            Log.d(
                "NewDocumentScanner",
                "Volume $volume advanced from generation $lastGeneration to $highestGeneration with $count new document(s)"
            )
            return documents
        }

        /**
         * Sets the distance from the view's top to its first baseline. Below API 28 this becomes
         * top padding of height + top, where top is the font's top or ascent and is negative: top
         * -20 with height 30 gives padding 10. When height is not larger than |top|, the padding
         * is left as it is.
         */
        @JvmStatic
        fun setFirstBaselineToTopHeight(view: TextView, height: Int) {
            ArgumentChecks.checkNonNegative(height)
            if (Build.VERSION.SDK_INT >= 28) {
                Api28Bridge.setFirstBaselineToTopHeight(view, height)
                return
            }
            val fontMetrics = view.paint.fontMetricsInt
            val top = if (view.includeFontPadding) fontMetrics.top else fontMetrics.ascent
            if (height > abs(top)) {
                view.setPadding(view.paddingLeft, height + top, view.paddingRight, view.paddingBottom)
            }
        }

        /**
         * This is the bottom counterpart. Bottom padding becomes height - bottom, using the font's
         * bottom or descent, which is positive: bottom 6 and height 10 give padding 4, and heights
         * of 6 or less change nothing. It uses no platform call at any API level.
         */
        @JvmStatic
        fun setLastBaselineToBottomHeight(view: TextView, height: Int) {
            ArgumentChecks.checkNonNegative(height)
            val fontMetrics = view.paint.fontMetricsInt
            val bottom = if (view.includeFontPadding) fontMetrics.bottom else fontMetrics.descent
            if (height > abs(bottom)) {
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, height - bottom)
            }
        }

        /**
         * Turns a target line height into extra spacing over the font's natural height, with a
         * multiplier of 1. Font height 20 and a target of 24 add 4 px; a target of 16 adds -4,
         * which tightens the lines. Equal heights leave the spacing untouched.
         */
        @JvmStatic
        fun setLineHeight(view: TextView, height: Int) {
            ArgumentChecks.checkNonNegative(height)
            val fontHeight = view.paint.getFontMetricsInt(null)
            if (height != fontHeight) {
                view.setLineSpacing((height - fontHeight).toFloat(), 1.0f)
            }
        }

        /**
         * Splits a region into vertical bands of columns that hold ink. Each column from x0 to
         * x1-1 is scanned top to bottom with isDarkPixel. A step from empty to inked opens a band
         * at that column, and a step from inked to empty closes it at the empty column if the band
         * is wider than minSize. A narrower band stays open until the next inked column replaces
         * it, so it is dropped. With minSize 3, ink on columns 10 to 12 is dropped (13 - 10 = 3),
         * while ink on columns 10 to 13 yields x0 10, x1 14.
         */
        @JvmStatic
        fun splitBands(bitmap: ScanBitmap, region: Bounds, minSize: Int): ArrayList<Bounds> {
            val bands = ArrayList<Bounds>()
            var x = region.x0
            var current: Bounds? = null
            var previousEmpty = true
            while (x < region.x1) {
                var y = region.y0
                val yEnd = region.y1
                var empty = true
                while (y < yEnd) {
                    if (isDarkPixel(bitmap, y, x)) {
                        empty = false
                        break
                    }
                    y++
                }
                if (previousEmpty && !empty) {
                    current = OpenBounds(region.y0, x)
                }
                // current is non-null here, because a band opens at every step from empty to inked
                // before any step from inked to empty can follow.
                if (empty && !previousEmpty && x - current!!.x0 > minSize) {
                    current.y1 = region.y1
                    current.x1 = x
                    bands.add(current)
                    current = null
                }
                x++
                previousEmpty = empty
            }
            // A band still open at the right edge is closed at x1 with no width check, so it may
            // be narrower than minSize. Every band spans the region's full height.
            if (current != null) {
                current.y1 = region.y1
                current.x1 = region.x1
                bands.add(current)
            }
            return bands
        }

        /**
         * From API 29 this calls ViewGroup.suppressLayout directly. Below that, the same call is
         * tried while useReflectionFallback is true. A NoSuchMethodError clears the flag, after
         * which this method does nothing for the rest of the process. The error is swallowed, so
         * callers get no signal either way.
         */
        @JvmStatic
        fun setLayoutSuppressed(group: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                group.suppressLayout(suppress)
                return
            }
            if (useReflectionFallback) {
                try {
                    group.suppressLayout(suppress)
                    return
                } catch (e: NoSuchMethodError) {
                    useReflectionFallback = false
                    return
                }
            }
        }

        /**
         * Returns a new matrix with rows and columns swapped: a 2 x 3 input gives a 3 x 2 result.
         * Row 0's length sets the column count, so the input must be non-empty and every row must
         * be at least that long.
         */
        @JvmStatic
        fun transpose(matrix: Array<ShortArray>): Array<ShortArray> {
            val rows = matrix[0].size
            val columns = matrix.size
            val result = Array(rows) { ShortArray(columns) }
            for (i in matrix.indices) {
                for (j in matrix[0].indices) {
                    result[j][i] = matrix[i][j]
                }
            }
            return result
        }

        /**
         * Caps the text at 127 characters. A 200-character string keeps its first 127; shorter
         * strings come back as the same instance.
         */
        @JvmStatic
        fun truncate(value: String): String {
            if (value.length <= 127) {
                return value
            }
            return value.substring(0, 127)
        }

        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            return TextViewCompat.unwrapCustomSelectionActionModeCallback(callback)
        }

        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            // A null callback returns null without reaching TextViewCompat; otherwise the result
            // comes from TextViewCompat's wrapping for this view.
            if (callback == null) return null
            return TextViewCompat.wrapCustomSelectionActionModeCallback(view, callback)
        }

        @JvmStatic
        fun invokeWithContinuation(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>
        ): Any? {
            // Runs a suspend block with a receiver on the calling thread, without dispatcher
            // interception. Under Kotlin's intrinsics contract, it returns the block's result if
            // the block finished, or COROUTINE_SUSPENDED if it suspended, in which case completion
            // is resumed later with the result.
            @Suppress("UNCHECKED_CAST")
            return (block as suspend Any?.() -> Any?).startCoroutineUninterceptedOrReturn(receiver, completion)
        }

        // Each character is the data byte XOR-ed with the repeating key byte.
        @JvmStatic
        fun xorDecode(data: ByteArray, key: ByteArray): String {
            // The output length equals the data length. The key index wraps with i % key.size, so
            // a 3-byte key is reused for bytes 3, 4, 5 and onward. Both bytes are masked to 0..255
            // first, so each char lies in U+0000..U+00FF and no sign extension carries over.
            val chars = CharArray(data.size)
            for (i in data.indices) {
                chars[i] = ((data[i].toInt() and 0xff) xor (key[i % key.size].toInt() and 0xff)).toChar()
            }
            return String(chars)
        }

        /**
         * Returns the smallest Rect covering every point, with right and bottom set to the largest
         * x and y themselves rather than one past them. Points (2,5) and (7,1) give Rect(2, 1, 7,
         * 5). An empty list returns left and top of Int.MAX_VALUE, and right and bottom of
         * Int.MIN_VALUE.
         */
        @JvmStatic
        fun boundingRect(points: List<Point>): Rect {
            var right = Int.MIN_VALUE
            var left = Int.MAX_VALUE
            var top = Int.MAX_VALUE
            var bottom = Int.MIN_VALUE
            for (point in points) {
                left = min(left, point.x)
                right = max(right, point.x)
                top = min(top, point.y)
                bottom = max(bottom, point.y)
            }
            return Rect(left, top, right, bottom)
        }

        /**
         * Derives the four corners of a rotated box, starting at (zza, zzb). zzc is the length
         * along the rotated x axis, zzd the length along the rotated y axis, and zze the angle in
         * degrees. At angle 0, a box at (10, 20) with sizes 30 and 40 gives (10,20), (40,20),
         * (40,60), (10,60). At 90 degrees (sine 1, cosine 0), the same box gives (10,50), (-30,50)
         * and (-30,20) after the first corner. toInt truncates coordinates toward zero.
         */
        @JvmStatic
        fun cornerPoints(box: zzf): List<Point?> {
            val points = arrayOfNulls<Point>(4)
            val sine = sin(Math.toRadians(box.zze.toDouble()))
            val cosine = cos(Math.toRadians(box.zze.toDouble()))
            points[0] = Point(box.zza, box.zzb)
            val left = box.zza.toDouble()
            val width = box.zzc.toDouble()
            val topRightY = width * sine + box.zzb
            points[1] = Point((left + width * cosine).toInt(), topRightY.toInt())
            val topRightX = points[1]!!.x.toDouble()
            val height = box.zzd
            val bottomRightY = height * cosine + points[1]!!.y
            points[2] = Point((topRightX - height * sine).toInt(), bottomRightY.toInt())
            val first = points[0]!!
            val third = points[2]!!
            val second = points[1]!!
            // The fourth corner completes the parallelogram as p2 - p1 + p0, so it needs no
            // trigonometry of its own.
            points[3] = Point(third.x - second.x + first.x, third.y - second.y + first.y)
            return Arrays.asList(*points)
        }

        // Addition in GF(2^8) is a bitwise XOR.
        @JvmStatic
        fun addMatrices(left: Array<ShortArray>, right: Array<ShortArray>): Array<ShortArray> {
            // Both matrices must have the same row count and first-row length, or a
            // RuntimeException is thrown. Each entry is the XOR of its pair: 0x0F and 0xF0 give
            // 0xFF, and any entry added to itself gives 0.
            if (left.size == right.size) {
                val firstRow = left[0]
                if (firstRow.size == right[0].size) {
                    val rows = left.size
                    val columns = firstRow.size
                    val result = Array(rows) { ShortArray(columns) }
                    for (i in left.indices) {
                        for (j in left[0].indices) {
                            result[i][j] = (left[i][j].toInt() xor right[i][j].toInt()).toShort()
                        }
                    }
                    return result
                }
            }
            throw RuntimeException("Addition is not possible!")
        }

        @JvmStatic
        fun addTransposed(matrix: Array<ShortArray>): Array<ShortArray> {
            // Adds a square matrix to its transpose. The result is symmetric with an all-zero
            // diagonal, because each diagonal entry is XORed with itself: [[1,2],[3,4]] becomes
            // [[0,1],[1,0]]. Non-square input throws before any transposing.
            if (matrix.size != matrix[0].size) {
                throw RuntimeException("Addition is not possible!")
            }
            return addMatrices(matrix, transpose(matrix))
        }

        @JvmStatic
        fun bundleFromPairs(vararg pairs: Pair<String, Any?>): Bundle {
            // Builds a Bundle from key-value pairs, choosing the typed put for each value's
            // runtime class. The order of the when branches matters: Bundle and CharSequence are
            // tested before Parcelable, arrays before Serializable (Java arrays are Serializable),
            // and String arrays before CharSequence arrays. A null value is stored as a null
            // String. An unsupported type throws IllegalArgumentException naming the key, after
            // the earlier pairs were already put. A duplicate key keeps the last value.
            val bundle = Bundle(pairs.size)
            for (pair in pairs) {
                val key = pair.first
                val value = pair.second
                when (value) {
                    null -> bundle.putString(key, null)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Byte -> bundle.putByte(key, value)
                    is Char -> bundle.putChar(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Short -> bundle.putShort(key, value)
                    is Bundle -> bundle.putBundle(key, value)
                    is CharSequence -> bundle.putCharSequence(key, value)
                    is Parcelable -> bundle.putParcelable(key, value)
                    is BooleanArray -> bundle.putBooleanArray(key, value)
                    is ByteArray -> bundle.putByteArray(key, value)
                    is CharArray -> bundle.putCharArray(key, value)
                    is DoubleArray -> bundle.putDoubleArray(key, value)
                    is FloatArray -> bundle.putFloatArray(key, value)
                    is IntArray -> bundle.putIntArray(key, value)
                    is LongArray -> bundle.putLongArray(key, value)
                    is ShortArray -> bundle.putShortArray(key, value)
                    is Array<*> -> {
                        // componentType is non-null because value is an array. An array whose
                        // elements are not Parcelable, String or CharSequence is stored whole
                        // through putSerializable if its element class is Serializable, as an
                        // Array<Int> would be.
                        val componentType = value.javaClass.componentType!!
                        @Suppress("UNCHECKED_CAST")
                        if (Parcelable::class.java.isAssignableFrom(componentType)) {
                            bundle.putParcelableArray(key, value as Array<Parcelable>)
                        } else if (String::class.java.isAssignableFrom(componentType)) {
                            bundle.putStringArray(key, value as Array<String>)
                        } else if (CharSequence::class.java.isAssignableFrom(componentType)) {
                            bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                        } else {
                            if (!Serializable::class.java.isAssignableFrom(componentType)) {
                                val canonicalName = componentType.canonicalName
                                throw IllegalArgumentException(
                                    "Illegal value array type $canonicalName for key \"$key\""
                                )
                            }
                            bundle.putSerializable(key, value as Serializable)
                        }
                    }
                    is Serializable -> bundle.putSerializable(key, value)
                    is IBinder -> bundle.putBinder(key, value)
                    is Size -> bundle.putSize(key, value)
                    is SizeF -> bundle.putSizeF(key, value)
                    else -> {
                        val canonicalName = value.javaClass.canonicalName
                        throw IllegalArgumentException("Illegal value type $canonicalName for key \"$key\"")
                    }
                }
            }
            return bundle
        }

        @JvmStatic
        fun releasePoolingContainer(view: View) {
            view.callPoolingContainerOnRelease()
        }

        @JvmStatic
        fun createContinuation(
            block: Function1<Continuation<Any?>, Any?>,
            completion: Continuation<Any?>
        ): Continuation<Any?> {
            // Creates a coroutine from a suspend block without starting it. Under Kotlin's
            // intrinsics contract, it begins only when the returned continuation is resumed with
            // Unit, and its result goes to completion. No interceptor is applied, so resuming runs
            // it on the resuming thread unless interceptedContinuation wraps it first.
            @Suppress("UNCHECKED_CAST")
            return (block as suspend () -> Any?).createCoroutineUnintercepted(completion) as Continuation<Any?>
        }

        @JvmStatic
        fun createReceiverContinuation(
            block: Function2<Any?, Continuation<Any?>, Any?>,
            receiver: Any?,
            completion: Continuation<Any?>
        ): Continuation<Any?> {
            // This is the receiver form of createContinuation: receiver becomes the block's this
            // when the coroutine starts.
            @Suppress("UNCHECKED_CAST")
            return (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(receiver, completion) as Continuation<Any?>
        }

        @JvmStatic
        fun iconCompatFromIcon(icon: Icon): IconCompat {
            // The !! turns a null from IconCompat.createFromIcon into a NullPointerException.
            return IconCompat.createFromIcon(icon)!!
        }

        // Orders the components with a topological sort and reports the ones left in a cycle.
        @JvmStatic
        fun detectCycles(definitions: ArrayList<ComponentDefinition>) {
            // Makes one vertex per definition and files it under an InterfaceKey for each type it
            // provides. A definition of kind 0 keys with false and must be the only kind-0
            // provider of that type; a second one throws IllegalArgumentException. Definitions of
            // any other kind key with true, so they may share a key with each other and never
            // collide with kind-0 keys.
            val providers = HashMap<InterfaceKey, MutableSet<ComponentVertex>>(definitions.size)
            var processed = 0
            for (definition in definitions) {
                val vertex = ComponentVertex(definition)
                for (type in definition.providedTypes) {
                    val isValue = definition.kind == 0
                    val key = InterfaceKey(type, !isValue)
                    if (!providers.containsKey(key)) {
                        providers[key] = HashSet()
                    }
                    val group = providers[key]!!
                    if (group.isNotEmpty() && isValue) {
                        throw IllegalArgumentException("Multiple components provide $type.")
                    }
                    group.add(vertex)
                }
            }
            // Only dependencies with injection 0 add edges. The key's second part is true when
            // cardinality is 2, which binds those dependencies to the non-kind-0 providers and all
            // others to kind-0 providers. A dependency with no provider is skipped rather than
            // reported. Each edge is stored in both directions so the sort can remove it from
            // either end.
            for (group in providers.values) {
                for (vertex in group) {
                    for (dependency in vertex.definition.dependencies) {
                        if (dependency.injection == 0) {
                            val targets = providers[InterfaceKey(dependency.target, dependency.cardinality == 2)]
                                ?: continue
                            for (target in targets) {
                                vertex.dependencies.add(target)
                                target.dependents.add(vertex)
                            }
                        }
                    }
                }
            }
            val allVertices = HashSet<ComponentVertex>()
            for (group in providers.values) {
                allVertices.addAll(group)
            }
            // This is a Kahn-style pass. It starts from vertices that nothing depends on; each
            // time one is taken out, it is removed from its dependencies' dependents, and a
            // dependency whose last dependent was removed becomes a new root. Vertices inside a
            // cycle never reach zero dependents, so they are never processed.
            val roots = HashSet<ComponentVertex>()
            for (vertex in allVertices) {
                if (vertex.dependents.isEmpty()) {
                    roots.add(vertex)
                }
            }
            while (roots.isNotEmpty()) {
                val vertex = roots.iterator().next()
                roots.remove(vertex)
                processed++
                for (dependency in vertex.dependencies) {
                    dependency.dependents.remove(vertex)
                    if (dependency.dependents.isEmpty()) {
                        roots.add(dependency)
                    }
                }
            }
            // processed counts removed vertices and is compared with the number of definitions;
            // any shortfall is treated as a cycle. For example, if A and B depend on each other
            // and C depends on A, C is processed but A keeps B as a dependent, so processed is 1
            // of 3.
            if (processed == definitions.size) {
                return
            }
            // The report lists vertices that still have both dependents and dependencies. That
            // covers the cycle members and can also include a vertex the cycle depends on, when it
            // has dependencies of its own.
            val cycle = ArrayList<ComponentDefinition>()
            for (vertex in allVertices) {
                if (vertex.dependents.isNotEmpty() && vertex.dependencies.isNotEmpty()) {
                    cycle.add(vertex.definition)
                }
            }
            throw ComponentException("Dependency cycle detected: " + Arrays.toString(cycle.toArray()), 17)
        }

        @JvmStatic
        fun scanNewDocuments(context: Context): List<NewDocumentRecord> {
            // Returns an empty list unless storage can be read: all-files access on API 30+, or
            // READ_EXTERNAL_STORAGE granted (checkSelfPermission result 0) below that. It then
            // scans each external volume and merges the results by date. A volume that throws is
            // logged and skipped, so the others still contribute.
            val sdkInt = Build.VERSION.SDK_INT
            if (if (sdkInt >= 30) {
                    !Environment.isExternalStorageManager()
                } else {
                    PermissionCheck.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") != 0
                }
            ) {
                Log.i("NewDocumentScanner", "Skipping MediaStore scan because storage access is unavailable")
                return emptyList()
            }
            // Stores the first-run time under "new_document_monitor_v2" once; scanVolume runs its
            // own check of the same key through MonitorPreferences.
            val sharedPreferences = context.getSharedPreferences("new_document_monitor_v2", 0)
            if (sharedPreferences.getLong("initialized_at_seconds", 0L) == 0L) {
                sharedPreferences.edit().putLong("initialized_at_seconds", System.currentTimeMillis() / 1000L).apply()
            }
            val documents = ArrayList<NewDocumentRecord>()
            // From API 29 each external volume is scanned by name, falling back to the primary one
            // if the list cannot be read; older versions have the single "external" volume.
            val volumes: Set<String> = if (sdkInt >= 29) {
                runCatching { MediaStore.getExternalVolumeNames(context) }.getOrDefault(setOf("external_primary"))
            } else {
                setOf("external")
            }
            Log.d("NewDocumentScanner", "Scanning " + volumes.size + " MediaStore volume(s)")
            for (volume in volumes) {
                val result = runCatching { scanVolume(context, volume) }
                result.onSuccess { documents.addAll(it) }
                val error = result.exceptionOrNull()
                if (error != null) {
                    Log.w("NewDocumentScanner", "Unable to scan MediaStore volume $volume", error)
                }
            }
            // Volumes are each read oldest first (date_added ASC); the merged list keeps that order.
            return documents.sortedBy { it.dateAddedMillis }
        }

        @JvmStatic
        fun getIconResId(icon: Any): Int {
            // From API 28 this delegates to Api28Bridge; below that it calls getResId on the icon
            // by reflection. Failures of the three caught kinds are logged and return 0; other
            // exceptions, such as a failed cast of the result, propagate.
            if (Build.VERSION.SDK_INT >= 28) {
                return Api28Bridge.getResId(icon)
            }
            return try {
                icon.javaClass.getMethod("getResId").invoke(icon) as Int
            } catch (e: IllegalAccessException) {
                Log.e("IconCompat", "Unable to get icon resource", e)
                0
            } catch (e: InvocationTargetException) {
                Log.e("IconCompat", "Unable to get icon resource", e)
                0
            } catch (e: NoSuchMethodException) {
                Log.e("IconCompat", "Unable to get icon resource", e)
                0
            }
        }

        @JvmStatic
        fun getIconResPackage(icon: Any): String? {
            // Follows the same pattern as getIconResId for the resource package, returning null on
            // the caught failures.
            if (Build.VERSION.SDK_INT >= 28) {
                return Api28Bridge.getResPackage(icon)
            }
            return try {
                icon.javaClass.getMethod("getResPackage").invoke(icon) as String?
            } catch (e: IllegalAccessException) {
                Log.e("IconCompat", "Unable to get icon package", e)
                null
            } catch (e: InvocationTargetException) {
                Log.e("IconCompat", "Unable to get icon package", e)
                null
            } catch (e: NoSuchMethodException) {
                Log.e("IconCompat", "Unable to get icon package", e)
                null
            }
        }

        @JvmStatic
        fun getTextMetricsParams(view: AppCompatTextView): MetricsParams {
            val sdkInt = Build.VERSION.SDK_INT
            // From API 28 the platform's own params are wrapped. Below that, the params are
            // rebuilt from the view: a copy of its paint, so later changes to the view's paint do
            // not alter them, its break strategy and hyphenation frequency, and a direction
            // heuristic. The heuristic defaults to first-strong left-to-right.
            if (sdkInt >= 28) {
                return MetricsParams(Api28Bridge.getTextMetricsParams(view))
            }
            val paint = TextPaint(view.paint)
            var heuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            val breakStrategy = view.breakStrategy
            val hyphenationFrequency = view.hyphenationFrequency
            // Password text is treated as left-to-right regardless of the view's direction
            // settings.
            if (view.transformationMethod is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else {
                if (sdkInt >= 28 && (view.inputType and 0xf) == 3) {
                    val directionality = Character.getDirectionality(
                        Api28Bridge.getDigitStrings(DecimalFormatSymbols.getInstance(view.textLocale))[0].codePointAt(0)
                    ).toInt()
                    heuristic = if (directionality != 1 && directionality != 2) {
                        TextDirectionHeuristics.LTR
                    } else {
                        TextDirectionHeuristics.RTL
                    }
                } else {
                    val isRtl = view.layoutDirection == 1
                    // Values follow View's TEXT_DIRECTION constants: 2 any-RTL, 3 LTR, 4 RTL, 5
                    // locale, 6 first-strong LTR (the default already set) and 7 first-strong RTL.
                    // Anything else, such as inherit (0) or first-strong (1), follows the layout
                    // direction, where 1 means RTL.
                    when (view.textDirection) {
                        2 -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
                        3 -> heuristic = TextDirectionHeuristics.LTR
                        4 -> heuristic = TextDirectionHeuristics.RTL
                        5 -> heuristic = TextDirectionHeuristics.LOCALE
                        6 -> {}
                        7 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                        else -> if (isRtl) {
                            heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                        }
                    }
                }
            }
            return MetricsParams.Builder(paint).setTextDirection(heuristic)
                .setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).build()
        }

        @JvmStatic
        fun getIconType(icon: Any): Int {
            // Follows the same pattern as getIconResId for the icon type, returning -1 on the
            // caught failures; the log message includes the icon's string form.
            if (Build.VERSION.SDK_INT >= 28) {
                return Api28Bridge.getType(icon)
            }
            return try {
                icon.javaClass.getMethod("getType").invoke(icon) as Int
            } catch (e: IllegalAccessException) {
                Log.e("IconCompat", "Unable to get icon type $icon", e)
                -1
            } catch (e: InvocationTargetException) {
                Log.e("IconCompat", "Unable to get icon type $icon", e)
                -1
            } catch (e: NoSuchMethodException) {
                Log.e("IconCompat", "Unable to get icon type $icon", e)
                -1
            }
        }

        @JvmStatic
        fun getIconUri(icon: Any): Uri? {
            // Follows the same pattern as getIconResId for the icon's Uri, returning null on the
            // caught failures.
            if (Build.VERSION.SDK_INT >= 28) {
                return Api28Bridge.getUri(icon)
            }
            return try {
                icon.javaClass.getMethod("getUri").invoke(icon) as Uri?
            } catch (e: IllegalAccessException) {
                Log.e("IconCompat", "Unable to get icon uri", e)
                null
            } catch (e: InvocationTargetException) {
                Log.e("IconCompat", "Unable to get icon uri", e)
                null
            } catch (e: NoSuchMethodException) {
                Log.e("IconCompat", "Unable to get icon uri", e)
                null
            }
        }

        @JvmStatic
        fun handleReflectionFailure(methodName: String, e: Exception) {
            // An InvocationTargetException means the reflected method itself threw. A
            // RuntimeException cause is rethrown as is, and any other cause is wrapped in a
            // RuntimeException. Every other exception, such as a missing method, is only logged at
            // verbose level, and the caller continues.
            if (e is InvocationTargetException) {
                val cause = e.cause
                if (cause is RuntimeException) {
                    throw cause
                }
                throw RuntimeException(cause)
            }
            Log.v("Trace", "Unable to call $methodName via reflection", e)
        }

        @JvmStatic
        fun interceptedContinuation(continuation: Continuation<Any?>): Continuation<Any?> {
            // Wraps the continuation with the ContinuationInterceptor from its context, usually a
            // dispatcher, so resuming it goes through that interceptor. Under Kotlin's intrinsics
            // contract, the same continuation comes back when the context has no interceptor.
            return continuation.intercepted()
        }

        @JvmStatic
        fun isDarkPixel(bitmap: ScanBitmap, y: Int, x: Int): Boolean {
            // getPixel takes (x, y), while this method takes (y, x). The result rests on the red
            // channel alone: (170, 250, 250) counts as dark and (200, 0, 0) does not. A coordinate
            // outside the bitmap makes getPixel throw.
            val rgb = IntArray(3)
            val pixel = bitmap.bitmap.getPixel(x, y)
            rgb[0] = Color.red(pixel)
            rgb[1] = Color.green(pixel)
            rgb[2] = Color.blue(pixel)
            return rgb[0] < 180
        }

        @JvmStatic
        fun isTraceEnabled(): Boolean {
            // From API 29 this asks Trace directly. Below that, the first call reads TRACE_TAG_APP
            // and looks up Trace.isTagEnabled by reflection, caching both in the companion; later
            // calls only invoke the cached method. Any failure goes to handleReflectionFailure,
            // which rethrows if isTagEnabled itself threw and otherwise lets this method return
            // false.
            if (Build.VERSION.SDK_INT >= 29) {
                return Trace.isEnabled()
            }
            try {
                if (isTagEnabledMethod == null) {
                    appTraceTag = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
                }
                return isTagEnabledMethod!!.invoke(null, appTraceTag) as Boolean
            } catch (e: Exception) {
                handleReflectionFailure("isTagEnabled", e)
                return false
            }
        }

        @JvmStatic
        fun isPermutation(values: IntArray): Boolean {
            // Returns true only if the array is non-empty and holds each value from 0 to size-1
            // exactly once. [2,0,1] passes, [0,0,1] fails on the repeat, [0,3] fails on the range
            // check, and an empty array returns false.
            if (values.isNotEmpty()) {
                val seen = BooleanArray(values.size)
                for (value in values) {
                    if (value < 0 || value >= values.size || seen[value]) {
                        return false
                    }
                    seen[value] = true
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun startTracedOperation(
            tracer: OperationTracer,
            label: String,
            executor: Executor,
            block: Function0<*>
        ): OperationHandle {
            // The same LiveData, starting at OperationHandle.initialState, is passed to the
            // resolver and to the returned handle, so both share one state alongside the future.
            val state = MutableLiveData(OperationHandle.initialState)
            // AdLoadCallback's resolver role runs the block on the executor under the tracer and
            // completes the future.
            @Suppress("UNCHECKED_CAST")
            val future: ListenableFuture<Any> = CallbackToFutureAdapter.getFuture(
                AdLoadCallback(executor, tracer, label, block, state) as CallbackToFutureAdapter.Resolver<Any>
            )
            return OperationHandle(state, future)
        }

        @JvmStatic
        fun readLong(cursor: Cursor, index: Int): Long {
            // A missing column (index -1) and a SQL NULL both read as 0; scanVolume relies on this
            // for columns absent on older API levels.
            if (index >= 0 && !cursor.isNull(index)) {
                return cursor.getLong(index)
            }
            return 0L
        }

        // Matrix product over GF(2^8) using the multiplication table.
        @JvmStatic
        fun multiplyMatrices(left: Array<ShortArray>, right: Array<ShortArray>): Array<ShortArray> {
            // left's column count must equal right's row count, or a RuntimeException is thrown; a
            // 2 x 3 times a 3 x 4 gives a 2 x 4. The loops run i, k, j, so each table product of
            // left[i][k] and right[k][j] is XORed into result[i][j] as it is made, XOR being the
            // field's addition. Entries index the table directly, so they must lie within its
            // bounds; the product is masked to 0..255.
            if (left[0].size != right.size) {
                throw RuntimeException("Multiplication is not possible!")
            }
            val rows = left.size
            val columns = right[0].size
            val result = Array(rows) { ShortArray(columns) }
            for (i in left.indices) {
                for (k in right.indices) {
                    for (j in right[0].indices) {
                        val product = (FieldTables.multiplication[left[i][k].toInt()][right[k][j].toInt()].toInt() and 0xff)
                        val row = result[i]
                        row[j] = (product xor row[j].toInt()).toShort()
                    }
                }
            }
            return result
        }

        @JvmStatic
        fun prepareViewIntent(intent: Intent?) {
            // Turns the intent, in place, into a VIEW intent for a PDF-typed Uri. The Uri comes
            // from the first source present: the intent data, the first ClipData item,
            // EXTRA_STREAM (read through IntentApi33 from API 33), then the first non-blank of the
            // string extras "filePath", "file_path" and "path". A null intent, or one with no Uri
            // from any source, is left unchanged.
            if (intent != null) {
                var data: Uri?
                if (intent.data != null) {
                    data = intent.data
                } else {
                    val clipData = intent.clipData
                    data = if (clipData != null && clipData.itemCount > 0) clipData.getItemAt(0).uri else null
                    if (data == null) {
                        data = if (Build.VERSION.SDK_INT >= 33) {
                            IntentApi33.getStreamExtra(intent) as Uri?
                        } else {
                            intent.getParcelableExtra<Uri>("android.intent.extra.STREAM")
                        }
                        if (data == null) {
                            val candidates = arrayOf(
                                intent.getStringExtra("filePath"),
                                intent.getStringExtra("file_path"),
                                intent.getStringExtra("path")
                            )
                            var path: String? = null
                            for (candidate in candidates) {
                                if (candidate != null && candidate.trim { it <= ' ' }.isNotEmpty()) {
                                    path = candidate.trim { it <= ' ' }
                                    break
                                }
                            }
                            data = if (path == null) {
                                null
                            } else if (!path.startsWith("content://") && !path.startsWith("file://") &&
                                !path.startsWith("http://") && !path.startsWith("https://")
                            ) {
                                // A plain path such as "/sdcard/a.pdf" becomes a file Uri; strings
                                // with a content, file, http or https scheme are parsed as given.
                                Uri.fromFile(File(path))
                            } else {
                                Uri.parse(path)
                            }
                        }
                    }
                }
                if (data != null) {
                    val type = intent.type
                    // The existing type is kept only if it contains "pdf" in any case:
                    // "Application/PDF" stays, while "image/png" or a missing type becomes
                    // "application/pdf".
                    val mimeType = if (type == null || !type.lowercase(Locale.ROOT).contains("pdf")) {
                        "application/pdf"
                    } else {
                        type
                    }
                    intent.action = "android.intent.action.VIEW"
                    intent.setDataAndType(data, mimeType)
                    // 3 is FLAG_GRANT_READ_URI_PERMISSION (1) plus FLAG_GRANT_WRITE_URI_PERMISSION
                    // (2).
                    intent.addFlags(3)
                    // For a content Uri, the same Uri is also put in ClipData when none is set, so
                    // the grant flags also cover it through the intent's ClipData.
                    if (intent.clipData == null && "content".equals(data.scheme, ignoreCase = true)) {
                        intent.clipData = ClipData.newRawUri("pdf", data)
                    }
                }
            }
        }

        // Computes matrix * blocks + offsets over GF(2^8).
        @JvmStatic
        fun multiplyAndAdd(
            matrix: Array<ShortArray>,
            blocks: Array<Array<ShortArray>>,
            offsets: Array<Array<ShortArray>>
        ): Array<Array<ShortArray>> {
            // Each block is a rows x columns matrix. There must be one block per column of matrix
            // and one offset per row of it, and the first block and first offset must share a
            // shape, or a RuntimeException is thrown. result[r][i][j] is the XOR sum over k of
            // matrix[r][k] times blocks[k][i][j], then XORed with offsets[r][i][j]. A 2 x 3
            // matrix, three 4 x 5 blocks and two 4 x 5 offsets give two 4 x 5 results. Only the
            // first block and first offset are shape-checked; the rest must match them.
            val firstBlock = blocks[0]
            val firstOffset = offsets[0]
            if (firstBlock.size == firstOffset.size) {
                val firstOffsetRow = firstOffset[0]
                if (firstBlock[0].size == firstOffsetRow.size && blocks.size == matrix[0].size &&
                    offsets.size == matrix.size
                ) {
                    val depth = offsets.size
                    val rows = firstOffset.size
                    val columns = firstOffsetRow.size
                    val result = Array(depth) { Array(rows) { ShortArray(columns) } }
                    for (i in blocks[0].indices) {
                        for (j in blocks[0][0].indices) {
                            for (row in matrix.indices) {
                                for (k in matrix[0].indices) {
                                    val product = (FieldTables.multiplication[matrix[row][k].toInt()][blocks[k][i][j].toInt()]
                                        .toInt() and 0xff)
                                    val target = result[row][i]
                                    target[j] = (product xor target[j].toInt()).toShort()
                                }
                                val target = result[row][i]
                                target[j] = (offsets[row][i][j].toInt() xor target[j].toInt()).toShort()
                            }
                        }
                    }
                    return result
                }
            }
            throw RuntimeException("Multiplication not possible!")
        }

        @JvmStatic
        fun trimTop(bitmap: ScanBitmap, region: Bounds) {
            // Moves the top edge down to the first row holding a dark pixel, scanning rows y0 to
            // y1 - 1 across columns x0 to x1 - 1. If the region has no dark pixel, y0 is left
            // unchanged. Used together with trimBottom, it narrows a region to its inked rows.
            var y = region.y0
            while (y < region.y1) {
                var x = region.x0
                while (x < region.x1) {
                    if (isDarkPixel(bitmap, y, x)) {
                        region.y0 = y
                        return
                    }
                    x++
                }
                y++
            }
        }

        /**
         * For a window drawn edge to edge: [content] is padded by the system bars' insets so none
         * of it sits under the status or navigation bar. A [header] given takes the top inset in
         * its place (its own background then runs under the status bar), and [content] keeps only
         * the side and bottom ones.
         */
        @JvmStatic
        fun setupInsets(activity: Activity, header: View?, content: View) {
            // The listener replaces all four paddings of content each time insets arrive, so any
            // padding set in the layout is lost. It returns the insets unconsumed, so child views
            // still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(content) { view, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                header?.setPadding(header.paddingLeft, bars.top, header.paddingRight, header.paddingBottom)
                view.setPadding(bars.left, if (header == null) bars.top else 0, bars.right, bars.bottom)
                insets
            }
            // Requests an insets pass now, so the padding is set without waiting for the next
            // layout change.
            ViewCompat.requestApplyInsets(content)
        }

        /**
         * Gives the status and navigation bars dark icons on a light screen ([light] true) or
         * light icons on a dark one.
         */
        @JvmStatic
        fun setSystemBarsLight(activity: Activity, light: Boolean) {
            WindowCompat.getInsetsController(activity.window, activity.window.decorView).apply {
                isAppearanceLightStatusBars = light
                isAppearanceLightNavigationBars = light
            }
        }
    }
}
