/*
 * Keeps a fixed catalog of languages, maps codes to display labels and resolves user text back to
 * catalog codes. One entry list feeds both the translation list and a reordered spellcheck list,
 * so both hold the same entries. Resolution tries the code, then the BCP 47 language subtag, then
 * any known name. Labels come from the JDK only under Vietnamese locales.
 */
package com.sysafen.ezteditor.feature.smartactions

import java.util.Locale

/** Language inventories and locale-aware labels. */
object AiOfficeLanguageCatalog {
    /**
     * Lookups take the first match in this order, so an earlier entry wins on duplicate codes or
     * names.
     */
    val translationLanguages: List<AiOfficeLanguage> = listOf(
        language("af", "Afrikaans"),
        language("am", "Amharic"),
        common("ar", "Arabic", "العربية"),
        language("ast", "Asturian"),
        language("be", "Belarusian"),
        language("bg", "Bulgarian"),
        language("bn", "Bengali", "Bangla"),
        language("bo", "Tibetan"),
        language("br", "Breton"),
        language("ca", "Catalan"),
        language("crh", "Crimean Tatar"),
        language("cs", "Czech"),
        language("cy", "Welsh"),
        language("da", "Danish"),
        common("de", "German", "Deutsch"),
        language("el", "Greek", "Modern Greek"),
        common("en", "English", "English"),
        language("eo", "Esperanto"),
        common("es", "Spanish", "español"),
        language("et", "Estonian"),
        language("fa", "Persian"),
        language("fi", "Finnish"),
        common("fr", "French", "français"),
        language("ga", "Irish"),
        language("gl", "Galician"),
        language("gu", "Gujarati"),
        language("he", "Hebrew"),
        common("hi", "Hindi", "हिन्दी"),
        language("hr", "Croatian"),
        language("ht", "Haitian Creole", "Haitian"),
        language("hu", "Hungarian"),
        common("id", "Indonesian", "Bahasa Indonesia"),
        language("is", "Icelandic"),
        common("it", "Italian", "italiano"),
        common("ja", "Japanese", "日本語"),
        language("ka", "Georgian"),
        language("kk", "Kazakh"),
        common("km", "Khmer", "ភាសាខ្មែរ"),
        language("kn", "Kannada"),
        common("ko", "Korean", "한국어"),
        language("lt", "Lithuanian"),
        language("lv", "Latvian"),
        language("mk", "Macedonian"),
        language("mn", "Mongolian"),
        language("mr", "Marathi"),
        common("ms", "Malay", "Bahasa Melayu"),
        language("mt", "Maltese"),
        language("my", "Burmese"),
        language("ne", "Nepali"),
        language("nl", "Dutch"),
        language("no", "Norwegian"),
        language("pl", "Polish"),
        common("pt", "Portuguese", "português"),
        language("ro", "Romanian"),
        common("ru", "Russian", "русский"),
        language("si", "Sinhala"),
        language("sk", "Slovak"),
        language("sl", "Slovenian"),
        language("sq", "Albanian"),
        language("sv", "Swedish"),
        language("sw", "Swahili"),
        language("ta", "Tamil"),
        language("te", "Telugu"),
        common("th", "Thai", "ภาษาไทย"),
        language("tl", "Filipino", "Tagalog"),
        language("tr", "Turkish"),
        language("ug", "Uyghur", "Uighur"),
        language("uk", "Ukrainian"),
        language("ur", "Urdu"),
        language("uz", "Uzbek"),
        common("vi", "Vietnamese", "tiếng Việt"),
        language("yue", "Cantonese"),
        common("zh", "Chinese", "中文"),
        language("zh-Hant", "Traditional Chinese"),
    )

    /**
     * Sets the order of pinned entries. A code missing from the catalog is skipped, and a common
     * entry not listed here never reaches spellcheckLanguages.
     */
    private val commonSpellcheckOrder = listOf(
        "vi", "en", "ja", "ko", "zh", "th", "km", "id", "ms",
        "fr", "de", "es", "pt", "it", "ru", "ar", "hi",
    )

    /**
     * Must stay below translationLanguages, since object properties initialize top to bottom and
     * languageForCode reads that list here. Pinned entries come first, then the rest sorted by
     * spellcheck name, so bn sorts under B as Bangla.
     */
    val spellcheckLanguages: List<AiOfficeLanguage> = buildList {
        commonSpellcheckOrder.forEach { code -> languageForCode(code)?.let(::add) }
        translationLanguages
            .filterNot { it.commonForSpellcheck }
            .sortedBy { it.spellcheckName.lowercase(Locale.ENGLISH) }
            .forEach(::add)
    }

    /**
     * Exact code match ignoring case: ZH-HANT finds zh-Hant, but pt-BR returns null.
     */
    fun languageForCode(code: String): AiOfficeLanguage? =
        translationLanguages.firstOrNull { it.code.equals(code, ignoreCase = true) }

    fun displayName(
        language: AiOfficeLanguage,
        locale: Locale = Locale.getDefault(),
        spellcheck: Boolean = false,
    ): String {
        // Only Vietnamese locales get JDK-localized names. Results that are blank or that just
        // echo the code fall through to the stored English name.
        if (locale.language.equals("vi", ignoreCase = true)) {
            val localized = Locale.forLanguageTag(language.code)
                .getDisplayName(locale)
            if (localized.isNotBlank() && !localized.equals(language.code, ignoreCase = true)) {
                // Capitalized with the target locale's rules.
                return localized.replaceFirstChar { it.titlecase(locale) }
            }
        }
        return if (spellcheck) language.spellcheckName else language.translateName
    }

    /**
     * Returns the catalog's own code casing or null; the spellcheck variant in effect differs only
     * in list order.
     */
    fun resolveTranslationCode(value: String): String? =
        resolveCode(value, translationLanguages) { it.translateName }

    fun resolveSpellcheckCode(value: String): String? =
        resolveCode(value, spellcheckLanguages) { it.spellcheckName }

    /**
     * Returns at the first hit across three passes: exact code, then the language subtag of the
     * input read as a BCP 47 tag, then names.
     */
    private fun resolveCode(
        value: String,
        languages: List<AiOfficeLanguage>,
        name: (AiOfficeLanguage) -> String,
    ): String? {
        val requested = value.trim()
        if (requested.isEmpty()) return null
        languages.firstOrNull { it.code.equals(requested, ignoreCase = true) }
            ?.let { return it.code }
        // pt-BR yields pt and matches; zh-Hant-TW yields zh, not zh-Hant. A subtag equal to the
        // input is discarded because the exact pass already failed for it.
        val languageCode = Locale.forLanguageTag(requested).language
            .takeIf { it.isNotBlank() && !it.equals(requested, ignoreCase = true) }
        if (languageCode != null) {
            languages.firstOrNull { it.code.equals(languageCode, ignoreCase = true) }
                ?.let { return it.code }
        }
        // Compares lowercased text against the translate, spellcheck and native names and the JDK
        // English language name, so Bangla and deutsch resolve to bn and de.
        val normalized = requested.lowercase(Locale.ROOT)
        return languages.firstOrNull { language ->
            name(language).lowercase(Locale.ROOT) == normalized ||
                language.translateName.lowercase(Locale.ROOT) == normalized ||
                language.spellcheckName.lowercase(Locale.ROOT) == normalized ||
                language.nativeName?.lowercase(Locale.ROOT) == normalized ||
                Locale.forLanguageTag(language.code)
                    .getDisplayLanguage(Locale.ENGLISH)
                    .lowercase(Locale.ROOT) == normalized
        }?.code
    }

    /**
     * The spellcheck name defaults to the translate name unless given, as bn gives Bangla.
     */
    private fun language(code: String, name: String, spellcheckName: String = name) =
        AiOfficeLanguage(code, name, spellcheckName)

    /**
     * Pins the entry for spellcheck ordering and records its native name.
     */
    private fun common(code: String, name: String, native: String) =
        AiOfficeLanguage(code, name, nativeName = native, commonForSpellcheck = true)
}
