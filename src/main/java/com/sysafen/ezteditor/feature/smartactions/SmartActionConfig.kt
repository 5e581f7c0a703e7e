/*
 * Settings for a smart action; by default it targets Vietnamese, keeps output concise, preserves
 * layout, and leaves source language, password and page range unset.
 */
package com.sysafen.ezteditor.feature.smartactions

data class SmartActionConfig(
    val language: String = "Vietnamese",
    val sourceLanguage: String = "",
    val concise: Boolean = true,
    val preserveLayout: Boolean = true,
    val password: String = "",
    val pageRange: AiPageRange? = null
)
