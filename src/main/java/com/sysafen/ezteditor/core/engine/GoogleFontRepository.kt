/*
 * Fetches font families from the Google Play services font provider through FontsContractCompat,
 * stores each family's face files in its own hashed directory under no-backup storage, and
 * activates them through VdNative. initialize loads the persisted install list once on the IO
 * scope. download and downloadWithResult filter the requested names, then run downloadLocked under
 * downloadMutex, so installs and that initial load never overlap. Progress, failures and installed
 * names reach observers through the state flow. installedFontEntries, installedFacePaths and
 * missingFonts read the entries snapshot that publishInstalled replaces after each install.
 */
package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.CancellationSignal
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.provider.FontsContractCompat.FontInfo
import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.common.FontEntry
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * A single process-wide instance, so the scope, mutex, flow and entries are shared by every
 * caller.
 */
object GoogleFontRepository {

    /**
     * Failures are returned as values rather than thrown, so one failing family does not stop the
     * rest of a batch.
     */
    sealed interface DownloadOutcome {
        data class Success(val font: InstalledFont) : DownloadOutcome
        data class Failure(val reason: GoogleFontFailure) : DownloadOutcome
    }

    /**
     * directory holds only the 24-character digest name under the root, while previewPath is an
     * absolute path to a face file.
     */
    data class InstalledFont(
        val family: String,
        val directory: String,
        val previewPath: String,
    )

    /**
     * classifyFailure maps StorageLimitException to STORAGE and FontSecurityException to SECURITY,
     * while FontProviderQueryException falls through to UNKNOWN.
     */
    class StorageLimitException : IOException()
    class FontProviderQueryException : IOException()
    class FontSecurityException : SecurityException()

    private const val PREFS = "vd_google_fonts_v1"
    private const val KEY_INSTALLED = "installed"
    private const val PROVIDER_AUTHORITY = "com.google.android.gms.fonts"
    private const val PROVIDER_PACKAGE = "com.google.android.gms"
    private const val ROOT_DIR = "google_fonts_v1"
    /**
     * 16 MiB (16,777,216 bytes) per face file, and 128 MiB for everything under the root
     * directory, including temporary directories.
     */
    private const val MAX_FACE_BYTES = 16L * 1024L * 1024L
    private const val MAX_CACHE_BYTES = 128L * 1024L * 1024L

    @Volatile private var appContext: Context? = null
    private val started = AtomicBoolean(false)
    /**
     * Completed once the persisted list has been published by the first initialize call.
     */
    private val ready = CompletableDeferred<Unit>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val downloadMutex = Mutex()

    private val _state = MutableStateFlow(GoogleFontState())
    val state: StateFlow<GoogleFontState> = _state.asStateFlow()

    /**
     * Replaced as a whole by publishInstalled and read without locking, so readers always see one
     * complete list.
     */
    @Volatile private var entries: List<FontEntry> = emptyList()

    /**
     * Only the first call starts the load; later calls just store the context again. The load
     * holds downloadMutex so it never runs at the same time as downloadLocked.
     */
    fun initialize(context: Context) {
        val applicationContext = context.applicationContext
        appContext = applicationContext
        if (started.compareAndSet(false, true)) scope.launch {
            downloadMutex.withLock { publishInstalled(readInstalled(applicationContext)) }
            ready.complete(Unit)
        }
    }

    /**
     * Fire-and-forget: if filtering leaves no names, nothing is launched and the state is not
     * touched.
     */
    fun download(context: Context, fontNames: Collection<String>) {
        initialize(context)
        val names = prepareRequest(fontNames)
        if (names.isEmpty()) return
        scope.launch { downloadMutex.withLock { downloadLocked(context, names) } }
    }

    /**
     * onComplete runs on the IO dispatcher. It is called even for an empty request, with the
     * current state and no download.
     */
    fun downloadWithResult(
        context: Context, fontNames: Collection<String>, onComplete: (GoogleFontState) -> Unit
    ) {
        initialize(context)
        val names = prepareRequest(fontNames)
        if (names.isEmpty()) { scope.launch { onComplete(_state.value) }; return }
        scope.launch {
            downloadMutex.withLock { downloadLocked(context, names) }
            onComplete(_state.value)
        }
    }

    // Expects the caller to hold downloadMutex.
    private suspend fun downloadLocked(context: Context, names: List<String>) {
        // A fresh requestId per batch lets observers tell this batch's progress from an earlier
        // one.
        val startRequestId = _state.value.requestId + 1
        // Reread from preferences so the list written back here starts from what is persisted.
        val installed = readInstalled(context).toMutableList()
        val completed = mutableListOf<String>()
        val failed = mutableListOf<String>()
        var finalReason = GoogleFontFailure.NONE
        var installedDuringRequest = false

        // Resets the per-batch fields but keeps installedNames and activationRevision from earlier
        // batches.
        _state.value = _state.value.copy(
            phase = GoogleFontDownloadPhase.DOWNLOADING,
            requested = names, current = names.firstOrNull(),
            completed = 0, installed = emptyList(), failed = emptyList(),
            failure = GoogleFontFailure.NONE, requestId = startRequestId,
        )

        // completed counts finished families. With three names, it reads 1 while the second family
        // is downloading and 2 after it ends.
        names.forEachIndexed { index, family ->
            _state.value = _state.value.copy(current = family, completed = index)
            when (val outcome = try { downloadFamily(context, family) } catch (t: Throwable) {
                DownloadOutcome.Failure(classifyFailure(t))
            }) {
                is DownloadOutcome.Success -> {
                    // Any earlier record of the same family is replaced without regard to case.
                    // The list is persisted and published right away, so earlier successes survive
                    // a later failure in the batch.
                    installed.removeAll { normalize(it.family) == normalize(outcome.font.family) }
                    installed.add(outcome.font)
                    writeInstalled(context, installed)
                    publishInstalled(installed)
                    installedDuringRequest = true
                    completed += family
                }
                is DownloadOutcome.Failure -> {
                    failed += family
                    finalReason = preferFailure(finalReason, outcome.reason)
                }
            }
            _state.value = _state.value.copy(
                completed = index + 1, installed = completed.toList(), failed = failed.toList(),
            )
        }
        // Rises by at most one per batch, and only if some family was installed, so observers
        // reload once per batch.
        val previousActivation = _state.value.activationRevision
        // ERROR is reported if any family failed, even when others in the batch succeeded.
        _state.value = _state.value.copy(
            phase = if (failed.isEmpty()) GoogleFontDownloadPhase.SUCCESS else GoogleFontDownloadPhase.ERROR,
            current = null,
            completed = names.size,
            failure = if (failed.isEmpty()) GoogleFontFailure.NONE else finalReason,
            activationRevision = previousActivation + if (installedDuringRequest) 1 else 0,
        )
    }

    fun installedFontEntries(): List<FontEntry> = entries

    /**
     * Finds the entry by trimmed, case-insensitive name and lists the font files beside its
     * preview file, sorted by name. Returns an empty list for an unknown family or an unreadable
     * directory.
     */
    fun installedFacePaths(family: String): List<String> =
        entries.firstOrNull { it.name.equals(family.trim(), ignoreCase = true) }?.previewPath
            ?.let { File(it).parentFile }?.listFiles()?.asSequence()?.filter(::isFontFile)
            ?.sortedBy { it.name }?.map(File::getAbsolutePath)?.toList().orEmpty()

    /**
     * Builds normalized names that are already usable: exact faces from the catalog, system fonts
     * and installed fonts. It also builds the names of all cloud fonts, and returns what
     * MissingFontDetector marks as downloadable.
     */
    fun missingFonts(documentFonts: Collection<String>): List<String> {
        val availableFallbacks = hashSetOf<String>().apply {
            FontCatalog.FONTS.asSequence().filter { it.exactFace }.forEach { add(normalize(it.name)) }
            SystemFontRepository.state.value.fonts.asSequence().filter { it.exactFace }
                .forEach { add(normalize(it.name)) }
            _state.value.installedNames.forEach { add(normalize(it)) }
        }
        val googleFonts = hashSetOf<String>().apply {
            FontCatalog.CLOUD_FONTS.forEach { add(normalize(it.name)) }
        }
        return MissingFontDetector.analyze(documentFonts, availableFallbacks, googleFonts).downloadable
    }

    private fun downloadFamily(context: Context, familyName: String): DownloadOutcome {
        val root = rootDir(context)
        if (!root.exists() && !root.mkdirs()) return DownloadOutcome.Failure(GoogleFontFailure.STORAGE)
        // A full cache refuses even a family whose files are already on disk.
        if (directoryBytes(root) >= MAX_CACHE_BYTES) return DownloadOutcome.Failure(GoogleFontFailure.STORAGE)
        // SHA-256 gives 64 hex characters, and the first 24 are kept. Because the name is trimmed
        // and lowercased first, "Roboto " and "roboto" share one directory.
        val digest = sha256(familyName).take(24)
        val target = File(root, digest)
        // A directory that already holds a valid face is reused without asking the provider.
        if (target.isDirectory && target.listFiles()?.any(::isFontFile) == true) {
            VdNative.addFallbackDir(root.absolutePath)
            if (!VdNative.activateSystemFont(familyName)) return DownloadOutcome.Failure(GoogleFontFailure.UNKNOWN)
            return DownloadOutcome.Success(InstalledFont(familyName, digest, target.listFiles()!!.first(::isFontFile).absolutePath))
        }
        // Only the regular face is a strict query. A null result means the provider reported every
        // match as not found.
        val regular = query(context, familyName, 400, italic = false, bestEffort = false)
            ?: return DownloadOutcome.Failure(GoogleFontFailure.NOT_ON_GOOGLE_FONTS)
        // Keyed by URI and TTC index, so a best-effort query that returns the regular face again
        // is stored once. Insertion order fixes the index used in the file names.
        val selected = linkedMapOf<Pair<Uri, Int>, FontInfo>()
        selected[Pair(regular.uri, regular.ttcIndex)] = regular
        // Bold, italic and bold italic are optional: any query error for them is ignored.
        listOf(TypefaceRequest(700, false), TypefaceRequest(400, true), TypefaceRequest(700, true))
            .forEach { request ->
                runCatching { query(context, familyName, request.weight, request.italic, bestEffort = true) }
                    .getOrNull()?.let { selected.putIfAbsent(Pair(it.uri, it.ttcIndex), it) }
            }

        // Measured once before copying. For example, with 120 MiB present and 5 MiB faces, the
        // second face brings the total to 130 MiB and aborts.
        val existingBytes = directoryBytes(root)
        // Faces are written to a dot-prefixed temporary directory and renamed into place only
        // after all of them succeed, so the target never holds a partial set.
        val temporary = File(root, ".tmp-$digest-${System.nanoTime()}")
        if (!temporary.mkdirs()) return DownloadOutcome.Failure(GoogleFontFailure.STORAGE)
        try {
            var totalBytes = 0L
            selected.values.forEachIndexed { index, info ->
                val style = if (info.isItalic) "italic" else "normal"
                // For example, index 1, weight 700 and not italic gives "01-700-normal.ttf".
                val file = File(temporary, "%02d-%d-%s.ttf".format(Locale.ROOT, index, info.weight, style))
                totalBytes += copyProviderFont(context, info.uri, file)
                if (existingBytes + totalBytes > MAX_CACHE_BYTES) throw StorageLimitException()
            }
            if (temporary.listFiles()?.any(::isFontFile) != true || !temporary.renameTo(target)) {
                throw IOException("Could not commit font cache")
            }
        } catch (error: Throwable) {
            // Any error, including an exceeded limit, removes the temporary directory before it is
            // classified.
            temporary.deleteRecursively()
            return DownloadOutcome.Failure(classifyFailure(error))
        }

        VdNative.addFallbackDir(root.absolutePath)
        // If activation fails, the committed directory is deleted so the next attempt downloads
        // again instead of reusing the cached path.
        if (!VdNative.activateSystemFont(familyName)) {
            target.deleteRecursively()
            VdNative.addFallbackDir(root.absolutePath)
            return DownloadOutcome.Failure(GoogleFontFailure.UNKNOWN)
        }
        // The lowest file name is normally the regular face, which was inserted first with prefix
        // "00".
        val face = target.listFiles()!!.filter(::isFontFile).minBy { it.name }
        return DownloadOutcome.Success(InstalledFont(familyName, digest, face.absolutePath))
    }

    private fun query(
        context: Context, familyName: String, weight: Int, italic: Boolean, bestEffort: Boolean,
    ): FontInfo? {
        // isSafeFamilyName rejects '&' and '=', so a family name cannot add parameters to this
        // query string.
        val request = FontRequest(
            PROVIDER_AUTHORITY,
            PROVIDER_PACKAGE,
            "name=$familyName&weight=$weight&italic=${if (italic) 1 else 0}&besteffort=${if (bestEffort) "true" else "false"}",
            R.array.com_google_android_gms_fonts_certs,
        )
        val result = FontsContractCompat.fetchFonts(
            context, CancellationSignal(), request
        )
        when (result.statusCode) {
            FontsContractCompat.FontFamilyResult.STATUS_OK -> Unit
            FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES ->
                throw FontSecurityException()
            else -> throw FontProviderQueryException()
        }
        val matches = result.fonts
        // Closest weight wins; a style mismatch outweighs any weight difference.
        return matches.asSequence()
            .filter { it.resultCode == FontsContractCompat.Columns.RESULT_CODE_OK }
            .minByOrNull { abs(it.weight - weight) + if (it.isItalic == italic) 0 else 1_000 }
            ?: if (matches.isNotEmpty() && matches.all { it.resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_NOT_FOUND }) null
            else throw FontProviderQueryException()
    }

    /**
     * Returns the number of bytes copied. The limit is checked before each write, so a file never
     * grows past 16 MiB.
     */
    private fun copyProviderFont(context: Context, source: Uri, destination: File): Long {
        context.contentResolver.openInputStream(source)?.use { input ->
            destination.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var total = 0L
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    total += read
                    if (total > MAX_FACE_BYTES) throw StorageLimitException()
                    output.write(buffer, 0, read)
                }
                // Flushes to disk before the directory is renamed into place.
                output.fd.sync()
                // Under 12 bytes is rejected, the same minimum that isFontFile enforces.
                if (total < 12L) throw IOException("Invalid font data")
                return total
            }
        }
        throw IOException("Font provider returned no data")
    }

    /**
     * Recursive, so leftover temporary directories count toward the cache limit.
     */
    private fun directoryBytes(directory: File): Long =
        directory.walkTopDown().filter { it.isFile }.sumOf { it.length() }

    /**
     * FontSecurityException is a SecurityException, so both map to SECURITY. Other I/O errors,
     * including provider query errors, map to UNKNOWN.
     */
    private fun classifyFailure(error: Throwable): GoogleFontFailure = when (error) {
        is PackageManager.NameNotFoundException -> GoogleFontFailure.PROVIDER_UNAVAILABLE
        is SecurityException, is FontSecurityException -> GoogleFontFailure.SECURITY
        is StorageLimitException -> GoogleFontFailure.STORAGE
        else -> GoogleFontFailure.UNKNOWN
    }

    /**
     * The first failure is kept unless a later one is PROVIDER_UNAVAILABLE or SECURITY. STORAGE
     * then UNKNOWN stays STORAGE, while STORAGE then SECURITY becomes SECURITY.
     */
    private fun preferFailure(current: GoogleFontFailure, next: GoogleFontFailure): GoogleFontFailure =
        when {
            current == GoogleFontFailure.NONE -> next
            next == GoogleFontFailure.PROVIDER_UNAVAILABLE ||
                next == GoogleFontFailure.SECURITY -> next
            else -> current
        }

    /**
     * Keeps trimmed, safe cloud-catalog names that have no compatible fallback. Names that differ
     * only by case keep their first spelling, and at most 12 names are returned.
     */
    private fun prepareRequest(families: Collection<String>): List<String> =
        families.asSequence()
            .map(String::trim)
            .filter(::isSafeFamilyName)
            .filter(FontCatalog::isCloudFont)
            .filter { FontCatalog.compatibleFallbackFor(it) == null }
            .distinctBy(::normalize)
            .take(12)
            .toList()

    private data class TypefaceRequest(val weight: Int, val italic: Boolean)

    /**
     * Keeps the first record per family, sorts by family name with case mattering, and mirrors the
     * resulting names into state.installedNames.
     */
    private fun publishInstalled(installed: List<InstalledFont>) {
        entries = installed
            .distinctBy { normalize(it.family) }
            .sortedBy(InstalledFont::family)
            .map { font ->
                FontEntry(
                    name = font.family,
                    family = FontCatalog.familyForName(font.family),
                    exactFace = true, previewPath = font.previewPath,
                )
            }
        _state.value = _state.value.copy(
            installedNames = entries.map(FontEntry::name).toSet())
    }

    /**
     * A missing key gives an empty list. Lines whose directory no longer holds a font file are
     * dropped.
     */
    private fun readInstalled(context: Context): List<InstalledFont> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_INSTALLED, null)
            ?.lineSequence()
            ?.mapNotNull { readInstalledLine(context, it) }
            ?.distinctBy { normalize(it.family) }
            ?.toList()
            ?: emptyList()

    /**
     * Each line is a URL-encoded family, a tab, then the digest. Extra fields are ignored, and the
     * digest must be exactly 24 lowercase hex characters.
     */
    private fun readInstalledLine(context: Context, line: String): InstalledFont? {
        val parts = line.split('\t')
        if (parts.size < 2) return null
        val family = Uri.decode(parts[0]).trim()
        val digest = parts[1]
        if (!isSafeFamilyName(family) ||
            !Regex("[a-f0-9]{24}").matches(digest)) return null
        val root = File(rootDir(context), digest)
        val preview = root.listFiles()?.filter(::isFontFile)?.minByOrNull(File::getName) ?: return null
        return InstalledFont(family, digest, preview.absolutePath)
    }

    /**
     * apply() saves asynchronously. Duplicates are removed so a family is persisted once.
     */
    private fun writeInstalled(context: Context, installed: List<InstalledFont>) {
        val lines = installed
            .distinctBy { normalize(it.family) }
            .joinToString("\n") { it.toInstalledLine() }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_INSTALLED, lines).apply()
    }

    /**
     * Uri.encode escapes tabs and newlines in the family name, so they cannot break the line
     * format.
     */
    private fun InstalledFont.toInstalledLine(): String =
        "${Uri.encode(family)}\t$directory"

    private fun normalize(family: String): String = family.trim().lowercase(Locale.ROOT)

    private fun rootDir(context: Context): File = File(context.noBackupFilesDir, ROOT_DIR)

    /**
     * Requires a regular file of at least 12 bytes with a TrueType or OpenType extension, with
     * case ignored.
     */
    private fun isFontFile(file: File): Boolean =
        file.isFile && file.length() >= 12L &&
            setOf("ttf", "otf", "ttc", "otc").contains(
                file.extension.lowercase(Locale.ROOT))

    private fun isSafeFamilyName(family: String): Boolean =
        family.trim().let { trimmed ->
            trimmed.length in 1..100 && trimmed.none { it.isISOControl() || it == '&' || it == '=' }
        }

    /**
     * Hashes the UTF-8 bytes of the trimmed, lowercased name and renders them as lowercase hex,
     * two characters per byte.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.trim().lowercase(Locale.ROOT).toByteArray())
            .joinToString("") { "%02x".format(Locale.ROOT, it) }
}
