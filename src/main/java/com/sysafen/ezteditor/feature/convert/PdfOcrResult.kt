/*
 * Carries OCR output as ir bytes, with scanned page, recognized page and character counts.
 */
package com.sysafen.ezteditor.feature.convert

data class PdfOcrResult(
    val ir: ByteArray,
    val scannedPages: Int,
    val recognizedPages: Int,
    val recognizedCharacters: Int
)
