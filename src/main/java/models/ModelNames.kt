package models

import java.util.Locale

/** Readable names of translation models for log messages. */
object ModelNames {
    /** "de" gives "de (German)"; a null name gives "null". */
    @JvmStatic
    fun describe(name: String?): String {
        if (name == null) return "null"
        return name + " (" + Locale.forLanguageTag(name).getDisplayLanguage(Locale.ENGLISH) + ")"
    }
}
