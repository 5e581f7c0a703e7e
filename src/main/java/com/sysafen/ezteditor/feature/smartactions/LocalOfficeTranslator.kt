/*
 * Translates Writer, sheet, slide and HWPX documents on the device with ML Kit. translate first
 * resolves the target tag and the source tag, detecting the source when none is given. It then
 * downloads the model and hands the document to a per-format routine. Each routine collects text
 * chunks, filters out ones not worth translating and translates them through translateUnits. It
 * writes the results back in batches and exports the bytes with an extension. The translator
 * client, the language identifier and every document session are closed in finally blocks, so
 * failures release them too.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.mlkit.common.model.DownloadConditions
import com.google.mlkit.nl.languageid.LanguageIdentification
import com.google.mlkit.nl.languageid.LanguageIdentificationOptions
import com.google.mlkit.nl.translate.TranslateLanguage
import com.google.mlkit.nl.translate.Translation
import com.google.mlkit.nl.translate.Translator
import com.google.mlkit.nl.translate.TranslatorOptions
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import com.sysafen.ezteditor.core.engine.SheetOpBatch
import com.sysafen.ezteditor.core.engine.SheetSession
import com.sysafen.ezteditor.core.engine.SlideOpBatch
import com.sysafen.ezteditor.core.engine.SlidesSession
import com.sysafen.ezteditor.core.engine.WriterSearchChunk
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine

internal class LocalOfficeTranslator(context: Context) {

  private val appContext = context.applicationContext

  /**
   * progress receives a percentage and a message: 16 while detecting, 22 while preparing the
   * model, then 32 to 80 while translating units. The result carries the exported bytes, their
   * extension and both language tags.
   */
  suspend fun translate(
    context: SmartDocumentContext,
    snapshot: SmartDocumentSnapshot,
    bytes: ByteArray,
    config: SmartActionConfig,
    progress: (Int, String) -> Unit,
  ): LocalTranslationResult {
    val targetTag =
      resolveLanguageTag(config.language)
        ?: throw IllegalStateException("Unsupported target language: ${config.language}.")
    // A blank source means auto-detect. A non-blank source that cannot be resolved throws instead
    // of falling back to detection. For example, an empty value leads to detectSourceLanguage,
    // while an unknown name raises the unsupported-source error.
    val explicitSource = config.sourceLanguage.takeIf { !it.isBlank() }
    var sourceTag = explicitSource?.let { resolveLanguageTag(it) } ?:
      if (explicitSource == null) null
      else throw IllegalStateException("Unsupported source language: $explicitSource.")
    if (sourceTag == null) {
      progress(16, "Detecting the document language on device…")
      sourceTag = detectSourceLanguage(context)
    }
    // This also covers a detected source, so a document already in the target language fails with
    // IllegalArgumentException before any model is downloaded.
    require(sourceTag != targetTag) { "The document is already in the selected target language." }
    val options =
      TranslatorOptions.Builder().setSourceLanguage(sourceTag).setTargetLanguage(targetTag).build()
    val client = Translation.getClient(options)
    try {
      progress(22, "Preparing the offline translation model…")
      // The model is fetched before the document is opened, so a missing model fails before any
      // parsing or editing work.
      downloadModel(client)
      val result = when (context.family) {
        SmartDocumentFamily.WRITER ->
          translateWriter(snapshot, bytes, client, sourceTag, targetTag, progress)
        SmartDocumentFamily.SHEET ->
          translateSheet(snapshot, bytes, client, sourceTag, targetTag, progress)
        SmartDocumentFamily.SLIDES ->
          translateSlides(snapshot, bytes, client, sourceTag, targetTag, progress)
        else -> throw IllegalStateException("On-device Office translation is unavailable for ${context.family}.")
      }
      return LocalTranslationResult(result.first, result.second, sourceTag, targetTag)
    } finally { client.close() }
  }

  /**
   * The default DownloadConditions place no network or charging constraint on the download.
   */
  private suspend fun downloadModel(client: Translator) {
    val conditions = DownloadConditions.Builder().build()
    runCatching { client.downloadModelIfNeeded(conditions).await() }
      .exceptionOrNull()
      ?.let { error ->
        if (error is CancellationException) throw error
        throw IllegalStateException("The offline language model is not installed. Connect to Wi-Fi and try again.", error)
      }
  }

  /**
   * The language already stored in the context is trusted first. For example, "vi" at 0.9 returns
   * "vi" without calling ML Kit. A context tag of "und", an unsupported tag or a confidence below
   * 0.20 falls through to ML Kit identification on a text sample.
   */
  private suspend fun detectSourceLanguage(context: SmartDocumentContext): String {
    val standalone = selectDetectedLanguage(
      listOf(LocalLanguageCandidate(context.detectedLanguage, context.languageConfidence.toFloat()))
    )
    standalone
      ?.takeIf { it.translationTag != null && it.confidence >= AUTO_LANGUAGE_CONFIDENCE }
      ?.translationTag
      ?.let { return it }
    // Only trimmed lines containing a letter are kept, and the sample is capped at 10,000
    // characters.
    val sample =
      TranslationTextPolicy.languageSample(context.textSample).lineSequence()
        .map { it.trim() }
        .filter { line -> line.any { it.isLetter() } }
        .joinToString("\n")
        .take(MAX_LANGUAGE_SAMPLE)
    require(sample.count(Character::isLetter) >= MIN_LANGUAGE_LETTERS) {
      "There is not enough natural text to detect the source language. Choose the source language manually."
    }
    val identifier = LanguageIdentification.getClient(
      LanguageIdentificationOptions.Builder().setConfidenceThreshold(CANDIDATE_CONFIDENCE_THRESHOLD).build())
    try {
      val candidates = identifier.identifyPossibleLanguages(sample).await().map {
        LocalLanguageCandidate(it.languageTag, it.confidence) }
      val detected = selectDetectedLanguage(candidates) ?: throw IllegalStateException(
        "The source language could not be detected. Choose the source language manually.")
      val name = languageDisplayName(detected.detectedTag)
      // An unsupported language is reported before low confidence. A supported best match at 0.15
      // fails with "15%".
      val tag =
        detected.translationTag
          ?: throw IllegalStateException(
            "Detected $name (${detected.detectedTag}), but this language is not supported by ML Kit offline translation. If detection is incorrect, choose the source language manually.")
      require(detected.confidence >= AUTO_LANGUAGE_CONFIDENCE) {
        "The source language could not be detected confidently (best match: $name, ${(detected.confidence * 100).toInt()}%). Choose the source language manually."
      }
      return tag
    } finally { identifier.close() }
  }

  private suspend fun translateWriter(
    snapshot: SmartDocumentSnapshot, bytes: ByteArray, client: Translator,
    sourceTag: String, targetTag: String, progress: (Int, String) -> Unit,
  ): Pair<ByteArray, String> {
    // HWPX files bypass EditorSession and are edited directly in their archive XML.
    if (snapshot.extension.equals("hwpx", ignoreCase = true)) return translateHwpx(
      source = bytes, client = client, sourceTag = sourceTag, targetTag = targetTag, progress = progress)
    val session = EditorSession.open(appContext, bytes, snapshot.displayName) ?: throw IllegalStateException(
      EditorSession.lastError().ifBlank { "Cannot open this document." })
    try {
      // The sort puts chunks in position order. Iterating unit indices in reverse below therefore
      // edits later positions first, so the offsets of earlier segments in the same chunk stay
      // valid.
      val chunks = session.searchChunks().sortedWith(
        compareBy<WriterSearchChunk>({ it.base.area }, { it.base.fnId }, { it.base.top }, { it.base.row },
        { it.base.col }, { it.base.inner }, { it.base.off }))
      // Each chunk is split into segments. Only segments passing shouldTranslate become units, and
      // each keeps its chunk's base position.
      val units = chunks.flatMap { chunk ->
        TranslationSegments.split(chunk.text).filter {
          segment -> segment.text.shouldTranslate() }.map {
          segment -> WriterTranslationUnit(chunk.base, segment) } }
      if (units.isEmpty()) throw IllegalStateException("No translatable text was found.")
      val translations = units.map { it.segment.text }.translateUnits(client, sourceTag, targetTag, progress)
      // Replacements run from the last unit to the first.
      for (group in units.indices.reversed().chunked(WRITER_BATCH)) {
        val batch = OpBatch()
        for (index in group) {
          val unit = units[index]
          // The replaced range runs from base.off plus the segment's startByte to base.off plus
          // its endByte.
          batch.replaceText(unit.base.copy(off = unit.base.off + unit.segment.startByte), unit.base.copy(off = unit.base.off + unit.segment.endByte),
            translations[index])
        }
        // A failed batch throws before export, so no partly translated document is returned.
        session.applyRequired(batch)
      }
      return session.exportWriter(snapshot.extension)
    } finally { session.close() }
  }

  private suspend fun translateSheet(
    snapshot: SmartDocumentSnapshot, bytes: ByteArray, client: Translator,
    sourceTag: String, targetTag: String, progress: (Int, String) -> Unit,
  ): Pair<ByteArray, String> {
    val session = SheetSession.open(appContext, bytes, snapshot.displayName) ?: throw IllegalStateException(
      SheetSession.lastError().ifBlank { "Cannot open this workbook." })
    try {
      // Cells whose text starts with "=" after leading whitespace, such as "=SUM(A1:A3)", are left
      // untouched.
      val chunks = session.searchChunks().filter {
        it.text.shouldTranslate() && !it.text.trimStart().startsWith("=") }
      if (chunks.isEmpty()) throw IllegalStateException("No translatable text was found.")
      val translations = chunks.map { it.text }.translateUnits(client, sourceTag, targetTag, progress)
      // Batches start at offsets 0, 200, 400 and so on. The last batch is cut at chunks.size.
      for (offset in chunks.indices step SHEET_BATCH) {
        val batch = SheetOpBatch()
        for (index in offset until minOf(chunks.size, offset + SHEET_BATCH)) {
          val chunk = chunks[index]
          batch.setCellText(chunk.sheet, chunk.row, chunk.col, translations[index])
        }
        val result = session.apply(batch)
        // An empty result or a first value of 0 counts as a failed write.
        if (result.isEmpty() || result[0] == 0) throw IllegalStateException(
          SheetSession.lastError().ifBlank { "Cannot write translated cells." })
      }
      // Workbooks are always exported as xlsx, whatever their source format.
      return session.exportXlsx() to "xlsx"
    } finally { session.close() }
  }

  private suspend fun translateSlides(
    snapshot: SmartDocumentSnapshot, bytes: ByteArray, client: Translator,
    sourceTag: String, targetTag: String, progress: (Int, String) -> Unit,
  ): Pair<ByteArray, String> {
    val session = SlidesSession.open(appContext, bytes, snapshot.displayName) ?: throw IllegalStateException(
      SlidesSession.lastError().ifBlank { "Cannot open this presentation." })
    try {
      val chunks = session.searchChunks().filter { it.text.shouldTranslate() }
      if (chunks.isEmpty()) throw IllegalStateException("No translatable text was found.")
      val translations = chunks.map { it.text }.translateUnits(client, sourceTag, targetTag, progress)
      for (offset in chunks.indices step SLIDE_BATCH) {
        val batch = SlideOpBatch()
        for (index in offset until minOf(chunks.size, offset + SLIDE_BATCH)) {
          val chunk = chunks[index]
          // Notes and shape text are written through different operations. Both use the
          // translation at the same index as the chunk.
          if (chunk.isNotes) batch.setNotes(chunk.slide, translations[index])
          else batch.setShapeText(chunk.slide, chunk.shapeId, translations[index])
        }
        val result = session.apply(batch)
        if (result.isEmpty() || result[0] == 0) throw IllegalStateException(
          SlidesSession.lastError().ifBlank { "Cannot write translated slide text." })
      }
      // Presentations are always exported as pptx.
      return session.exportPptx() to "pptx"
    } finally { session.close() }
  }

  private suspend fun translateHwpx(
    source: ByteArray, client: Translator, sourceTag: String, targetTag: String,
    progress: (Int, String) -> Unit,
  ): Pair<ByteArray, String> {
    val prepared = com.sysafen.ezteditor.feature.smartactions.HwpxTranslationArchive.prepare(source)
    // withIndex keeps each unit's position in prepared.units, because translations are indexed by
    // position in selected instead.
    val selected = prepared.units.withIndex()
      .filter { it.value.text.shouldTranslate() }
    if (selected.isEmpty()) throw IllegalStateException("No translatable text was found.")
    val translations = selected.map { it.value.text }.translateUnits(client, sourceTag, targetTag, progress)
    val replacements = buildMap<Int, String> {
      // For units "A", "Hello" and "World", only indices 1 and 2 are selected, giving replacements
      // {1: translation 0, 2: translation 1}. Unselected units keep their original text.
      selected.forEachIndexed { position, unit -> put(unit.index, translations[position]) }
    }
    return prepared.render(replacements) to "hwpx"
  }

  /**
   * Identical strings are translated only once per call through the cache. Results stay in the
   * same order as the input.
   */
  private suspend fun List<String>.translateUnits(
    client: Translator, sourceTag: String, targetTag: String, progress: (Int, String) -> Unit,
  ): List<String> {
    val cache = HashMap<String, String>()
    return mapIndexed { index, text ->
      coroutineContext.ensureActive()
      val translated = cache.getOrPut(text) {
        client.translatePreservingWhitespace(text, sourceTag, targetTag)
      }
      // Integer division spreads progress from 32 to 80. With four units it reports 44, 56, 68 and
      // 80.
      progress(32 + 48 * (index + 1) / maxOf(1, size),
        "Translating on device ${index + 1}/$size…")
      translated
    }
  }

  private suspend fun Translator.translatePreservingWhitespace(
    text: String,
    sourceTag: String,
    targetTag: String,
  ): String {
    // When TranslationTextPolicy supplies an exact result for this text, it is used without
    // calling the model.
    TranslationTextPolicy.exactLocalTranslation(sourceTag, targetTag, text)?.let { return it }
    return buildString(text.length) {
      for (segment in TranslationTextPolicy.segments(text)) {
        // Protected segments and segments without two characters and a letter are appended
        // verbatim. Only the remaining segments reach the model.
        if (!segment.protected && segment.text.shouldTranslateNaturalText()) {
          append(translateNaturalText(segment.text))
        } else {
          append(segment.text)
        }
      }
    }
  }

  /**
   * Leading and trailing characters that are not letters, digits or marks are kept outside the
   * model call. "  (Hello world!) " sends only "Hello world" and reattaches "  (" and "!) ". Text
   * with no such character is returned unchanged.
   */
  private suspend fun Translator.translateNaturalText(text: String): String {
    val start = text.indexOfFirst { isTranslationCoreCharacter(it) }
    if (start < 0) return text
    val end = text.indexOfLast { isTranslationCoreCharacter(it) }
    val prefix = text.substring(0, start)
    val core = text.substring(start, end + 1)
    val suffix = text.substring(end + 1)
    // Parts are translated one after another and joined without separators, since each part
    // already ends with its own separator.
    val translated = splitForTranslation(core).map { part -> this.translate(part).await() }
    return prefix + translated.joinToString("") + suffix
  }

  /**
   * Combining marks count as core characters, so diacritics at the edges stay with the text sent
   * to the model.
   */
  private fun isTranslationCoreCharacter(character: Char): Boolean =
    character.isLetterOrDigit() ||
      Character.getType(character).let { type ->
        type == Character.NON_SPACING_MARK.toInt() ||
          type == Character.ENCLOSING_MARK.toInt() ||
          type == Character.COMBINING_SPACING_MARK.toInt()
      }

  /**
   * Cuts text into parts of at most 3,500 characters whose concatenation equals the input.
   */
  private fun splitForTranslation(text: String): List<String> {
    if (text.length <= MAX_TRANSLATION_CHARS)
      return listOf(text)
    val parts = ArrayList<String>()
    var start = 0
    while (start < text.length) {
      var end = minOf(text.length, start + MAX_TRANSLATION_CHARS)
      if (end < text.length) {
        // The search runs backwards from the window's last character. A separator at 3,400 ends
        // the part at 3,401. A separator found only at 1,000 lies before the halfway mark, so the
        // cut stays at 3,500.
        val separator = text.lastIndexOfAny(charArrayOf('\n', '.', '!', '?', ';', ' '), end - 1)
        if (separator > start + MAX_TRANSLATION_CHARS / 2) end = separator + 1
      }
      parts += text.substring(start, end); start = end
    }
    return parts
  }

  /**
   * An empty result or a first value of 0 is treated as failure, with the session's last error as
   * the message.
   */
  private suspend fun EditorSession.applyRequired(batch: OpBatch) {
    val result = apply(batch)
    if (result.isEmpty() || result[0] == 0) throw IllegalStateException(
      EditorSession.lastError().ifBlank {
        "Cannot write translated paragraphs." })
  }

  /**
   * HWP and HWPX sources are exported as hwpx and ODT as odt. Each falls back to docx when the
   * native export yields no bytes, and every other extension yields docx.
   */
  private suspend fun EditorSession.exportWriter(sourceExtension: String): Pair<ByteArray, String> = when (sourceExtension.lowercase(java.util.Locale.ROOT)) {
    "hwpx", "hwp" -> exportHwpx().takeIf(ByteArray::isNotEmpty)?.let { it to "hwpx" } ?: (exportDocx() to "docx")
    "odt" -> exportOdt().takeIf(ByteArray::isNotEmpty)?.let { it to "odt" } ?: (exportDocx() to "docx")
    else -> exportDocx() to "docx"
  }

  private fun String.shouldTranslate(): Boolean =
    trim().let { text ->
      text.length >= 2 && text.any(Char::isLetter) && !URL_OR_EMAIL.matches(text) && !TranslationTextPolicy.isTechnicalOnly(text)
    }

  /**
   * This is looser than shouldTranslate, because segments have already been classified before this
   * check is used.
   */
  private fun String.shouldTranslateNaturalText(): Boolean =
    trim().let { text ->
      text.length >= 2 && text.any(Char::isLetter)
    }

  internal companion object {
    private const val MIN_LANGUAGE_LETTERS = 20
    private const val MAX_LANGUAGE_SAMPLE = 10_000
    /**
     * This one bar applies both to the context's stored language and to ML Kit's best candidate.
     */
    private const val AUTO_LANGUAGE_CONFIDENCE = 0.20f
    private const val CANDIDATE_CONFIDENCE_THRESHOLD = 0.01f
    private const val WRITER_BATCH = 100
    private const val SHEET_BATCH = 200
    private const val SLIDE_BATCH = 100
    private const val MAX_TRANSLATION_CHARS = 3_500

    /**
     * Used with matches, this rejects text only when the whole trimmed string is a link or an
     * address.
     */
    private val URL_OR_EMAIL = Regex("(?:https?://|www\\.|\\S+@\\S+\\.)\\S+")

    /**
     * Keys are lowercase with single spaces, matching the normalized form built in
     * resolveLanguageTag.
     */
    private val LANGUAGE_NAMES = mapOf(
      "vietnamese" to "vi", "tiếng việt" to "vi", "english" to "en", "german" to "de",
      "french" to "fr", "spanish" to "es", "portuguese" to "pt", "chinese" to "zh",
      "japanese" to "ja", "korean" to "ko", "thai" to "th", "indonesian" to "id", "russian" to "ru",
    )

    /**
     * Falls back to the raw tag when Locale has no English name for it.
     */
    private fun languageDisplayName(tag: String): String =
      Locale.forLanguageTag(tag).getDisplayLanguage(Locale.ENGLISH).let { name ->
        if (!name.isBlank()) name else tag
      }

    /**
     * Tries, in order, a language tag, the LANGUAGE_NAMES table, and finally the English or native
     * display names of ML Kit's languages. For example, "Tiếng_Việt" normalizes to "tiếng việt"
     * and yields "vi", and "Deutsch" matches the native name of "de". Returns null when nothing
     * matches.
     */
    fun resolveLanguageTag(value: String): String? {
      val input = value.trim()
      if (input.isEmpty()) return null
      supportedLanguageTag(input)?.let { return it }
      val normalized = input.lowercase(java.util.Locale.ROOT).replace(Regex("[\\s_-]+"), " ")
      LANGUAGE_NAMES[normalized]?.let { return it }
      return TranslateLanguage.getAllLanguages().firstOrNull { tag ->
        val locale = Locale.forLanguageTag(tag)
        normalized == locale.getDisplayLanguage(Locale.ENGLISH).lowercase(java.util.Locale.ROOT) ||
          normalized == locale.getDisplayLanguage(locale).lowercase(locale)
      }
    }

    /**
     * "und" means no language. A tag ML Kit does not accept as given is retried with its primary
     * language subtag, for example pt-BR as pt.
     */
    internal fun supportedLanguageTag(value: String): String? {
      val input = value.trim()
      if (input.isEmpty() || input == "und") return null
      TranslateLanguage.fromLanguageTag(input)?.let { return it }
      // The comparison with input avoids retrying the same string when it is already a bare
      // language code.
      val primary = Locale.forLanguageTag(input).language.takeIf { !it.isBlank() && it != input }
      return primary?.let { TranslateLanguage.fromLanguageTag(it) }
    }

    /**
     * Blank and "und" candidates are ignored, and the highest confidence wins, the first one on
     * ties. The result is null when nothing remains, and its translationTag is null for languages
     * ML Kit cannot translate.
     */
    internal fun selectDetectedLanguage(candidates: List<LocalLanguageCandidate>): LocalDetectedLanguage? = candidates.asSequence()
      .filter { !it.tag.isBlank() && it.tag != "und" }
      .maxByOrNull { it.confidence }?.let {
        LocalDetectedLanguage(it.tag, supportedLanguageTag(it.tag), it.confidence)
      }
  }
}

/**
 * Suspends until the Task finishes. The isActive checks stop a second resume after cancellation,
 * and a cancelled Task cancels the waiting coroutine.
 */
internal suspend fun <T> Task<T>.await(): T =
    suspendCancellableCoroutine { continuation ->
        addOnSuccessListener { result ->
            if (continuation.isActive) continuation.resume(result)
        }
        addOnFailureListener { failure ->
            if (continuation.isActive) continuation.resumeWithException(failure)
        }
        addOnCanceledListener {
            continuation.cancel()
        }
    }
