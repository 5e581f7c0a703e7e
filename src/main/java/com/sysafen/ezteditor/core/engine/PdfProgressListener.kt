package com.sysafen.ezteditor.core.engine

/**
 * Receives progress from a long native PDF call, on the thread running that call.
 * [stage] is the step the engine is in (0 analysis, 1 reading pages, 2 building, 3 finishing);
 * [current] of [total] counts the work of that step, with [total] 0 when unknown.
 */
interface PdfProgressListener {
    fun onProgress(stage: Int, current: Int, total: Int)
}
