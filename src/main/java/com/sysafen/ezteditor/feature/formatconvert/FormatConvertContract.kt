/*
 * Maps each conversion target to the MIME type stored on a finished result. The when has no else
 * branch, so adding a ConversionTarget value breaks compilation until it is given a type here.
 */
package com.sysafen.ezteditor.feature.formatconvert

import com.sysafen.ezteditor.core.engine.ConversionTarget

fun ConversionTarget.mimeType(): String =
    when (this) {
        ConversionTarget.PDF -> "application/pdf"
        ConversionTarget.DOCX ->
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        ConversionTarget.ODT -> "application/vnd.oasis.opendocument.text"
        ConversionTarget.HWPX -> "application/vnd.hancom.hwpx"
        ConversionTarget.XLSX ->
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        // CSV is the only target with a text/ type.
        ConversionTarget.CSV -> "text/csv"
        ConversionTarget.ODS -> "application/vnd.oasis.opendocument.spreadsheet"
        ConversionTarget.PPTX ->
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        ConversionTarget.ODP -> "application/vnd.oasis.opendocument.presentation"
    }
