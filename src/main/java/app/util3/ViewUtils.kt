package app.util3

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import com.briteto.PDFViewEditorActivity
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.newfiles.NotificationOpenActivity
import com.synedor.documentreader.wordoffice.office.EztOfficeActivity
import document.NewDocumentRecord as DocumentRecord
import document.DocumentThumbnail
import docs.scan.DocumentFileTypes
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator
import pager.DotsPager
import pager.refresh
import pager.setPager
import callbacks.DeleteCharCallback
import database.DatabaseRefHolder
import database.DatabaseWrapper
import binding.Binding
import binding.EntityType
import binding.Resolver
import binding.Scope
import arrays.ArrayUtils
import org.bouncycastle.crypto.Digest
import org.bouncycastle.crypto.ExtendedDigest
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.digests.SHAKEDigest
import derivation.DigestWrapper
import org.bouncycastle.pqc.crypto.lms.LMOtsParameters
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers
import base64.Base64Alphabet
import app.random.RandomSource
import org.bouncycastle.asn1.ASN1TaggedObject
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.nio.ByteBuffer
import org.bouncycastle.asn1.ASN1ObjectIdentifier

/**
 * Shared helpers for views, notifications, image headers and array encoding.
 * Subclasses attach a pager (ViewPager, ViewPager2 or RecyclerView) to a dots indicator.
 */
abstract class ViewUtils {
    abstract fun getPagerAdapter(pager: Any): Any?
    abstract fun addOnPageChangeListener(pager: Any,adapter: Any,onChanged: () -> Unit)
    abstract fun createDotsAdapter(pager: Any,adapter: Any): DotsPager
    abstract fun resolveTarget(target: Class<*>): Binding
    abstract fun createForClass(target: Class<*>, binding: Binding): ViewUtils

    /**
     * Writes View.mViewFlags directly through reflection, replacing the visibility bits without
     * calling setVisibility. The Field is looked up only once and shared by every instance. If the
     * lookup fails, this method does nothing from then on.
     */
    fun setViewFlags(v: View, flags: Int) {
        if (!viewFlagsFetched) {
            try {
                viewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                viewFlagsField?.isAccessible = true
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsApi19","fetchViewFlagsField: ")
            }
            viewFlagsFetched = true
        }
        if (viewFlagsField != null) {
            try {
                // clear the visibility bits before applying the new ones
                var source = viewFlagsField?.getInt(v) ?: return;source = source and 0b1100.inv()
                viewFlagsField?.setInt(v,source or flags)
            } catch (_: IllegalAccessException) {}
        }
    }


    fun setupDotsIndicator(
        indicator: DotsIndicator,
        pager: ViewGroup
    ) {
        // The adapter must be set before this call, otherwise it throws instead of attaching.
        val adapter = getPagerAdapter(pager)
            ?: throw IllegalStateException(
                "Please set an adapter to the view pager (1 or 2) or the recycler before initializing the dots indicator"
            )
        // The listener refreshes the dots on every change. The explicit refresh below draws the
        // initial state once the pager is attached.
        addOnPageChangeListener(pager, adapter) { indicator.refresh() }
        indicator.setPager(createDotsAdapter(pager, adapter))
        indicator.refresh()
    }

    /**
     * Resolves a [Binding] for the entity type within the given scope, creates a
     * [ViewUtils] for the entity class with it and wraps both in a [DeleteCharCallback].
     */
    fun createPreparedEntry(entityType: EntityType, resolver: Resolver, scope: Scope): DeleteCharCallback {
        val binding = resolver.resolve(entityType, scope)
        val created = createForClass(entityType.type, binding)
        return DeleteCharCallback(7, binding, created)
    }

    /**
     * Prefers the transition alpha. The first NoSuchMethodError from either the getter or the
     * setter clears alphaSetAvailable, and both fall back to plain View alpha from then on.
     */
    fun getViewAlpha(v: View): Float {
        if (alphaSetAvailable) {
            try {
                return v.transitionAlpha
            } catch (_: NoSuchMethodError) {
                // Not available on this device: fall back to the regular View#getAlpha() from now on.
                alphaSetAvailable = false
            }
        }
        return v.alpha
    }

    fun setViewAlpha(view: View, alpha: Float) {
        if (alphaSetAvailable) {
            try {
                view.transitionAlpha = alpha
                return
            } catch (_: NoSuchMethodError) {
                // Not available on this device: fall back to the regular View.setAlpha() from now on.
                alphaSetAvailable = false
            }
        }
        view.alpha = alpha
    }

    companion object {
        /**
         * These flags are shared by every instance and thread, and the class itself never resets
         * them.
         */
        var viewFlagsFetched = false
        var viewFlagsField: Field? = null
        var alphaSetAvailable = true

        fun createNotificationViews(
            context: Context,
            layoutResId: Int,
            document: DocumentRecord,
            detail: String,
            preview: DocumentThumbnail,
        ): RemoteViews {
            val views = RemoteViews(context.packageName, layoutResId)
            views.setImageViewBitmap(R.id.notification_thumbnail, preview.bitmap)
            views.setTextViewText(R.id.notification_file_name, document.displayName)
            views.setTextViewText(R.id.notification_detail, detail)
            // Only the expanded layout gets the title and hint. The collapsed one has just the
            // thumbnail, file name and detail.
            if (layoutResId == R.layout.notification_new_document_expanded) {
                views.setTextViewText(R.id.notification_title, context.getString(R.string.new_document_notification_title))
                views.setTextViewText(R.id.notification_hint, context.getString(R.string.new_document_notification_tap))
            }
            return views
        }

        fun showNewDocumentNotification(
            context: Context,
            document: DocumentRecord,
        ) {
            val stableKey = document.stableKey
            val dateAdded = document.dateAddedMillis
            val displayName = document.displayName
            val notifManager = context.getSystemService(NotificationManager::class.java)
            if (notifManager != null) {
                val channelName = context.getString(R.string.new_document_channel_name)
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = context.getString(R.string.new_document_channel_description)
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                channel.enableVibration(true)
                // Calling this for every notification is harmless: an existing channel keeps the
                // importance the user gave it.
                notifManager.createNotificationChannel(channel)
            }
            // POST_NOTIFICATIONS has to be granted from API 33 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                )
                // Without the permission nothing is posted, and the method returns without any
                // signal to the caller.
                if (permission != PackageManager.PERMISSION_GRANTED) return
            }
            val manager = NotificationManagerCompat.from(context)
            if (!manager.areNotificationsEnabled()) return

            // skip the notification when the user has turned our channel off
            val channelManager = context.getSystemService(NotificationManager::class.java)
            val channelRealm = channelManager?.getNotificationChannel(NOTIFICATION_CHANNEL_ID)
            if (channelRealm != null &&
                channelRealm.importance == NotificationManager.IMPORTANCE_NONE) {
                return
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permission = ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                )
                if (permission != PackageManager.PERMISSION_GRANTED) return
            }

            val file = document
            val iconRes = DocumentFileTypes.getIconResId(displayName)
            // 72dp in pixels, never below 72px. Density 2.0 gives 144; density 0.75 would give 54
            // and is raised to 72.
            val iconSize = (72 * context.resources.displayMetrics.density)
                .toInt()
                .coerceAtLeast(72)
            val preview = try {
                val bmp = android.graphics.Bitmap.createBitmap(
                    iconSize, iconSize, android.graphics.Bitmap.Config.ARGB_8888
                )
                val drawable = ContextCompat.getDrawable(context, iconRes)
                if (drawable != null) {
                    // The icon is drawn inset by a tenth on every side, e.g. 14..130 in a 144px
                    // bitmap. A missing drawable leaves the new bitmap fully transparent.
                    val inset = iconSize / 10
                    drawable.setBounds(inset, inset, iconSize - inset, iconSize - inset)
                    val canvas = android.graphics.Canvas(bmp)
                    drawable.draw(canvas)
                }
                DocumentThumbnail(bmp)
            } catch (_: OutOfMemoryError) {
                // If the full-size bitmap cannot be allocated, a 1x1 bitmap still gives the
                // RemoteViews an image.
                DocumentThumbnail(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888))
            }
            // Locale.US keeps the uppercased extension the same whatever the device locale is, for
            // example with Turkish dotted and dotless i.
            val typeLabel = DocumentFileTypes.getExtension(displayName).uppercase(java.util.Locale.US)
                .ifBlank { context.getString(R.string.new_document_generic_type) }
            // A size of 0 or less is shown as unknown rather than as "0 B".
            val size = file.sizeBytes
                .takeIf { it > 0L }
                ?.let { android.text.format.Formatter.formatShortFileSize(context, it) }
                ?: context.getString(R.string.new_document_unknown_size)
            // A missing date is replaced by the current time, so the label reads as just now
            // rather than as a span back to the epoch. Spans are rounded to whole minutes.
            val time = DateUtils.getRelativeTimeSpanString(
                dateAdded.takeIf { it > 0L } ?: System.currentTimeMillis(),
                System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE,
            )
            val detail = context.getString(
                R.string.new_document_notification_detail,
                typeLabel,
                size,
                time,
            )
            // per-document id: non-negative hash of the stable key, offset by 10000
            val cosmeticId = 10_000 + (stableKey.hashCode() and 0x3FFFFFFF)
            val mimeType = file.mimeType
                ?: DocumentFileTypes.getMimeType(displayName)
            val documentUri = document.uri

            // ebooks open through NotificationOpenActivity, PDFs in the PDF viewer and everything
            // else in EztOfficeActivity, both with the URI, MIME type and a read grant.
            val isEbook = DocumentFileTypes.getExtension(displayName) in DocumentFileTypes.ebookExtensions
            val openIntent = if (isEbook) {
                Intent(context, NotificationOpenActivity::class.java).apply {
                    putExtra("new_document_path", file.absolutePath)
                    putExtra("new_document_uri", documentUri.toString())
                    putExtra("new_document_mime", mimeType)
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                }
            } else {
                val viewer =
                    if (mimeType == "application/pdf") PDFViewEditorActivity::class.java else EztOfficeActivity::class.java
                Intent(context, viewer).apply {
                    action = Intent.ACTION_VIEW
                    setDataAndType(documentUri, mimeType)
                    // The read grant covers the URI in the clip data as well as in the data.
                    clipData = ClipData.newRawUri("document", documentUri)
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
            }
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            // The notification id doubles as the request code. Intents that differ only in extras
            // count as equal when PendingIntents are matched, so the per-document request code
            // keeps two ebook notifications from sharing one PendingIntent. FLAG_UPDATE_CURRENT
            // refreshes the extras when the same document is posted again. From API 31 a
            // mutability flag must be given.
            val pendingIntent = PendingIntent.getActivity(context, cosmeticId, openIntent, flags)

            val collapsedViews = createNotificationViews(
                context = context,
                layoutResId = R.layout.notification_new_document,
                document = file,
                detail = detail,
                preview = preview,
            )
            val expandedViews = createNotificationViews(
                context = context,
                layoutResId = R.layout.notification_new_document_expanded,
                document = file,
                detail = detail,
                preview = preview,
            )
            // lockscreen-public variant: app name and generic text only, shown in
            // place of the private notification on the lockscreen.
            val publicVersion = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_document)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.new_document_public_text))
                .build()

            val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_document)
                .setColor(Color.rgb(54, 100, 226))
                .setContentTitle(displayName)
                .setContentText(detail)
                .setSubText(context.getString(R.string.new_document_notification_title))
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(collapsedViews)
                .setCustomBigContentView(expandedViews)
                .setCustomHeadsUpContentView(expandedViews)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setPublicVersion(publicVersion)
                .setGroup("new_documents")
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
            // a missing date (0 or less) falls back to the current time
            builder.setWhen(dateAdded.takeIf { it > 0L } ?: System.currentTimeMillis())
                .setShowWhen(true)
            val notification = builder.build()
            // Any exception from notify is dropped, so the caller cannot tell whether the
            // notification was posted.
            runCatching { NotificationManagerCompat.from(context).notify(cosmeticId, notification) }
        }


        /** Returns the largest square centered in the given rect. */
        @JvmStatic
        fun centerSquare(rect: RectF?): RectF {
            if (rect == null) return RectF()
            // Example: (0, 0, 100, 60) gives side 60 around centre (50, 30), which is (20, 0, 80,
            // 60).
            val size = rect.width().coerceAtMost(rect.height())
            val x = rect.centerX()
            val y = rect.centerY()
            return RectF(x - size * 0.5f, y - size * 0.5f, x + size * 0.5f, y + size * 0.5f)
        }

        /**
         * Rethrows errors that must not be swallowed (VM errors such as OutOfMemoryError,
         * ThreadDeath and LinkageError) and returns normally for anything else. A catch-all
         * handler can therefore call it first and handle whatever remains.
         */
        fun rethrowFatal(t: Throwable) {
            if (t is VirtualMachineError) {
                throw t
            } else if (t is ThreadDeath) {
                throw t
            } else if (t is LinkageError) {
                throw t
            }
        }

        /**
         * Reads a nullable Parcelable from a [Parcel]: a non-zero int marks a present
         * value, which is then read through the [Parcelable.Creator].
         *
         * @param source The [Parcel] to read the Parcelable object from.
         * @param creator The [Parcelable.Creator] interface for the Parcelable
         *     object.
         * @return The Parcelable object read from the [Parcel], or null if the
         *     Parcelable object was null.
         */
        fun readNullableParcelable(source: Parcel, creator: Parcelable.Creator<*>): Any? {
            // The writer must put an int before the value: 0 for null, or any other int followed
            // by the value.
            val valuePresent = source.readInt() != 0
            return if (valuePresent)
                creator.createFromParcel(source)
            else
                null
        }


        /**
         * Throws NullPointerException with the given message if the supplied argument is null.
         */
        fun checkNotNull(arg: Any?, message: String) {
            if (arg == null) throw NullPointerException(message)
        }


        /** Checks that the tag is of the context-specific class (64 application, 128 context, 192 private) */
        fun checkContextTag(tag: ASN1TaggedObject) {
            val tc = tag.tagClass
            if (tc != 128) {
                val expected = "CONTEXT"
                // Tag classes other than 64, 128 and 192 are reported as UNIVERSAL.
                val actual = when (tc) {
                    64 -> "APPLICATION"
                    128 -> expected
                    192 -> "PRIVATE"
                    else -> "UNIVERSAL"
                }
                throw IllegalStateException("Expected ${expected} tag but found ${actual}")
            }
        }

        /**
         * Wraps the locale list of `config` ([Configuration.getLocales]) in a [LocaleListCompat].
         */
        fun getLocaleList(config: Configuration): LocaleListCompat =
            LocaleListCompat.wrap(config.locales)
        /**
         * Returns the orientation stored in the EXIF header for the image represented by the
         * given data.
         *
         * @param parsers The [ImageHeaderParser]s to try in order.
         * @param data A partial stream of encoded data for an image of arbitrary type.
         * @param byteArrayPool The pool used for an intermediate byte array while reading.
         */
        @Throws(IOException::class)
        fun getImageOrientation(
            parsers: MutableList<ImageHeaderParser>,
            data: InputStream?,
            byteArrayPool: ArrayPool
        ): Int {
            if (data == null) {
                return -1
            }

            // Parsers rely on mark/reset, so a stream without it is wrapped in a buffered stream
            // backed by byteArrayPool. data is not closed here.
            val stream = if (data.markSupported()) data else RecyclableBufferedInputStream(data,byteArrayPool)

            // read limit for the header parsers, the stream is reset after each one
            stream.mark(5 * 1024 * 1024)

            // Parsers are tried in list order, and the first result other than UNKNOWN_ORIENTATION
            // wins. The reset in finally also runs when a parser throws, and the exception then
            // propagates.
            for (parser in parsers) {
                try {
                    val result = parser.getOrientation(stream,byteArrayPool)
                    if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                        return result
                    }
                } finally {
                    stream.reset()
                }
            }

            return ImageHeaderParser.UNKNOWN_ORIENTATION
        }

        /** Returns a human-readable description of a tag class + tag-number tuple. */
        fun describeTag(tctag: Int, tag: Int): String {
            // For example, (128, 3) gives "[CONTEXT 3]". Classes other than 64, 128 and 192 print
            // as UNIVERSAL.
            val sym = when (tctag) {
                64 -> "[APPLICATION $tag"
                128 -> "[CONTEXT $tag"
                192 -> "[PRIVATE $tag"
                else -> "[UNIVERSAL $tag"
            }
            return "$sym]"
        }

        /**
         * Returns the type of image data stored in the data represented by the given stream.
         *
         * @param parsers The [ImageHeaderParser]s to try in order.
         * @param data A partial stream of encoded data for an image of arbitrary type.
         * @param byteArrayPool The pool used for an intermediate byte array while reading.
         */
        @Throws(IOException::class)
        fun getImageType(
            parsers: MutableList<ImageHeaderParser>,
            data: InputStream?,
            byteArrayPool: ArrayPool
        ): ImageType {
            if (data == null) {
                return ImageType.UNKNOWN
            }

            val stream = if (data.markSupported()) data else RecyclableBufferedInputStream(data,byteArrayPool)

            // Uses the same mark limit as getImageOrientation: 5 MiB, i.e. 5,242,880 bytes.
            stream.mark(5 * 1024 * 1024)
            for (parser in parsers) {
                try {
                    val result = parser.getType(stream)
                    if (result != ImageType.UNKNOWN) {
                        return result
                    }
                } finally {
                    stream.reset()
                }
            }
            return ImageType.UNKNOWN
        }

        /**
         * Returns the type of image data stored in the given buffer.
         *
         * @param parsers The [ImageHeaderParser]s to try in order.
         * @param buffer The ByteBuffer representing the given image data.
         */
        @Throws(IOException::class)
        fun getImageTypeFromBuffer(
            parsers: MutableList<ImageHeaderParser>,
            buffer: ByteBuffer?
        ): ImageType {
            if (buffer == null) {
                return ImageType.UNKNOWN
            }
            // Every parser after the first starts at index 0 rather than at the buffer's entry
            // position. The buffer is left at position 0, and the first type other than UNKNOWN
            // wins.
            for (parser in parsers) {
                try {
                    val result = parser.getType(buffer)
                    if (result != ImageType.UNKNOWN) {
                        return result
                    }
                } finally {
                    // rewind for the next parser
                    buffer.position(0)
                }
            }
            return ImageType.UNKNOWN
        }



        /**
         * Returns the [DatabaseWrapper] held by [refHolder] when it wraps the given database;
         * otherwise creates a new wrapper for it and stores it in the holder.
         *
         * @param d The database to which the DatabaseWrapper must attach.
         */
        fun getOrCreateDatabaseWrapper(refHolder: DatabaseRefHolder, d: SQLiteDatabase): DatabaseWrapper{
            // if an existing wrapper exists and is attached to the requested database, use it.
            val localWrapper = refHolder.wrapper

            // The holder keeps only one wrapper. Asking for a different database replaces it.
            if (localWrapper != null && localWrapper.database == d) {
                return localWrapper
            }
            // otherwise create a new wrapper and store it in the holder.
            val newWrapper = DatabaseWrapper(d)
            refHolder.wrapper = newWrapper
            return newWrapper
        }

        /** Fills a matrix with consecutive bytes. Returns count of filled elements */
        fun fillShortMatrix(matrix: Array<ShortArray>, values: ByteArray, valueOffset: Int): Int {
            // Element [i][j] takes values[valueOffset + i + j * rank], with the first index
            // running fastest. For rank 2 and degree 3, bytes 0, 1, 2 go to [0][0], [1][0],
            // [0][1]. Bytes are read unsigned (0..255). The matrix must be non-empty with rows of
            // equal length, and rank * degree bytes must follow valueOffset. The return value lets
            // the caller advance its offset.
            val rank = matrix.size
            val degree = matrix[0].size
            var offset = valueOffset
            var row = 0
            while (row < degree) {
                var col = 0
                while (col < rank) {
                    matrix[col][row] = (values[col + row * rank + offset].toInt() and 0xFF).toShort()
                    col++
                }
                row++
            }
            return rank * degree
        }

        /** Fills a cube with consecutive bytes. Returns count of filled elements */
        fun fillShortCube(
            cube: Array<Array<ShortArray>>,
            values: ByteArray,
            valueOffset: Int,
            triL: Boolean
        ): Int {
            // Bytes fill the last two indices row by row, with the first (level) index running
            // fastest. With triL, only cells where row <= col are written, the others keep their
            // value, and fewer bytes are read. For degree = height = 2 and rank 1, 3 bytes fill
            // [0][0][0], [0][0][1], [0][1][1]. The return value is the number of bytes consumed.
            val rank = cube.size
            val degree = cube[0].size
            val height = cube[0][0].size
            var base = 0
            var row = 0
            while (row < degree) {
                var col = 0
                while (col < height) {
                    var lev = 0
                    while (lev < rank) {
                        if (!triL || row <= col) {
                            cube[lev][row][col] = (values[valueOffset + base++].toInt() and 0xff).toShort()
                        }
                        lev++
                    }
                    col++
                }
                row++
            }
            return base
        }

        /**
         * Encodes one group of 1 to 3 input bytes (blockCls) into target[0..3]. The bytes are
         * packed big-endian into 24 bits, which are cut into four 6-bit alphabet indices. For
         * example, 0x4D 0x61 0x6E gives v = 0x4D616E and indices 19, 22, 5, 46. With 1 or 2 bytes,
         * only the first 2 or 3 chars carry data.
         */
        fun encodeBase64Block(
            value: ByteArray,
            blockCls: Int,
            target: CharArray,
            alpha: Base64Alphabet
        ) {
            var v = 0
            when (blockCls) {
                // Infix calls evaluate left to right, so this reads (byte and 0xFF) shl 8. The
                // mask keeps a negative byte from sign-extending into the higher bits.
                3 -> v = (value[2].toInt() and 0xFF) or (value[1].toInt() and 0xFF shl 8)
                2 -> v = v or (value[1].toInt() and 0xFF shl 8)
                1 -> {}
                else -> throw IllegalArgumentException("len = $blockCls")
            }
            v = v or (value[0].toInt() and 0xFF shl 16)
            when (blockCls) {
                3 -> {
                    target[3] = alpha.alphabet[v and 0x3F]
                    target[2] = alpha.alphabet[v shr 6 and 0x3F]
                }
                2 -> target[2] = alpha.alphabet[v shr 6 and 0x3F]
                1 -> {}
                else -> throw IllegalArgumentException("len = $blockCls")
            }
            target[1] = alpha.alphabet[v shr 12 and 0x3F]
            target[0] = alpha.alphabet[v shr 18 and 0x3F]
            // With padding, 1 input byte ends in "==" and 2 bytes end in "=". Without padding,
            // target[2] and target[3] keep whatever they held, so callers must copy only the chars
            // that carry data.
            if (alpha.usePadding) {
                when (blockCls) {
                    1 -> target[2] = PAD
                    2 -> {}
                    else -> return
                }
                target[3] = PAD
            }
        }

        fun decodeBase64(value: String, alpha: Base64Alphabet): ByteArray {
            // Input shorter than 2 chars throws StringIndexOutOfBoundsException here, before any
            // length check runs.
            val b0 = value[value.length - 2]
            val b1 = value[value.length - 1]
            val usePadding = alpha.usePadding
            // Output size before padding: every full 4-char block gives 3 bytes, and an unpadded
            // tail of 2 or 3 chars gives 1 or 2 more. A 1-char tail cannot hold a whole byte, and
            // padded input must be a multiple of 4, so both throw. Example: 6 unpadded chars give
            // 3 + 1 = 4 bytes.
            var sby = value.length / 4 * 3
            val rest = value.length % 4
            if (rest > 0) {
                if (usePadding || rest == 1)
                    throw IllegalArgumentException("illegal length")
                sby += rest - 1
            }
            // Padded input ending in "==" drops 2 bytes from the last block, and a single "="
            // drops 1. For example, 8 chars ending "==" decode to 6 - 2 = 4 bytes.
            if (usePadding && b1 == '=') {
                sby -= if (b0 == '=') 2 else 1
            }
            val target = ByteArray(sby)
            var tpos = 0
            var spos = 0
            while (spos < value.length) {
                // number of significant chars in this block, padding excluded
                var len = kotlin.math.min(spos + 4, value.length) - spos
                var b = 0
                when (len) {
                    2 -> {}
                    3, 4 -> {
                        // In padded mode, a '=' in the 4th position shortens the block to 3 chars,
                        // and then a '=' in the 3rd shortens it to 2. Without padding, '=' goes
                        // through decodeChar like any other char.
                        if (len == 4) {
                            if (!usePadding || value[spos + 3] != '=')
                                b = alpha.decodeChar(value[spos + 3]) and 0x3F
                            else
                                len--
                        }
                        if (usePadding && len == 3 && value[spos + 2] == '=')
                            len--
                        else
                            b = b or (alpha.decodeChar(value[spos + 2]) and 0x3F shl 6)
                    }
                    else -> throw IllegalArgumentException("len = $len")
                }
                b = b or (alpha.decodeChar(value[spos + 1]) and 0x3F shl 12)
                b = b or (alpha.decodeChar(value[spos]) and 0x3F shl 18)
                // Only the bytes the block's significant chars carry are written: 2 chars give 1
                // byte, 3 give 2, and 4 give 3.
                when (len) {
                    4 -> {
                        target[tpos + 2] = (b and 0xFF).toByte()
                        target[tpos + 1] = (b shr 8 and 0xFF).toByte()
                    }
                    3 -> target[tpos + 1] = (b shr 8 and 0xFF).toByte()
                    2 -> {}
                    else -> throw IllegalArgumentException("len != 2,3,4")
                }
                target[tpos] = (b shr 16 and 0xFF).toByte()
                tpos += 3
                spos += 4
            }
            return target
        }

        fun getTagFromRaw(digest: LMOtsParameters): Digest {
            val oid = digest.digestOID
            return createDigest(digest.n,oid)
        }

        /**
         * Creates the digest for the given OID. The secondary digest is always wrapped
         * to the requested output size; the primary one only when its natural size differs.
         */
        fun createDigest(octetSize: Int, oid: ASN1ObjectIdentifier): Digest {
            val base: ExtendedDigest =
                if (oid == NISTObjectIdentifiers.id_sha256) {
                    SHA256Digest()
                } else if (oid == NISTObjectIdentifiers.id_shake256_len) {
                    SHAKEDigest(256)
                } else {
                    throw IllegalArgumentException("unrecognized digest OID: $oid")
                }
            val wrap = NISTObjectIdentifiers.id_shake256_len == oid || base.digestSize != octetSize
            return if (wrap) DigestWrapper(octetSize, base) else base
        }

        fun randomShortCube(rnd: RandomSource, order: Int, height: Int, eta: Int, makeTriL: Boolean): Array<Array<ShortArray>> {
            val lHeight = height
            // Without makeTriL there is one byte per cell, order * height * eta. With it the size
            // is height * (height + 1) / 2 per level, e.g. 3 * 4 / 2 * 2 = 12 bytes for height 3
            // and order 2. The loop order matches fillShortCube and cubeToBytes, so bytes written
            // by cubeToBytes refill the same cells.
            val buf =
                ByteArray(if (makeTriL) lHeight * (lHeight + 1) / 2 * order else order * lHeight * eta)
            rnd.nextBytes(buf)
            val cube = Array(order) { Array(height) { ShortArray(eta) } }
            // one random byte per filled element; in the triangular case only j <= k is filled
            var pos = 0
            var j = 0
            while (j < height) {
                var k = 0
                while (k < eta) {
                    var i = 0
                    while (i < order) {
                        if (!makeTriL || j <= k) {
                            cube[i][j][k] = (buf[pos++].toInt() and 0xFF).toShort()
                        }
                        i++
                    }
                    k++
                }
                j++
            }
            return cube
        }

        fun cloneShortCube(input: Array<Array<ShortArray>>): Array<Array<ShortArray>> {
            // An empty outer array gives an empty copy. Otherwise every input[i] is assumed to
            // have input[0].size rows. The outer arrays are new, and each innermost row goes
            // through ArrayUtils.cloneShortArray.
            val res = Array(input.size) { Array(input[0].size) { ShortArray(0) } }
            for (i in res.indices)
                for (j in res[0].indices)
                    res[i][j] = ArrayUtils.cloneShortArray(input[i][j])
            return res
        }


        /**
         * The matrix of a clip frame: the unit square placed on [frame] (as
         * GeometryUtils.matrixForRect), then turned [rotation] degrees about the frame's centre,
         * so a crop keeps its rotation when its frame is dragged. Rotation 0 places the square only.
         */
        @JvmStatic
        fun matrixFor(frame: RectF, rotation: Int): Matrix {
            val matrix = Matrix()
            matrix.setScale(frame.width(), frame.height())
            matrix.postTranslate(frame.left, frame.top)
            if (rotation % 360 != 0) {
                matrix.postRotate(rotation.toFloat(), frame.centerX(), frame.centerY())
            }
            return matrix
        }

        @JvmStatic
        fun computeFitMatrix(bounds: RectF, existingMatrix: Matrix?): Matrix {
            // Works on a copy, so the caller's matrix is never modified. Null starts from the
            // identity matrix.
            val matrix = existingMatrix?.let { Matrix(it) } ?: Matrix()
            if (bounds.isEmpty) {
                return matrix
            }

            // The initial image may not be centered in the canvas.  Find the bounds in the canvas
            // coordinate space of the current rendered image.
            val imageBounds = RectF(0f, 0f, 1f, 1f)
            // The image is taken to span the unit square in its own coordinates.
            matrix.mapRect(imageBounds)
            if (imageBounds.isEmpty) {
                return matrix
            }

            // Scale factor needed to make the image as large as the bounds.
            if (imageBounds.width() < bounds.width() || imageBounds.height() < bounds.height()) {
                // Takes the larger of the two factors so the image covers the bounds in both
                // directions, with the excess cropped. The scale is applied about the centre of
                // the bounds. Example: a 200x100 image in 300x300 bounds gives dx 1.5 and dy 3, so
                // scaling by 3 yields 600x300. Image sizes below 1 are divided as 1.
                val dx = bounds.width() / kotlin.math.max(1f, imageBounds.width())
                val dy = bounds.height() / kotlin.math.max(1f, imageBounds.height())
                matrix.postScale(
                    kotlin.math.max(
                        dx,
                        dy
                    ), kotlin.math.max(dx, dy), bounds.centerX(), bounds.centerY()
                )
                // Re-compute the bounds as the scale has changed.
                imageBounds.set(0F, 0F, 1F, 1F)
                matrix.mapRect(imageBounds)
            }

            // Once the image covers the bounds, at most one edge per axis can lie inside them. The
            // shift moves that edge onto the matching bounds edge so no gap shows.
            val translateX = when {
                // The right edge of the image is inside the bounds: move it right.
                imageBounds.right < bounds.right -> bounds.right - imageBounds.right
                // The left edge of the image is inside the bounds: move it left.
                imageBounds.left >  bounds.left  -> bounds.left  - imageBounds.left
                // No need to adjust the horizontal position.
                else                             -> 0F
            }

            val translateY = when {
                // The bottom edge of the image is inside the bounds: move it down.
                imageBounds.bottom <  bounds.bottom -> bounds.bottom - imageBounds.bottom
                // The top edge of the image is inside the bounds: move it up.
                imageBounds.top    >  bounds.top    -> bounds.top    - imageBounds.top
                // No need to adjust the vertical position.
                else                                -> 0F
            }
            matrix.postTranslate(translateX, translateY)
            return matrix
        }



        fun cloneShortMatrix(input: Array<ShortArray>): Array<ShortArray> {
            // The outer array is new, and each row goes through ArrayUtils.cloneShortArray.
            val res = Array(input.size) { ShortArray(0) }
            for (i in res.indices)
                res[i] = ArrayUtils.cloneShortArray(input[i])
            return res
        }


        /** Creates a random short matrix */
        fun randomShortMatrix(rnd: RandomSource, rank: Int, degree: Int): Array<ShortArray> {
            val buf = ByteArray(rank * degree)
            rnd.nextBytes(buf)
            val matrix = Array(rank) { ShortArray(degree) }
            var row = 0
            while (row < degree) {
                var col = 0
                while (col < rank) {
                    matrix[col][row] = (buf[col + row * rank].toInt() and 0xFF).toShort()
                    col++
                }
                row++
            }
            return matrix
        }

        fun matrixToBytes(matrix: Array<ShortArray>): ByteArray {
            val rank = matrix.size
            val degree = matrix[0].size
            val buf = ByteArray(rank * degree)

            for (col in 0 until degree)
                for (row in 0 until rank)
                    // Uses the byte order of fillShortMatrix and randomShortMatrix. Only the low 8
                    // bits of each short are kept, so values above 255 do not survive.
                    buf[col * rank + row] = matrix[row][col].toByte()
            return buf
        }

        fun cubeToBytes(cube: Array<Array<ShortArray>>, tril: Boolean): ByteArray {
            val order = cube.size
            val height = cube[0].size
            val eta = cube[0][0].size
            // Uses the same order and triangular rule as randomShortCube and fillShortCube. Only
            // the low 8 bits of each short are kept.
            val buf = ByteArray(if (tril) height * (height + 1) / 2 * order else order * height * eta)
            var pos = 0
            var j = 0
            while (j < height) {
                var k = 0
                while (k < eta) {
                    var i = 0
                    while (i < order) {
                        if (!tril || j <= k) {
                            buf[pos++] = cube[i][j][k].toByte()
                        }
                        i++
                    }
                    k++
                }
                j++
            }
            return buf
        }



        /** Base64 padding character */
        private const val PAD = '='

        /**
         * The user's channel settings are stored under this id. Any other id creates a separate
         * channel with default settings.
         */
        private const val NOTIFICATION_CHANNEL_ID = "new_documents_v2"
    }
}
