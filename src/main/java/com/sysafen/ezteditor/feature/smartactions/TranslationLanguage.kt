package com.sysafen.ezteditor.feature.smartactions

/**
 * Pairs a language tag with English and Vietnamese names: a target of the smart-actions sheet's
 * translation ([SmartActionsBottomSheet.languageForCode]).
 */
data class TranslationLanguage(
    val tag: String,
    val englishName: String,
    val vietnameseName: String,
)
