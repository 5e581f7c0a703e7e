/*
 * Stages the chosen PDF pages with all content in the native engine.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.PdfContentMode
import com.sysafen.ezteditor.core.engine.VdNative

import kotlin.jvm.internal.Ref

/**
 * A progress listener is passed only while handle.element is 0; otherwise null goes to the native
 * call.
 */
private fun stageRange(pdf: Long, pages: IntArray, handle: Ref.LongRef, view: PdfReflowView) =
    VdNative.pdfStageRange(
        pdf, pages, PdfContentMode.ALL.nativeValue, false, true,
        if (handle.element == 0L) view.progressListener() else null,
    )
