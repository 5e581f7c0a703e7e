/*
 * Defers a call to EditorSheets.previewChart with the five captured values until the Runnable
 * runs, so anything that accepts a Runnable can schedule it.
 */
package com.sysafen.ezteditor.feature.editor

import android.graphics.Bitmap
import android.widget.ImageView
import functions.ChartAction

class ChartPreviewUpdater(
    val target: kotlin.jvm.internal.Ref.BooleanRef,
    val extra: ChartAction,
    val chart: EditorSheets.ChartModel,
    val bitmap: Bitmap,
    val imageView: ImageView
) : Runnable {

    override fun run() {
        EditorSheets.previewChart(target, extra, chart, bitmap, imageView)
    }
}
