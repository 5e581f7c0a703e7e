/*
 * Runs the chart preview on the default dispatcher, then calls onDone with its result back in the
 * caller's coroutine context.
 */
package com.sysafen.ezteditor.feature.editor

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun renderChartPreview(json: String, bmp: Bitmap, onDone: (Boolean) -> Unit) =
    withContext(Dispatchers.Default) { chartPreviewOk(json, bmp) }.let(onDone)
