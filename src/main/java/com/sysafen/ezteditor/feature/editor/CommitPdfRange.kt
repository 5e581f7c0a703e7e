/*
 * Forwards the handle's current value and a display name to the native call that commits a PDF
 * range.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.VdNative

import kotlin.jvm.internal.Ref

private fun commitPdfRange(pdf: Long, handle: Ref.LongRef, displayName: String) =
    VdNative.pdfCommitRange(pdf, handle.element, displayName)
