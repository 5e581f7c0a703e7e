/*
 * Holds an English and a Vietnamese string; resolve returns vi only when the locale's language is
 * vi, and en otherwise.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.util.Locale

data class SmartCopy(
    val en: String,
    val vi: String,
) {
    fun resolve(locale: Locale = Locale.getDefault()): String =
        if (locale.language.equals("vi", ignoreCase = true)) vi else en
}
