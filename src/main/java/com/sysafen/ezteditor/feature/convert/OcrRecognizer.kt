package com.sysafen.ezteditor.feature.convert

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock

import com.google.android.gms.internal.mlkit_vision_common.zzms
import com.google.android.gms.internal.mlkit_vision_common.zzmu
import com.google.android.gms.tasks.Task

import java.util.Collections

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Clients are created on first use for each script and reused by later calls. Close releases them,
 * and recognize throws after that.
 */
internal class OcrRecognizer(private val mode: OcrMode) : AutoCloseable {

    private var koreanClient: eh.g_2? = null
    private var latinClient: eh.g_2? = null
    private var closed = false

    suspend fun recognize(bitmap: Bitmap, scale: Float): List<OcrBlock> {
        if (closed) throw IllegalStateException("OCR recognizer is closed")
        val result = when (mode) {
            OcrMode.LATIN -> process(latin(), bitmap)
            OcrMode.KOREAN -> process(korean(), bitmap)
            OcrMode.AUTO -> {
                // AUTO always runs Latin first and runs a second Korean pass only when the
                // heuristic asks for it.
                val latinResult = process(latin(), bitmap)
                if (OcrLanguageHeuristic.shouldTryKorean(latinResult.text)) {
                    // Checked between passes so a cancelled caller never starts the Korean
                    // recognition.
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

    private fun korean(): eh.g_2 {
        koreanClient?.let { return it }
        return qv.b_2.r(kh.a_2()).also { koreanClient = it }
    }

    private fun latin(): eh.g_2 {
        latinClient?.let { return it }
        return qv.b_2.r(lh.a_2.c).also { latinClient = it }
    }

    /**
     * suspendCoroutine ignores cancellation while the task runs, so cancellation is only noticed
     * at the ensureActive checks in recognize.
     */
    private suspend fun process(client: eh.g_2, bitmap: Bitmap): eh.f_2 = suspendCoroutine { cont ->
        val startNs = SystemClock.elapsedRealtime()
        val image = ch.a_2(bitmap)
        zzmu.zza(
            zzms.zzb("vision-common"),
            -1,
            1,
            startNs,
            bitmap.height,
            bitmap.width,
            bitmap.allocationByteCount,
            0,
        )
        val task: Task<eh.f_2> = (client as ih.f_2).k(image)
        task.addOnSuccessListener { result -> cont.resume(result) }
            .addOnFailureListener { error -> cont.resumeWithException(error) }
    }

    /**
     * Dividing by scale maps boxes back to the caller's coordinates: left 300 at scale 2 becomes
     * 150. Lines without a box or with blank text are dropped. A block is kept only if it has a
     * box and at least one remaining line.
     */
    private fun eh.f_2.toBlocks(scale: Float): List<OcrBlock> {
        val out = ArrayList<OcrBlock>(Collections.unmodifiableList(a).size)
        Collections.unmodifiableList(a).forEach { block ->
            val box = block.c as Rect? ?: return@forEach
            val lines = ArrayList<OcrLine>(synchronized(block) { block.d }.size)
            synchronized(block) { block.d }.forEach { line ->
                val lineBox = line.c as Rect? ?: return@forEach
                val text = (line.a as String?).orEmpty()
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
            if (lines.isNotEmpty()) {
                out.add(
                    OcrBlock(
                        left = box.left / scale,
                        top = box.top / scale,
                        right = box.right / scale,
                        bottom = box.bottom / scale,
                        lines = lines,
                    ),
                )
            }
        }
        return out
    }
}
