/*
 * Renders a chart preview from JSON into the bitmap, and returns false when the native call
 * throws.
 */
package com.sysafen.ezteditor.feature.editor

import android.graphics.Bitmap
import com.sysafen.ezteditor.core.engine.VdNative

internal fun chartPreviewOk(json: String, bmp: Bitmap): Boolean =
    runCatching { VdNative.chartPreview(json, bmp) }.getOrDefault(false)
