/*
 * Carries OCR output as DOCX bytes, with scanned page, recognized page and character counts.
 */
package com.sysafen.ezteditor.feature.convert

data class PdfOcrConversion(
    val docx: ByteArray,
    val scannedPages: Int,
    val recognizedPages: Int,
    val recognizedCharacters: Int
)
