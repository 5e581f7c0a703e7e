/*
 * Keeps a list of the device's system font families, a recent-fonts list and the set of families
 * already loaded into the native engine. `initialize` runs once in the background: it builds a
 * platform signature, registers non-stock font directories as fallbacks, then takes the family
 * list from a preferences cache matching that signature or scans it natively and writes the cache.
 * The result goes to `state`, and `initializationReady` completes either way. `activate` waits on
 * that signal before loading any family, so callers may call it before discovery ends.
 */
package com.sysafen.ezteditor.core.engine

import android.content.Context
import android.graphics.fonts.SystemFonts
import android.net.Uri
import android.os.Build
import com.sysafen.ezteditor.core.common.FontCatalog
import com.sysafen.ezteditor.core.common.FontEntry
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Discovers the device's system font families, caches them per platform font signature and
 * activates selected families in the native engine on demand.
 */
object SystemFontRepository {
    private const val MAX_RECENT = 8

    private const val PREFS = "vd_system_font_catalog_v3"
    private const val KEY_FINGERPRINT = "fingerprint"
    private const val KEY_DESCRIPTORS = "descriptors"

    private const val RECENT_PREFS = "vd_recent_fonts_v1"
    private const val KEY_RECENT = "recent"

    /**
     * `styleScore` is 2 for bold plus 1 for italic, so regular scores 0 and bold italic scores 3.
     */
    private data class ScannedFace(val entry: FontEntry, val styleScore: Int)
    internal data class PlatformFontInfo(val signature: String, val extraDirectories: List<String>)

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val activationMutex = Mutex()
    /**
     * Lowercased names of families loaded successfully. It is read and written only under
     * `activationMutex`, so each name is loaded at most once.
     */
    private val activated = HashSet<String>()
    private val started = AtomicBoolean(false)
    /**
     * Completed in a `finally` block, so waiters are released whether discovery succeeds, fails or
     * returns early.
     */
    internal val initializationReady = CompletableDeferred<Unit>()
    private val _state = MutableStateFlow(SystemFontState())
    val state: StateFlow<SystemFontState> = _state.asStateFlow()

    /** Starts discovery in the background; later calls do nothing. */
    fun initialize(context: Context) {
        /**
         * Only the first caller wins the compare-and-set and launches discovery. Later or
         * concurrent calls return at once.
         */
        if (!started.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        scope.launch {
            try {
                // Any exception escaping this block sets an empty state rather than leaving
                // `state` unchanged.
                runCatching {
                    val platform = platformFontInfo()
                    // Each directory is guarded on its own, so one rejected directory does not
                    // stop the others.
                    platform.extraDirectories.forEach { directory ->
                        runCatching { VdNative.addFallbackDir(directory) }
                    }
                    // `readCache` returns empty when the stored signature differs. A changed build
                    // or font file therefore forces a rescan.
                    val cached = readCache(appContext, platform.signature)
                    if (cached.isNotEmpty()) {
                        _state.value = SystemFontState(cached, false, cacheHit = true)
                        runCatching { EditorSession.ensureFonts(appContext) }
                        // This leaves the coroutine from inside `try`, so the `finally` below
                        // still completes `initializationReady`.
                        return@launch
                    }
                    runCatching { EditorSession.ensureFonts(appContext) }
                    // If the native scan throws, this falls back to `cached`, which is empty on
                    // this path. An empty result is never written to the cache.
                    val scanned = runCatching(::scanEntries).getOrDefault(cached)
                    if (scanned.isNotEmpty() && scanned != cached) writeCache(appContext, platform.signature, scanned)
                    _state.value = SystemFontState(scanned, false, cacheHit = cached.isNotEmpty())
                }.onFailure { _state.value = SystemFontState(scanning = false) }
            } finally {
                initializationReady.complete(Unit)
            }
        }
    }

    /** Recently used font names, most recent first, at most [MAX_RECENT]. */
    fun recentFontNames(context: Context): List<String> {
        val raw = context.applicationContext
            .getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE)
            .getString(KEY_RECENT, null)
            ?: return emptyList()
        // Entries are stored one per line. Blank lines are skipped and at most `MAX_RECENT` are
        // kept, even if the stored text has more.
        return raw.lineSequence().map(String::trim).filter(String::isNotEmpty).take(MAX_RECENT).toList()
    }

    /** Moves [name] to the front of the recent font list, dropping case-insensitive duplicates. */
    fun rememberRecent(context: Context, name: String) {
        val selected = name.trim()
        if (selected.isEmpty()) return
        // Example: stored [Arial, Roboto, Lato] and name " roboto " gives [roboto, Arial, Lato].
        // The chosen name plus up to seven others keeps the list at eight.
        val updated = buildList {
            add(selected)
            recentFontNames(context)
                .filterNot { it.equals(selected, ignoreCase = true) }
                .take(MAX_RECENT - 1)
                .forEach(::add)
        }
        context.applicationContext
            .getSharedPreferences(RECENT_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_RECENT, updated.joinToString("\n"))
            .apply()
    }

    /**
     * Activates a system font family in the native engine once, after discovery has finished.
     * Non-system entries need no activation.
     */
    suspend fun activate(context: Context, entry: FontEntry): Boolean {
        // Non-system fonts skip initialization and the wait entirely.
        if (!entry.system) return true
        initialize(context)
        initializationReady.await()
        // Lowercasing makes activation tracking case-insensitive.
        val key = entry.name.lowercase()
        // Holding the lock across the native call keeps two coroutines from loading the same
        // family at once. Returning from inside `withLock` still releases it.
        activationMutex.withLock {
            if (key in activated) return true
            val loaded = withContext(Dispatchers.IO) {
                runCatching { VdNative.activateSystemFont(entry.name) }.getOrDefault(false)
            }
            // A false result or an exception is not recorded, so a later call tries the native
            // load again.
            if (loaded) activated += key
            return loaded
        }
    }

    /** Installed Google Fonts plus the discovered system families, merged by the catalog. */
    fun availableFonts(): List<FontEntry> =
        FontCatalog.mergeSystem(GoogleFontRepository.installedFontEntries() + _state.value.fonts)

    private fun scanEntries(): List<FontEntry> {
        val descriptors = VdNative.systemFontDescriptors()
        val dedicated = descriptors.mapNotNull(::decodeNativeDescriptor)
        // If no descriptor decodes, the code falls back to bare family names below. Those entries
        // carry no preview path or TTC index.
        if (dedicated.isNotEmpty()) {
            // One entry per family: the face with the lowest style score (regular) is kept.
            return dedicated
                .groupBy { it.entry.name.lowercase() }
                .values
                .map { families ->
                    families.minBy { candidate -> candidate.styleScore }.entry
                }
                .sortedBy { it.name.lowercase() }
        }

        // These names are lowercased, so later callers see lowercase display names on this path.
        return VdNative.systemFontFamilies().asSequence()
            .map(String::trim)
            .filter(String::isNotEmpty)
            .map(String::lowercase)
            .map(::entryWithoutPreview)
            .sortedBy { it.name.lowercase() }
            .toList()
    }

    /** Parses "name␟path␟ttcIndex␟bold␟italic" as delivered by the native scanner. */
    private fun decodeNativeDescriptor(raw: String): ScannedFace? {
        val parts = raw.split('\u001F')
        if (parts.size < 5) return null
        val name = parts[0].trim()
        val path = parts[1].trim()
        if (name.isEmpty() || path.isEmpty()) return null
        // Example: bold "1" and italic "0" give 2. Any value other than "1" counts as false.
        val style = (if (parts[3] == "1") 2 else 0) + if (parts[4] == "1") 1 else 0
        return ScannedFace(
            entry = FontEntry(
                name = name,
                family = FontCatalog.familyForName(name),
                system = true,
                exactFace = true,
                previewPath = path,
                previewTtcIndex = parts[2].toIntOrNull() ?: 0,
            ),
            styleScore = style,
        )
    }

    private fun entryWithoutPreview(name: String): FontEntry = FontEntry(
        name = name,
        family = FontCatalog.familyForName(name),
        system = true,
        exactFace = true,
    )

    private fun readCache(context: Context, signature: String): List<FontEntry> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing stored signature is null, which never equals `signature`, so a first run
        // always misses the cache.
        if (prefs.getString(KEY_FINGERPRINT, null) != signature) return emptyList()
        val raw = prefs.getString(KEY_DESCRIPTORS, null) ?: return emptyList()
        return raw.lineSequence().mapNotNull { line ->
            val parts = line.split('\t')
            if (parts.size < 3) return@mapNotNull null
            // Fields are URI-decoded here because `writeCache` encodes them. A line with fewer
            // than three tab-separated fields or a blank name is dropped, and a bad TTC index
            // becomes 0.
            val name = Uri.decode(parts[0]).trim()
            if (name.isEmpty()) return@mapNotNull null
            FontEntry(
                name = name,
                family = FontCatalog.familyForName(name),
                system = true,
                exactFace = true,
                previewPath = Uri.decode(parts[1]).ifBlank { null },
                previewTtcIndex = parts[2].toIntOrNull() ?: 0,
            )
        }.toList()
    }

    private fun writeCache(context: Context, signature: String, fonts: List<FontEntry>) {
        // URI-encoding turns tabs and newlines inside names or paths into escapes, so they cannot
        // break the line and field layout. A null `previewPath` is written empty and read back as
        // null.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_FINGERPRINT, signature)
            .putString(KEY_DESCRIPTORS, fonts.joinToString("\n") { font ->
                "${Uri.encode(font.name)}\t${Uri.encode(font.previewPath.orEmpty())}\t${font.previewTtcIndex}"
            })
            .apply()
    }

    /**
     * Builds a signature from the build fingerprint and a hash over the sorted font file
     * descriptions, plus the font directories outside the stock locations.
     */
    private fun platformFontInfo(): PlatformFontInfo {
        // Before Android Q only the build fingerprint is used, so font changes within one build do
        // not invalidate the cache.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return PlatformFontInfo(Build.FINGERPRINT, emptyList())
        // Any exception while reading platform fonts falls back to the fingerprint-only signature
        // with no extra directories.
        return runCatching {
            val available = SystemFonts.getAvailableFonts()
            var accumulator = 1_125_899_906_842_597L
            // Each file becomes path:length:modified-time:ttcIndex. Sorting makes the hash
            // independent of the order fonts are listed. The rolling ×31 hash wraps on Long
            // overflow, and this value is only the count of described files.
            val filesSignature = available
                .mapNotNull { font ->
                    val file = font.file ?: return@mapNotNull null
                    listOf(
                        file.absolutePath,
                        file.length().toString(),
                        file.lastModified().toString(),
                        font.ttcIndex.toString(),
                    ).joinToString(":")
                }
                .sorted()
                .onEach { text -> text.forEach { ch -> accumulator = accumulator * 31L + ch.code } }
                .size
            val stock = setOf("/system/fonts", "/product/fonts", "/system/font")
            // Parent directories of all font files are deduplicated. The stock locations are
            // removed, leaving only the directories passed to `VdNative.addFallbackDir`.
            val extra = available.mapNotNull { font -> font.file?.parentFile?.absolutePath }
                .distinct()
                .filterNot(stock::contains)
            PlatformFontInfo(
                signature = "${Build.FINGERPRINT}:$filesSignature:${accumulator.toString(16)}",
                extraDirectories = extra,
            )
        }.getOrDefault(PlatformFontInfo(Build.FINGERPRINT, emptyList()))
    }
}
