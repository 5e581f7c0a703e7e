/*
 * Runs ML Kit text recognition on a bitmap and turns the result into OcrBlock and OcrLine values
 * in the caller's coordinates. The mode picks the Latin or Korean recognizer. In AUTO, Latin runs
 * first, and Korean runs only when OcrLanguageHeuristic asks for it, keeping the text the
 * heuristic chooses. Each client is created on first use and cached in a field, and close releases
 * them, after which recognize throws.
 */
package com.sysafen.ezteditor.feature.convert

import android.graphics.Bitmap
import android.graphics.Rect

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions


import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class OcrRecognizer(private val mode: OcrMode) : AutoCloseable {

    private var koreanClient: TextRecognizer? = null
    private var latinClient: TextRecognizer? = null
    /**
     * Set once by close and never cleared, so a closed instance rejects every later recognize
     * call.
     */
    private var closed = false

    suspend fun recognize(bitmap: Bitmap, scale: Float): List<OcrBlock> {
        if (closed) throw IllegalStateException("OCR recognizer is closed")
        val result = when (mode) {
            OcrMode.LATIN -> process(latin(), bitmap)
            OcrMode.KOREAN -> process(korean(), bitmap)
            OcrMode.AUTO -> {
                val latinResult = process(latin(), bitmap)
                // The Korean pass is a second full recognition, so it runs only when the Latin
                // text calls for it.
                if (OcrLanguageHeuristic.shouldTryKorean(latinResult.text)) {
                    // process does not react to cancellation while it waits, so the job is checked
                    // here to skip the Korean pass after a cancel.
                    currentCoroutineContext().ensureActive()
                    val koreanResult = process(korean(), bitmap)
                    if (OcrLanguageHeuristic.choose(latinResult.text, koreanResult.text) == OcrScript.KOREAN) {
                        koreanResult
                    } else {
                        latinResult
                    }
                } else {
                    latinResult
                }
            }
            OcrMode.DISABLED -> throw IllegalStateException("OCR is disabled")
        }
        // Same check after the last pass, so a cancelled caller gets CancellationException instead
        // of blocks.
        currentCoroutineContext().ensureActive()
        return result.toBlocks(scale)
    }

    override fun close() {
        if (closed) return
        closed = true
        latinClient?.close()
        koreanClient?.close()
        latinClient = null
        koreanClient = null
    }

    private fun korean(): TextRecognizer {
        koreanClient?.let { return it }
        return TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build()).also { koreanClient = it }
    }

    private fun latin(): TextRecognizer {
        latinClient?.let { return it }
        return TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).also { latinClient = it }
    }

    private suspend fun process(client: TextRecognizer, bitmap: Bitmap): Text = suspendCoroutine { cont ->
        val image = InputImage.fromBitmap(bitmap, 0)
        // Whichever listener fires resumes the coroutine, and a task failure is rethrown from
        // recognize.
        val task: Task<Text> = client.process(image)
        task.addOnSuccessListener { result -> cont.resume(result) }
            .addOnFailureListener { error -> cont.resumeWithException(error) }
    }

    /**
     * Divides every box by scale to map it back to the caller's coordinates, so with scale 2 a
     * line left edge of 300 becomes 150.0. Blocks or lines with no bounding box, and blank lines,
     * are dropped.
     */
    private fun Text.toBlocks(scale: Float): List<OcrBlock> {
        val out = ArrayList<OcrBlock>(textBlocks.size)
        textBlocks.forEach { block ->
            val box = block.boundingBox ?: return@forEach
            val lines = ArrayList<OcrLine>(block.lines.size)
            block.lines.forEach { line ->
                val lineBox = line.boundingBox ?: return@forEach
                val text = line.text.orEmpty()
                if (text.isBlank()) return@forEach
                lines.add(
                    OcrLine(
                        left = lineBox.left / scale,
                        top = lineBox.top / scale,
                        right = lineBox.right / scale,
                        bottom = lineBox.bottom / scale,
                        text = text,
                    ),
                )
            }
            // A block whose lines were all dropped is left out, so every returned block has at
            // least one line.
            if (lines.isNotEmpty()) {
                out.add(
                    OcrBlock(
                        x0 = box.left / scale,
                        y0 = box.top / scale,
                        x1 = box.right / scale,
                        y1 = box.bottom / scale,
                        lines = lines,
                    ),
                )
            }
        }
        return out
    }
}
