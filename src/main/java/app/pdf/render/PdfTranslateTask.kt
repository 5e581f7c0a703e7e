/*
 * Translates the editable text blocks of a PDF and writes the result as a new PDF file. run checks
 * its inputs and opens the document. translateDocument scans the chosen pages for editable blocks,
 * enforces the character limit, settles the source language and sends one translation request
 * through the helper. It then writes each changed block back through the font manager, page by
 * page. Progress goes through onProgress as preflight, optional detecting, translating, applying,
 * saving and verifying, with cancellation checked between stages, and the output is verified as a
 * hidden pending file before being renamed into place.
 */
package app.pdf.render

import android.os.ParcelFileDescriptor
import app.tasks.ProgressListener
import com.briteto.pdf.PdfCore
import com.sysafen.ezteditor.core.common.AiFeatureAnalytics
import com.sysafen.ezteditor.core.common.AiFeatureFileType
import com.sysafen.ezteditor.core.common.AiFeatureName
import com.sysafen.ezteditor.feature.smartactions.AiPageRange
import com.sysafen.ezteditor.feature.smartactions.AiTextLimitExceededException
import com.sysafen.ezteditor.feature.smartactions.AiTextLimitPolicy
import com.sysafen.ezteditor.feature.smartactions.SmartLanguageDetector
import blocks.TextBlock
import model.TextStyle
import ui.view.createFontManager
import java.io.File
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Holds one translation job; pageRange is one-based and inclusive, and when it is null the whole
 * document is used if it fits the character limit.
 */
internal class PdfTranslateTask(
  private val pdfFile: File,
  private val targetLanguageInput: String,
  private val helper: TranslationFileHelper,
  private val pageRange: AiPageRange?,
  private val sourceLanguage: String?,
  private val onProgress: ProgressListener,
  private val documentTitle: String,
) {
  suspend fun run(scope: CoroutineScope): PdfTranslationResult {
    require(pdfFile.isFile && pdfFile.length() > 0L) { "The PDF translation snapshot is unavailable." }
    require(!targetLanguageInput.isBlank()) { "Choose a target language first." }
    // use closes the PdfCore whether the block returns or throws, so returning from inside it
    // still releases the document.
    openPdf(pdfFile).use { core ->
      check(core != null) { "The PDF translation snapshot could not be opened." }
      return translateDocument(core, scope)
    }
  }

  private suspend fun translateDocument(core: PdfCore, scope: CoroutineScope): PdfTranslationResult {
    check(!core.needsPassword()) {
      "Password-protected PDFs cannot be translated yet. Remove the password first."
    }
    // The font manager is closed in the outer finally, so every later failure, including
    // cancellation, still releases it.
    val editor = checkNotNull(createFontManager(core, helper.context)) {
      "This PDF does not support direct text replacement."
    }
    try {
      val pageCount = core.pageCount()
      check(pageCount > 0) { "This PDF contains no pages." }
      pageRange?.let {
        require(it.toPage <= pageCount) { "Page ${it.toPage} is outside this $pageCount-page PDF." }
      }
      // Zero-based page indices to scan.
      val workPages = pageRange?.let { (it.fromPage - 1)..(it.toPage - 1) } ?: (0..<pageCount)
      // Example: a range of pages 3 to 5 becomes indices 2..4, giving a workCount of 3 for
      // PREFLIGHT progress.
      val workCount = workPages.last - workPages.first + 1
      // Sized to the whole document so list positions match page indices; pages outside the
      // scanned range keep an empty string.
      val pageTexts = MutableList(pageCount) { "" }
      val candidates = mutableListOf<PdfTranslationCandidate>()
      val bindingsByIndex = HashMap<Long, TextBlock>()

      workPages.forEachIndexed { index, pageIndex ->
        scope.ensureActive()
        onProgress(PdfTranslationProgress(TranslationPhase.PREFLIGHT, index + 1, workCount))
        pageTexts[pageIndex] = AnnotationUtils.buildTextFromCodePoints(core.textGlyphMeta(pageIndex))
        editor.getPageBlocks(pageIndex).forEach { block ->
          if (block.isEditable()) {
            val source = block.text.orEmpty()
            candidates += PdfTranslationCandidate(
              pageIndex = block.pageIndex,
              blockIndex = block.blockIndex,
              text = source,
              editable = block.hasText(),
            )
            // Page index in the high 32 bits, block index in the low 32 bits.
            bindingsByIndex[
              (block.pageIndex.toLong() shl 32) or
                (block.blockIndex.toLong() and 0xffffffffL)
            ] = block
          }
        }
      }
      // Pages outside the scanned range stay at zero because no candidates were collected for
      // them.
      val pageCharacters = IntArray(pageCount) { page ->
        candidates.filter { it.pageIndex == page }
          .sumOf { AiTextLimitPolicy.characterCount(it.text) }
      }
      // With no explicit range the whole document is used only when all pages together do not
      // exceed 100000 characters. Otherwise the per-page counts are thrown so a range can be chosen.
      val effectiveRange = pageRange ?: pageCount.takeIf {
        // Example: with no range, a 3-page PDF counting 40000, 50000 and 20000 characters sums to
        // 110000, so the exception is thrown instead of translating pages 1 to 3.
        pageCharacters.sum() <= 100000
      }?.let { AiPageRange(1, it) } ?: throw AiTextLimitExceededException(
        pageCharacterCounts = pageCharacters,
        unitName = "page",
      )
      require(effectiveRange.toPage <= pageCount) {
        "Page ${effectiveRange.toPage} is outside this $pageCount-page PDF."
      }
      // effectiveRange is one-based, so page N reads pageCharacters[N - 1].
      val selectedCharacters =
        (effectiveRange.fromPage..effectiveRange.toPage).sumOf { pageCharacters[it - 1] }
      require(selectedCharacters <= 100000) {
        "The selected PDF pages contain $selectedCharacters characters. Select a smaller range " +
          "of at most 100000 characters."
      }
      // Candidates carry zero-based page indices, hence the +1 before testing the one-based range.
      val selected = candidates.filter { effectiveRange.contains(it.pageIndex + 1) }
      val editable = selected.filter { it.editable }
      // Keeps one entry per document page, blanking pages outside the range so positions still
      // line up with page indices.
      val selectedPageText = pageTexts.mapIndexed { index, value ->
        if (effectiveRange.contains(index + 1)) value else ""
      }
      AiTextLimitPolicy.requireWithinLimit(editable.map { it.text })

      // An explicit, non-blank source language is used as given; otherwise DETECTING is reported
      // and the text is sampled, falling back to en when detection returns nothing.
      val source = sourceLanguage?.trim()?.takeIf { !it.isBlank() }
        ?: run {
          onProgress(PdfTranslationProgress(TranslationPhase.DETECTING))
          // Detection sees at most the first 4000 characters of the non-blank editable texts
          // joined by newlines.
          SmartLanguageDetector.detect(
            editable.map { it.text }.filter(String::isNotBlank).joinToString("\n").take(4000),
          )?.tag ?: "en"
        }
      // Only the part before the first hyphen is compared, so en-US and en both become en and are
      // rejected as the same language.
      val normalizedSource = source.substringBefore('-').lowercase(Locale.ROOT)
      val normalizedTarget = targetLanguageInput.substringBefore('-').lowercase(Locale.ROOT)
      require(normalizedSource != normalizedTarget) {
        "Source and target languages must be different."
      }

      // The document id is the SHA-256 hex of the input file, while each run gets a fresh random
      // job id.
      val documentId = helper.sha256Hex(pdfFile)
      val requestBlocks = AnnotationUtils.buildTranslationRequest(
        pageSelectableText = selectedPageText,
        candidates = selected,
        documentId = documentId,
        sourceLanguage = source,
        targetLanguage = targetLanguageInput,
        jobId = UUID.randomUUID().toString(),
      )
      scope.ensureActive()
      onProgress(PdfTranslationProgress(TranslationPhase.TRANSLATING))
      val (response, replacements) =
        AiFeatureAnalytics.trackApiCall(
          feature = AiFeatureName.TRANSLATE,
          fileType = AiFeatureFileType.PDF,
          block = { helper.requestTranslation(requestBlocks) },
        )

      // Sorting by page applies changes in ascending page order, so each page is saved once after
      // all its blocks are replaced.
      val changesByPage = replacements.groupBy { it.binding.pageIndex }.toSortedMap()
      var translatedBlocks = 0
      var appliedBlocks = 0
      changesByPage.forEach { (pageIndex, pageChanges) ->
        scope.ensureActive()
        var pageChanged = false
        pageChanges.forEach { replacement ->
          translatedBlocks += 1
          onProgress(
            PdfTranslationProgress(TranslationPhase.APPLYING, translatedBlocks, replacements.size),
          )
          // Unchanged text is skipped without a lookup, so only changed blocks need a surviving
          // mapping and count toward appliedBlocks.
          if (replacement.text != replacement.binding.sourceText) {
            // Same packing as in the scan: page 2, block 7 gives (2 shl 32) or 7 = 8589934599, and
            // the mask keeps a negative block index from filling the page bits.
            val key = (pageIndex.toLong() shl 32) or
              (replacement.binding.blockIndex.toLong() and 0xffffffffL)
            val block = requireNotNull(bindingsByIndex[key]) {
              "PDF block mapping changed before translation was applied."
            }
            // The replacement keeps the block's own style (font, size, line height, colour and
            // decorations); model.TextStyle carries no baseline of its own to reset.
            val replacementOptions: TextStyle? = block.style
            // A failed replacement aborts the whole job, using the editor's last error when it is
            // not blank.
            check(editor.replaceText(block, replacement.text, replacementOptions)) {
              editor.lastError.ifBlank {
                "Could not replace translated text on page ${pageIndex + 1}."
              }
            }
            pageChanged = true
            appliedBlocks += 1
          }
        }
        // Pages whose replacements all matched their source text are not saved again.
        if (pageChanged) {
          check(editor.savePageContent(pageIndex)) {
            editor.lastError.ifBlank {
              "Could not save translated text on page ${pageIndex + 1}."
            }
          }
        }
      }

      scope.ensureActive()
      onProgress(PdfTranslationProgress(TranslationPhase.SAVING))
      val outputDirectory = File(helper.context.filesDir, "converted/smart-actions")
      check(outputDirectory.isDirectory || outputDirectory.mkdirs()) {
        "Cannot create the translated PDF directory."
      }
      val outputFile = helper.uniqueOutputFile(
        directory = outputDirectory,
        baseName = helper.translatedFileName(documentTitle, targetLanguageInput),
      )
      // Written to a hidden pending file first and renamed only after verification.
      val temporaryOutput = File(outputDirectory, ".${outputFile.name}.${System.nanoTime()}.pending")
      try {
        // The descriptor is closed by use before the size check reads the file length, which must
        // equal the byte count the save reported.
        val bytesWritten = ParcelFileDescriptor.open(
          temporaryOutput,
          ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_TRUNCATE or
            ParcelFileDescriptor.MODE_READ_WRITE,
        ).use { descriptor -> core.saveAutoToFd(descriptor.fd) }
        check(bytesWritten > 0L && temporaryOutput.length() == bytesWritten) {
          "The translated PDF was not written completely."
        }
        scope.ensureActive()
        onProgress(PdfTranslationProgress(TranslationPhase.VERIFYING))
        // Verification expects the full document page count, not the length of the translated
        // range.
        helper.verifyTranslatedPdf(
          file = temporaryOutput,
          expectedPageCount = pageCount,
          replacements = replacements,
        )
        // After a successful rename the pending file no longer exists, so the finally below
        // deletes it only when writing, verification or renaming failed.
        check(temporaryOutput.renameTo(outputFile)) { "Cannot publish the translated PDF." }
      } finally {
        temporaryOutput.takeIf(File::exists)?.delete()
      }
      return PdfTranslationResult(
        outputFile = outputFile,
        sourceLanguage = source,
        targetLanguage = targetLanguageInput,
        pageCount = effectiveRange.toPage - effectiveRange.fromPage + 1,
        segmentCount = replacements.size,
        changedSegmentCount = appliedBlocks,
        server = response.server,
      )
    } finally {
      editor.close()
    }
  }
}
