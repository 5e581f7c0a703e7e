package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.PdfContentMode
import com.sysafen.ezteditor.core.engine.VdNative

// Imports the PDF together with its OCR result into a new document.
private fun ocrImport(pdf: Long, ir: ByteArray, view: PdfReflowView) =
    VdNative.pdfWithOcrImportToDoc(pdf, ir, IntArray(0), PdfContentMode.ALL.nativeValue, false, true,
        view.displayName, null)
