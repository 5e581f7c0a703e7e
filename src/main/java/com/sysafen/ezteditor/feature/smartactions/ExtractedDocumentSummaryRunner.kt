/*
 * Turns a source document's extracted text into a new, editable DOCX summary. run reads the stored
 * text and sends it to the gateway inside an analytics-tracked call. It builds a DOCX from the
 * returned summary in a throwaway editor session, then writes that file under the app's files
 * directory. publish writes through a pending file and a rename, and uses collisionSafeFile so
 * earlier summaries are never overwritten. The returned SmartActionOutput carries the file path,
 * the summary text and the gateway's document id.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import com.sysafen.ezteditor.core.common.AiFeatureAnalytics
import com.sysafen.ezteditor.core.common.AiFeatureFileType
import com.sysafen.ezteditor.core.common.AiFeatureName
import com.sysafen.ezteditor.core.engine.DocPosition
import com.sysafen.ezteditor.core.engine.EditorSession
import com.sysafen.ezteditor.core.engine.OpBatch
import java.io.File
import java.io.FileOutputStream
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

internal class ExtractedDocumentSummaryRunner(
  context: Context,
  private val gateway: AiOfficeSummaryGateway = AiOfficeRepository(context),
) {
  private val appContext = context.applicationContext

  suspend fun run(
    source: DocumentChatSource,
    onUpdate: (AiOfficeSummaryUpdate) -> Unit = {},
  ): SmartActionOutput {
    val text = DocumentChatContentStore.readText(source)
    // Any family other than PDF is reported to analytics as DOCX.
    val fileType =
      if (source.family == SmartDocumentFamily.PDF) AiFeatureFileType.PDF else AiFeatureFileType.DOCX
    val result =
      AiFeatureAnalytics.trackApiCall(AiFeatureName.SUMMARIZE, fileType) {
        gateway.summarize(
          source.localDocumentId,
          text,
          onUpdate,
        )
      }
    val contentBytes = editableSummaryDocx(result.summary)
    val filename = summaryName(source.title)
    val file = publish(filename, contentBytes)
    return SmartActionOutput(
      file.absolutePath,
      file.name,
      DOCX_MIME,
      SmartActionId.SUMMARY,
      SmartCopy("AI Office created a summary and prepared this PDF for chat.", "AI Office đã tạo bản tóm tắt và chuẩn bị PDF cho tính năng trò chuyện.").resolve(),
      listOf(
        SmartCopy(
          "An editable DOCX summary was created; the source PDF was not modified.",
          "Đã tạo bản tóm tắt DOCX có thể chỉnh sửa; PDF nguồn không bị thay đổi.",
        ).resolve(),
      ),
      result.summary,
      result.documentId,
    )
  }

  /**
   * Content is a localized heading, a blank line and the trimmed summary, inserted at a default
   * DocPosition. The heading counts toward MAX_REPORT_CHARS, so a longer summary is cut off at the
   * end. The session is closed in finally, even when a check throws.
   */
  private suspend fun editableSummaryDocx(summary: String): ByteArray {
    val session = EditorSession.createEmpty(appContext)
    try {
      val content = "${SmartCopy("Document summary", "Tóm tắt tài liệu").resolve()}\n\n" +
        summary.trim()
      val boundedContent = content.take(MAX_REPORT_CHARS)
      val batch = OpBatch()
      batch.insertText(DocPosition(), boundedContent)
      val operations = session.apply(batch)
      // A result list that is empty, or whose first entry is zero, is treated as failure and
      // raises IllegalStateException.
      check(operations.isNotEmpty() && operations[0] != 0) {
        "Cannot create the editable summary document."
      }
      return session.exportDocx().also {
        check(it.isNotEmpty()) { "The summary DOCX is empty." }
      }
    } finally {
      session.close()
    }
  }

  private suspend fun publish(filename: String, bytes: ByteArray): File =
    withContext(Dispatchers.IO) {
      // If the coroutine was already cancelled, this stops before anything is written to disk.
      ensureActive()
      val directory = File(appContext.filesDir, "converted/smart-actions").apply { mkdirs() }
      val output = collisionSafeFile(directory, filename)
      // Written to a hidden pending file first, then renamed into place.
      val temporary = File(directory, ".${output.name}.${System.nanoTime()}.pending")
      try {
        FileOutputStream(temporary).use { output ->
          output.write(bytes)
          // The bytes are forced to storage before the length check and the rename.
          output.fd.sync()
        }
        check(temporary.length() == bytes.size.toLong()) {
          "The summary file was not written completely."
        }
        check(temporary.renameTo(output)) { "Cannot publish the summary document." }
        output
      } finally {
        // After a successful rename the pending file no longer exists, so this only removes
        // leftovers from a failed write.
        if (temporary.exists()) {
          temporary.delete()
        }
      }
    }

  /** Returns a file in [directory] named after [filename], adding " (n)" until the name is free. */
  private fun collisionSafeFile(directory: File, filename: String): File {
    // For "a.b.docx" the base is "a.b". A name with no dot keeps its whole name as the base and
    // gets "docx" as its extension.
    val baseName = filename.substringBeforeLast('.')
    val extension = filename.substringAfterLast('.', "docx")
    var candidate = File(directory, "$baseName.$extension")
    // Numbering starts at 2, so the second copy of "Report.docx" becomes "Report (2).docx".
    var index = 2
    while (candidate.exists()) {
      candidate = File(directory, "$baseName ($index).$extension")
      index++
    }
    return candidate
  }

  private fun summaryName(sourceTitle: String): String {
    val baseName = sourceTitle.substringBeforeLast('.')
    // Replaces each of \ / : * ? " < > | with an underscore. For example, "Q1: plan.pdf" gives
    // "Q1_ plan_summary.docx". A blank result falls back to "document".
    val safeName = Pattern.compile("[\\\\/:*?\"<>|]")
    val sourceName = safeName.matcher(baseName).replaceAll("_")
      .takeIf(String::isNotBlank) ?: "document"
    return "${sourceName}_summary.docx"
  }

  private companion object {
    const val DOCX_MIME =
      "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
    const val MAX_REPORT_CHARS = 250_000
  }
}
