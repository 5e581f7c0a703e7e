package com.sysafen.ezteditor.feature.convert

/**
 * Decides, in automatic OCR mode, whether a page is Korean. The Latin recogniser reads Hangul as
 * scattered symbols and short fragments, so such output is worth a second, Korean pass; the
 * Korean result wins when a fair share of it is Hangul.
 */
object OcrLanguageHeuristic {
    /** Share of Latin letters (among non-space characters) below which the Latin text looks garbled. */
    private const val MIN_LATIN_LETTER_SHARE = 0.6
    /** Share of Hangul syllables above which the Korean reading is taken. */
    private const val MIN_HANGUL_SHARE = 0.3

    /**
     * True when [latinText] looks like a misread: empty, or fewer than 60% of its non-space
     * characters are Latin letters or digits. "Invoice 2024" is kept; "ㅁ| 0; ,` :" is retried.
     */
    fun shouldTryKorean(latinText: String): Boolean {
        val chars = latinText.filterNot { it.isWhitespace() }
        if (chars.isEmpty()) return true
        val latin = chars.count { it in 'a'..'z' || it in 'A'..'Z' || it.isDigit() || it in '\u00C0'..'\u024F' }
        return latin.toDouble() / chars.length < MIN_LATIN_LETTER_SHARE
    }

    /** [OcrScript.KOREAN] when at least 30% of [koreanText]'s non-space characters are Hangul syllables. */
    fun choose(latinText: String, koreanText: String): OcrScript {
        val chars = koreanText.filterNot { it.isWhitespace() }
        if (chars.isEmpty()) return OcrScript.LATIN
        val hangul = chars.count { it in '\uAC00'..'\uD7A3' || it in '\u3131'..'\u318E' }
        return if (hangul > 0 && hangul.toDouble() / chars.length >= MIN_HANGUL_SHARE) OcrScript.KOREAN else OcrScript.LATIN
    }
}
