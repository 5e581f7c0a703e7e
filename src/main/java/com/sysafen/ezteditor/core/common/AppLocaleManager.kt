/*
 * Chooses and applies the app's UI language and keeps two stores in step: the AppCompat per-app
 * locale list and a string in a private shared-preferences file. initialize resolves the tag at
 * startup, wrap applies the stored tag to a base context, and setApplicationLanguage writes a new
 * choice to both stores. Every tag passes through normalizeSupportedTag, so only listed tags,
 * zh-CN, zh-TW or an empty string (meaning follow the system) are kept.
 */
package com.sysafen.ezteditor.core.common

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

object AppLocaleManager {
    private const val LEGACY_PREFS = "pdf_reader"
    private const val LEGACY_LANGUAGE = "pref_language"

    val supportedLanguages: List<SupportedAppLanguage> =
        listOf(
            SupportedAppLanguage("en", "English"),
            SupportedAppLanguage("vi", "Tiếng Việt"),
            SupportedAppLanguage("es", "Español"),
            SupportedAppLanguage("pt", "Português"),
            SupportedAppLanguage("fr", "Français"),
            SupportedAppLanguage("de", "Deutsch"),
            SupportedAppLanguage("it", "Italiano"),
            SupportedAppLanguage("hi", "हिन्दी"),
            SupportedAppLanguage("bn", "বাংলা"),
            SupportedAppLanguage("ko", "한국어"),
            SupportedAppLanguage("ja", "日本語"),
            SupportedAppLanguage("id", "Bahasa Indonesia"),
            SupportedAppLanguage("ar", "العربية"),
        )

    /**
     * Set by initialize, wrap and setApplicationLanguage; localizedStringByName returns its
     * fallback while this is null.
     */
    @Volatile private var appContext: Context? = null

    fun initialize(context: Context) {
        appContext = applicationContextOrSelf(context)
        val appCompatTag = appCompatLanguageTag()
        val legacyTag = legacyLanguageTag(context)
        // AppCompat wins; the stored string is used only when AppCompat holds no supported tag.
        val selectedTag = appCompatTag.ifEmpty { legacyTag }
        val locale = if (selectedTag.isEmpty()) systemLocale() else Locale.forLanguageTag(selectedTag)
        Locale.setDefault(locale)
        applyApplicationResources(context, locale)
        // Writing the resolved tag back copies a choice found only in AppCompat into the
        // preferences that wrap reads.
        writeLegacyLanguage(context, selectedTag)
        // Pushes a tag found only in preferences into AppCompat; an empty tag is not pushed, so
        // the system default stays in effect.
        if (selectedTag.isNotEmpty() && appCompatTag != selectedTag) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(selectedTag))
        }
    }

    fun wrap(base: Context): Context {
        appContext = applicationContextOrSelf(base)
        val tag = legacyLanguageTag(base)
        // With no stored choice, base is returned unchanged.
        if (tag.isEmpty()) return base
        val locale = Locale.forLanguageTag(tag)
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        config.setLocales(LocaleList(locale))
        return base.createConfigurationContext(config)
    }

    fun currentLanguageTag(context: Context? = null): String {
        val appCompatTag = appCompatLanguageTag()
        if (appCompatTag.isNotEmpty()) return appCompatTag
        return context?.let(::legacyLanguageTag).orEmpty()
    }

    /**
     * Puts the entry for the system language first, e.g. a German system gives de followed by the
     * rest in order; an unsupported or Chinese system language returns the list as is, the empty
     * case through the early return in ifEmpty.
     */
    fun languagesForPicker(): List<SupportedAppLanguage> =
        normalizeSupportedTag(systemLocale().toLanguageTag())
            .ifEmpty { return supportedLanguages }
            .let { systemTag -> supportedLanguages.firstOrNull { it.tag == systemTag } }
            ?.let { systemRoot -> listOf(systemRoot) + supportedLanguages.filter { it.tag != systemRoot.tag } }
            ?: supportedLanguages

    fun localizedStringByName(resourceName: String, fallback: String, vararg formatArgs: Any): String {
        val context = appContext ?: return fallback
        val id = context.resources.getIdentifier(resourceName, "string", context.packageName)
        // getIdentifier returns 0 for an unknown name; a failing getString, such as a bad format
        // argument, also yields fallback.
        if (id == 0) return fallback
        return runCatching {
            if (formatArgs.isEmpty()) context.getString(id) else context.getString(id, *formatArgs)
        }.getOrDefault(fallback)
    }

    fun nativeNameFor(rawTag: String): String? {
        val tag = normalizeSupportedTag(rawTag)
        return supportedLanguages.firstOrNull { it.tag == tag }?.nativeName
    }

    fun setApplicationLanguage(context: Context, rawTag: String) {
        appContext = applicationContextOrSelf(context)
        val tag = normalizeSupportedTag(rawTag)
        val locale = if (tag.isEmpty()) systemLocale() else Locale.forLanguageTag(tag)
        Locale.setDefault(locale)
        applyApplicationResources(context, locale)
        writeLegacyLanguage(context, tag)
        val targetLocales = if (tag.isEmpty()) LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(tag)
        // AppCompat is updated only when the tag strings differ; an empty tag sets the empty list,
        // which follows the system.
        if (AppCompatDelegate.getApplicationLocales().toLanguageTags() != targetLocales.toLanguageTags()) {
            AppCompatDelegate.setApplicationLocales(targetLocales)
        }
    }

    fun normalizeSupportedTag(rawTag: String): String {
        if (rawTag.isBlank()) return ""
        // Underscores become hyphens, so en_US parses like en-US; the language code in is treated
        // as id.
        val locale = Locale.forLanguageTag(rawTag.trim().replace('_', '-'))
        val language = locale.language.lowercase().let { if (it == "in") "id" else it }
        // zh-Hant, or a TW, HK or MO region, gives zh-TW and any other Chinese gives zh-CN,
        // although neither appears in supportedLanguages.
        if (language == "zh") {
            return if (locale.script.equals("Hant", ignoreCase = true) || locale.country.uppercase() in setOf("TW", "HK", "MO")) {
                "zh-TW"
            } else {
                "zh-CN"
            }
        }
        // Matches on language only, so pt-BR becomes pt and an unlisted language becomes an empty
        // string.
        return supportedLanguages.firstOrNull {
            Locale.forLanguageTag(it.tag).language.equals(language, ignoreCase = true)
        }?.tag.orEmpty()
    }

    /**
     * Reads the device's first locale from system resources rather than the app's, falling back to
     * the JVM default.
     */
    fun systemLocale(): Locale =
        Resources.getSystem().configuration.locales.get(0) ?: Locale.getDefault()

    fun systemLanguageNativeName(): String =
        systemLocale().let { locale ->
            locale.getDisplayName(locale).replaceFirstChar {
                // Capitalises the first letter by the locale's own rules, e.g. français becomes
                // Français.
                if (it.isLowerCase()) it.titlecase(locale) else it.toString()
            }
        }

    private fun appCompatLanguageTag(): String =
        normalizeSupportedTag(
            AppCompatDelegate.getApplicationLocales()
                .toLanguageTags()
                .substringBefore(',')
        )

    private fun legacyLanguageTag(context: Context): String =
        normalizeSupportedTag(
            applicationContextOrSelf(context)
                .getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
                .getString(LEGACY_LANGUAGE, "")
                .orEmpty()
        )

    private fun writeLegacyLanguage(context: Context, tag: String) {
        applicationContextOrSelf(context)
            .getSharedPreferences(LEGACY_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(LEGACY_LANGUAGE, tag)
            .apply()
    }

    private fun applyApplicationResources(context: Context, locale: Locale) {
        val resources = applicationContextOrSelf(context).resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        config.setLocales(LocaleList(locale))
        // Changes the application resources in place, so strings looked up through appContext
        // follow the new locale.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    private fun applicationContextOrSelf(context: Context): Context = context.applicationContext ?: context
}
