/*
 * Keeps the app's document rows in step with storage and preferences, and gathers Android helpers
 * for sharing, feedback mail, the store page, storage permission, the keyboard and file sizes.
 * Favourites (a JSON string array) and recent files (a JSON array of PdfList) are read from the
 * "pdf_reader" preferences, and a set of extra paths lives in the "document_filesystem_index"
 * preferences. updateRecentFiles merges scanned files into the shared DocumentIndex.allDocuments
 * list and then calls refreshFileStates to stamp each row's favourite flag and last-opened time.
 * The favourite queries read that list afterwards. Instances, chosen by kind, also act as a
 * component factory, a Glide GIF encoder, a crypto-object factory, a stack-trace trimmer, an
 * insets listener and several no-op sinks.
 */
package app.files2

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import app.model.PdfList
import bridge.PlatformBridge
import com.bumptech.glide.util.ByteBufferUtil
import bytehash.ByteProcessor
import callbacks.ItemSink
import com.synedor.documentreader.wordoffice.R
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.gms.internal.mlkit_translate.zzvl
import components.ComponentContainer
import components.ComponentFactory
import connector.ComponentType
import connector.TypedComponent
import containers.RestrictedContainer
import androidx.core.content.ContextCompat
import cryptohelper.CryptoFactory
import docs.scan.DocumentIndex
import docs.scan.DocumentFileTypes
import docs.scan.StorageScanner
import eventlog.AnalyticsEventLogger
import functions.Transform
import com.bumptech.glide.load.resource.gif.GifDrawable
import holders.ValueHolder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.ResourceEncoder
import com.google.android.material.internal.ViewUtils.OnApplyWindowInsetsListener
import json.GsonHolder
import network.HttpFetchResult
import com.google.android.material.internal.ViewUtils.RelativePadding
import androidx.core.app.ActivityCompat
import platform.PlatformInfo
import platform.PlatformSink
import services.ServiceComponent
import services.ServiceStore
import source.ComponentSource
import stacktrace.StackTraceTrimmingStrategy
import suppliers.ListSupplier
import ads2.ActivityTracker
import translate.TranslateInitTask
import translate.TranslateRequirement
import app.ui.TranslateSettings
import translate.TranslatorFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.text.DecimalFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.NoSuchPaddingException

// kind selects which component create() builds.
class AppUtils(@JvmField val kind: Int) : ComponentFactory, AnalyticsEventLogger, ItemSink,
    OnApplyWindowInsetsListener, ResourceEncoder<Any>, CryptoFactory, StackTraceTrimmingStrategy,
    Transform, ListSupplier, ByteProcessor {
    companion object {
        @JvmField
        var sharedInstance: AppUtils? = null

        @JvmStatic
        fun sendFeedbackEmail(activity: Activity) {
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps; the
            // recipient, subject and body travel as extras.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = "mailto:".toUri()
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@app.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))

            // The leading blank lines leave room above the marker for the user's own text, and the
            // package, build, device and SDK details go below it.
            val emailBody = StringBuilder()
                .append("\n\n\n\n--- Tell Us Your Thoughts above this line ---\n\n")
                .append("Package: ").append(activity.packageName).append("\n")
                .append("Version: ").append("1.7.8").append("\n")
                .append("Version Code: ").append("1016").append("\n")
                .append("Device: ").append(Build.BRAND).append(" ").append(Build.MODEL).append("\n")
                .append("SDK: ").append(Build.VERSION.SDK_INT).append("\n")

            intent.putExtra(Intent.EXTRA_TEXT, emailBody.toString())
            // The flag is raised before the launch and lowered again when no mail app exists, so
            // it stays set only when an activity actually started.
            ActivityTracker.skipNextStart = true
            try {
                activity.startActivity(intent)
            } catch (error: ActivityNotFoundException) {
                ActivityTracker.skipNextStart = false
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }
        @JvmStatic
        fun openStorePage(activity: Activity) {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData("market://details?id=com.synedor.documentreader.wordoffice".toUri())
            // When no app resolves the market URI, nothing is launched and the flag is left alone.
            if (intent.resolveActivity(activity.packageManager) != null) {
                ActivityTracker.skipNextStart = true
                activity.startActivity(intent)
            }
        }
        @JvmStatic
        fun toAbsolutePath(path: String): String {
            // A blank path maps to "" rather than to File("").absolutePath, which would be the
            // working directory, so blank entries never match a real path. Other paths only become
            // absolute; ".." segments and symlinks are not resolved.
            if (path.isBlank()) return ""
            return File(path).absolutePath
        }
        @JvmStatic
        fun checkStoragePermission(activity: FragmentActivity?): Boolean {
            // From Android 11 only all-files access counts, and this branch never asks for it; the
            // caller must send the user to settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager()
            }
            val readGranted = ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val writeGranted = ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            // Below Android 11, both permissions are requested only when both are denied, so
            // either grant alone makes this return true. The activity must be non-null here, or
            // the !! throws.
            if (readGranted != PackageManager.PERMISSION_GRANTED && writeGranted != PackageManager.PERMISSION_GRANTED) {
                val list = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                ActivityCompat.requestPermissions(activity, list, 1)
                return false
            }
            return true
        }
        @JvmStatic
        fun loadFavorites(context: Context): LinkedHashSet<String> {
            // A missing key yields "", which Gson parses to null. Malformed JSON throws inside
            // runCatching. Both cases end as an empty array.
            val favorites = runCatching {
                GsonHolder.getGson().fromJson(
                    context.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE).getString(
                        "pref_favorite",
                        ""
                    )!!, Array<String>::class.java
                )
            }.getOrNull() ?: emptyArray()
            // The LinkedHashSet keeps the stored order and merges entries that become equal once
            // made absolute. it.isBlank() here is Kotlin's String.isBlank, not the companion
            // isBlank, so a literal "null" entry is kept.
            return favorites.filter { !it.isBlank() }
                .mapTo(LinkedHashSet()) { toAbsolutePath(it) }
        }

        @JvmStatic
        fun loadRecentFiles(context: Context): List<PdfList> {
            // Any parse failure gives an empty list, so callers never see an exception from a
            // corrupt preference.
            val recent = runCatching {
                GsonHolder.getGson().fromJson(
                    context.getSharedPreferences("pdf_reader", Context.MODE_PRIVATE).getString(
                        "pref_recent",
                        ""
                    )!!, Array<PdfList>::class.java
                )?.toList() ?: emptyList()
            }.getOrDefault(emptyList())
            return recent
        }

        @JvmStatic
        fun refreshFileStates(context: Context, files: Collection<PdfList>) {
            val favoriteFiles = loadFavorites(context)
            // Recent entries with a blank path or a timestamp below the cutoff are dropped. When
            // one path appears more than once, the latest time wins: 1,700,000,000,000 and
            // 1,710,000,000,000 for the same file give 1,710,000,000,000.
            val recentTimes = loadRecentFiles(context).mapNotNull { item ->
                val absolutePath = item.absPath?.takeIf { !it.isBlank() }
                    ?: return@mapNotNull null
                // A null time becomes 0 and is then dropped by the cutoff below.
                val timestamp = item.pdfTime ?: 0L
                // Timestamps before 2000-01-01 are ignored.
                if (timestamp < 946684800000L) return@mapNotNull null
                toAbsolutePath(absolutePath) to timestamp
            }.groupBy({ it.first }, { it.second }).mapValues { it.value.maxOrNull() ?: 0L
            }
            // Rows are changed in place. A row missing from the recent list gets pdfTime 0, so a
            // time left over from an earlier refresh is cleared.
            files.forEach { file ->
                val absolutePath = toAbsolutePath(file.absPath.orEmpty())
                file.isFav = absolutePath in favoriteFiles
                file.pdfTime = recentTimes[absolutePath] ?: 0L
            }
        }

        /**
         * Builds a row straight from disk: name, modified date, formatted and raw size, extension
         * and absolute path. refreshFileStates fills favourite and recent state later.
         */
        @JvmStatic
        fun createFileItem(file: File): PdfList = PdfList(
            file.name,
            Date(file.lastModified()),
            0L,
            formatFileSize(file.length()),
            file.length(),
            DocumentFileTypes.getExtension(file.name),
            file.absolutePath,
            false,
        )

        @JvmStatic
        fun collectUnindexedFiles(excludedKeys: Set<String>): ArrayList<File> {
            // Keeps only stored paths that are still files with a known extension and whose
            // normalised path is not in excludedKeys. The pruned set is written back, so vanished
            // or excluded entries leave the preferences.
            return ArrayList(
                App.instance.getSharedPreferences("document_filesystem_index", Context.MODE_PRIVATE)
                    .getStringSet("unindexed_paths", emptySet())
                    ?.toSet<String>()?.map(::File).orEmpty()
                    .filter { file ->
                        file.isFile && DocumentFileTypes.isKnownExtension(file.name) && StorageScanner.normalizedPath(file) !in excludedKeys
                    }
                    .also { files ->
                        val paths = files.mapTo(LinkedHashSet()) { it.absolutePath }
                        // Set equality compares contents, so the preference is rewritten only when
                        // pruning actually removed something.
                        if (paths != App.instance.getSharedPreferences("document_filesystem_index", Context.MODE_PRIVATE).getStringSet("unindexed_paths", emptySet())) {
                            App.instance.getSharedPreferences("document_filesystem_index", Context.MODE_PRIVATE).edit().putStringSet("unindexed_paths", paths).apply()
                        }
                    }
            )
        }

        @JvmStatic
        fun saveUnindexedPaths(files: ArrayList<File>) {
            // Replaces the whole stored set; files sharing an absolute path collapse to one entry.
            files.mapTo(LinkedHashSet()) { it.absolutePath }
                .let {
                    App.instance.getSharedPreferences("document_filesystem_index", Context.MODE_PRIVATE).edit()
                        .putStringSet("unindexed_paths", it).apply() }
        }

        @JvmStatic
        fun updateRecentFiles(files: List<File>): Boolean {
            // The old key set includes rows whose files have since vanished, so a deletion alone
            // makes the comparison below report a change.
            val oldPaths = DocumentIndex.allDocuments.mapNotNull { it.absPath?.let(::File)?.let(StorageScanner::normalizedPath) }
                .toSet()
            // Existing rows go in first and putIfAbsent never replaces them, so a known file keeps
            // its row object; new files only add rows for unseen normalised paths.
            val filesByPath = LinkedHashMap<String, PdfList>()
            DocumentIndex.allDocuments.forEach { item ->
                item.absPath?.let(::File)?.takeIf { it.isFile && DocumentFileTypes.isKnownExtension(it.name) }
                    ?.let { file ->
                        filesByPath.putIfAbsent(StorageScanner.normalizedPath(file), item)
                    }
            }
            files.forEach { file ->
                filesByPath.putIfAbsent(StorageScanner.normalizedPath(file), createFileItem(file))
            }
            // Example: old rows A and B, B deleted, scan returns A and C. The keys become {A, C},
            // which differ from {A, B}, so this returns true. The same files again return false.
            val listChanged = oldPaths != filesByPath.keys
            refreshFileStates(App.instance, filesByPath.values)
            // clear() plus addAll() refills the same list object, so anyone holding
            // DocumentIndex.allDocuments sees the new rows.
            DocumentIndex.allDocuments.clear()
            DocumentIndex.allDocuments.addAll(filesByPath.values)
            return listChanged
        }

        @JvmStatic
        fun removeByPath(path: String?, list: ArrayList<PdfList>): Int {
            // Matches the raw absPath exactly, with no normalisation. The return is the index
            // removed, or -1 when the list is untouched.
            val index = list.indexOfFirst { it.absPath == path }
            if (index != -1) list.removeAt(index)
            return index
        }

        /**
         * Index of the first row of [list] whose path is [path], or -1 when none matches. A rename
         * looks the row up by its old path with this before giving it the new name and path, so
         * unlike [removeByPath] the row stays in the list.
         */
        @JvmStatic
        fun renameListData(path: String?, list: ArrayList<PdfList>): Int =
            list.indexOfFirst { it.absPath == path }

        @JvmStatic
        fun shareFile(activity: FragmentActivity, path: String?) {
            try {
                // A null path or a missing file returns quietly, with no toast.
                val file = path?.let(::File)?.takeIf(File::isFile) ?: return
                val uri = FileProvider.getUriForFile(
                    activity,
                    "com.synedor.documentreader.wordoffice.provider",
                    file,
                )
                // The URI goes in both EXTRA_STREAM and clipData, so
                // FLAG_GRANT_READ_URI_PERMISSION gives the receiving app read access to it.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = DocumentFileTypes.getMimeType(file.name)
                    putExtra(Intent.EXTRA_STREAM, uri)
                    clipData = ClipData.newUri(activity.contentResolver, file.name, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                ActivityTracker.skipNextStart = true
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)))
            } catch (error: Exception) {
                error.printStackTrace()
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun formatFileSize(size: Long): String {
            // Uses 1024-based units. A unit is chosen only when the value is strictly above 1, and
            // DecimalFormat("0") rounds half-even. Examples: 1024 bytes gives "1024 Bytes", 1536
            // gives "2 KB", and 2,621,440 (2.5 MB) gives "2 MB".
            val bytes = size.toDouble()
            val kb = bytes / 1024
            val mb = kb / 1024
            val gb = mb / 1024
            val tb = gb / 1024
            val formatter = DecimalFormat("0")
            return when {
                tb > 1 -> "${formatter.format(tb)} TB"
                gb > 1 -> "${formatter.format(gb)} GB"
                mb > 1 -> "${formatter.format(mb)} MB"
                kb > 1 -> "${formatter.format(kb)} KB"
                else -> "${formatter.format(bytes)} Bytes"
            }
        }

        @JvmStatic
        fun scanMediaFiles(files: List<File>) {
            // Sends at most 100 paths per scanFile call, with a parallel array of MIME types, and
            // no completion callback.
            files.chunked(100).forEach { paths ->
                MediaScannerConnection.scanFile(
                    App.instance,
                    paths.map { it.absolutePath }.toTypedArray(),
                    paths.map { DocumentFileTypes.getMimeType(it.name) }.toTypedArray(),
                    null,
                )
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun openHttpConnection(url: String): HttpFetchResult {
            // connect() runs here, so an unreachable host throws IOException from this call rather
            // than on the first read.
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connect()
            }
            return HttpFetchResult(connection)
        }

        /**
         * Marks the file index for a full reconcile: the next file sync scans storage again even
         * when the last scan is under five minutes old (FileResultCoroutine reads this flag).
         */
        @JvmStatic
        fun requestIndexReconcile(context: Context) {
            context.getSharedPreferences("document_filesystem_index", Context.MODE_PRIVATE)
                .edit().putBoolean("reconcile_pending", true).apply()
        }

        @JvmStatic
        fun hasStoragePermission(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return Environment.isExternalStorageManager()
            // Same rule as checkStoragePermission, but it only checks and never asks; either
            // legacy permission is enough below Android 11.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        @JvmStatic
        fun hideKeyboard(view: View) {
            val inputMethodManager = view.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // The literal text "null" also counts as blank.
        @JvmStatic
        fun isBlank(str: String?): Boolean {
            // The trim treats every character up to a space, control characters included, as
            // whitespace, so "  null\t" counts as blank.
            if (str == null) return true
            val trimmed = str.trim { it <= ' ' }
            return trimmed == "null" || trimmed == "" || trimmed.isEmpty()
        }
    }

    /**
     * The favourite documents for the favourites tab, in the order they were starred: each path
     * saved under "pref_favorite" that is still a file, as its row of the shared document list
     * when the scan has it (so the row and the list share one item), else as a new row. Every
     * row comes back with isFav set.
     */
    fun getFavoriteFiles(context: Context): ArrayList<PdfList> {
        // If two rows resolve to the same absolute path, the later one wins the map slot.
        // Favourites whose file is gone are skipped here but stay stored in preferences.
        val known = DocumentIndex.allDocuments.associateBy { toAbsolutePath(it.absPath.orEmpty()) }
        return loadFavorites(context).map(::File).filter { it.isFile }.mapTo(ArrayList()) { file ->
            (known[file.absolutePath] ?: createFileItem(file)).also { it.isFav = true }
        }
    }

    /**
     * Known types map to one sample name; any other value, null included, lists every sample
     * asset. Files are looked up by bare name under filesDir/sample, and only non-empty files are
     * returned.
     */
    fun futureCallback(type: String?): ArrayList<File> {
        copySampleFiles()
        return when (type) {
            "WORD" -> listOf("sample.docx")
            "PDF" -> listOf("sample.pdf")
            "TXT" -> listOf("sample.txt")
            "EXCEL" -> listOf("sample.xls")
            "PPT" -> listOf("sample.ppt")
            "EBOOK" -> listOf("sample.epub")
            else -> DocumentIndex.sampleAssets.map { File(it).name }
        }.let { names ->
            File(App.instance.filesDir, "sample").let { dir ->
                names.map { File(dir, it) }.filterTo(ArrayList()) { it.isFile && it.length() > 0L }
            }
        }
    }

    // Copies the bundled sample documents from assets into internal storage through a temporary file.
    @Synchronized fun copySampleFiles() {
        val app = App.instance
        // The fast path needs both the cached flag and every file present and non-empty, so a
        // deleted sample is still restored.
        if (DocumentIndex.samplesReady &&
            DocumentIndex.sampleAssets.all { fileName ->
                val file = File(app.filesDir, fileName)
                file.isFile && file.length() > 0L
            }) return

        DocumentIndex.sampleAssets.forEach { fileName ->
            val target = File(app.filesDir, fileName)
            // A zero-length file counts as missing and is copied again.
            if (target.isFile && target.length() > 0L) return@forEach

            target.parentFile?.mkdirs()
            // The temporary file sits in the target's own folder, so renameTo stays on one
            // filesystem and a half-written copy never carries the real name.
            val temporary = File(target.parentFile, ".${target.name}.tmp")
            var failure: Throwable? = null
            try {
                app.assets.open(fileName).use { input ->
                    FileOutputStream(temporary).use { output ->
                    input.copyTo(output) }
                }
                // If an old target cannot be deleted, check() throws. The catch below records it
                // and removes the temporary file.
                check(!target.exists() || target.delete()) { "Cannot replace fallback sample ${target.name}" }
                if (!temporary.renameTo(target)) {
                    // The fallback when rename fails: copy over the target, then drop the
                    // temporary file.
                    temporary.copyTo(target, overwrite = true)
                    temporary.delete()
                }
            } catch (error: Throwable) {
                // A failure on one asset does not stop the loop; later assets are still attempted.
                failure = error
            }
            failure?.let { temporary.delete() }
        }
        // The flag becomes true only when every asset ended as a non-empty file; otherwise the
        // next call tries again.
        DocumentIndex.samplesReady = DocumentIndex.sampleAssets.all { fileName ->
            val file = File(app.filesDir, fileName)
            file.isFile && file.length() > 0L
        }
    }

    override fun reset() {}

    override fun put(index: Int, item: Any?) {}

    /**
     * The reset and put hooks above ignore their input, and each newList call returns a new empty
     * ArrayList.
     */
    override fun newList(): Any {
        return ArrayList<Any>()
    }

    override fun create(container: ComponentContainer): Any {
        // Every branch casts the container to RestrictedContainer, which throws ClassCastException
        // for any other container. Kinds other than 1, 2, 12 and 21, including 0, build a
        // TypedComponent from the ComponentSource provider.
        return when (kind) {
            1 -> {
                val restricted = container as RestrictedContainer
                restricted.get(TranslateRequirement::class.java)
                val initTask = restricted.get(TranslateInitTask::class.java)
                zzvl.zzb("translate")
                val factory = TranslatorFactory(0.toByte(), 0)
                initTask.completionSource.task
                factory
            }
            2 -> TranslateSettings()
            12 -> {
                val restricted = container as RestrictedContainer
                val store = restricted.get(ServiceStore::class.java)
                val platformInfo = restricted.get(PlatformInfo::class.java)
                ServiceComponent(store, platformInfo)
            }
            21 -> PlatformBridge((container as RestrictedContainer).get(PlatformSink::class.java))
            else -> {
                val type = ComponentType::class.java
                val provider = (container as RestrictedContainer).getProvider(ComponentSource::class.java)
                TypedComponent(type, provider)
            }
        }
    }

    override fun encode(data: Resource<Any>, file: File, options: Options): Boolean {
        // The resource must hold a GifDrawable. Its raw buffer is written as is, which matches the
        // SOURCE strategy returned by getEncodeStrategy.
        val drawable = data.get() as GifDrawable
        return try {
            ByteBufferUtil.toFile(drawable.buffer, file)
            true
        } catch (error: IOException) {
            // The warning is logged only when the tag is loggable at WARN. Either way the method
            // returns false.
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", error)
            }
            false
        }
    }

    /**
     * This and the cipher, key-agreement, signature, key-factory and parameter methods below each
     * return a new JCA object from getInstance. An unknown algorithm name surfaces as the declared
     * exception.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun createMessageDigest(algorithm: String): MessageDigest {
        return MessageDigest.getInstance(algorithm)
    }

    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat,
        initialPadding: RelativePadding
    ): WindowInsetsCompat {
        // Adds the system window insets to the passed padding object and applies it; top padding
        // is left as is.
        initialPadding.bottom += insets.systemWindowInsetBottom
        val isRtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val left = insets.systemWindowInsetLeft
        val right = insets.systemWindowInsetRight
        // Start and end follow layout direction. In RTL with left inset 0 and right inset 24,
        // start grows by 24 and end by 0.
        initialPadding.start += if (isRtl) right else left
        initialPadding.end += if (isRtl) left else right
        view.setPaddingRelative(initialPadding.start, initialPadding.top, initialPadding.end, initialPadding.bottom)
        return insets
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun createCipher(algorithm: String): Cipher {
        return Cipher.getInstance(algorithm)
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun createKeyAgreement(algorithm: String): KeyAgreement {
        return KeyAgreement.getInstance(algorithm)
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun createSignature(algorithm: String): Signature {
        return Signature.getInstance(algorithm)
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun createKeyFactory(algorithm: String): KeyFactory {
        return KeyFactory.getInstance(algorithm)
    }

    // Keeps the first and last 512 frames of traces longer than 1024 frames.
    override fun getTrimmedStackTrace(stacktrace: Array<StackTraceElement>): Array<StackTraceElement> {
        if (stacktrace.size <= 1024) {
            return stacktrace
        }
        // With 2000 frames, slots 0..511 copy frames 0..511 and slots 512..1023 copy frames
        // 1488..1999. All 1024 slots are filled, so the unchecked cast holds no nulls.
        val trimmed = arrayOfNulls<StackTraceElement>(1024)
        System.arraycopy(stacktrace, 0, trimmed, 0, 512)
        System.arraycopy(stacktrace, stacktrace.size - 512, trimmed, 512, 512)
        @Suppress("UNCHECKED_CAST")
        return trimmed as Array<StackTraceElement>
    }

    override fun apply(input: Any): Any? {
        // The input must be a ValueHolder, or the cast throws.
        return (input as ValueHolder).value
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        return EncodeStrategy.SOURCE
    }

    override fun logEvent(params: Bundle?) {
        // The bundle is never sent anywhere; at most one debug line is logged.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    override fun process(offset: Int, value: Int, data: ByteArray): Int {
        // Returns value unchanged and ignores offset and data.
        return value
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun createAlgorithmParameters(algorithm: String): AlgorithmParameters {
        return AlgorithmParameters.getInstance(algorithm)
    }

    @Synchronized fun loadFavoriteFiles(context: Context): ArrayList<PdfList> {
        // Refreshes favourite and recent state on every row of the shared list in place, then
        // copies the favourites in list order. Unlike getFavoriteFiles, a favourite not yet in the
        // index is absent here.
        val files = DocumentIndex.allDocuments
        refreshFileStates(context, files)
        return ArrayList(files.filter { it.isFav })
    }
}
