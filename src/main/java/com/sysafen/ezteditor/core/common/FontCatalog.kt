package com.sysafen.ezteditor.core.common

object FontCatalog {

    const val FAMILY_SANS = 0   // SansSerif — font không chân
    const val FAMILY_SERIF = 1  // Serif — font có chân
    const val FAMILY_MONO = 2   // Monospace — font đơn cách

    // Danh mục font dựng sẵn: 8 font đầu có exactFace = true, các tên còn lại chỉ
    // mang family fallback.
    val FONTS: List<FontEntry> = listOf(
        FontEntry("Roboto", FAMILY_SANS, true),
        FontEntry("Noto Serif", FAMILY_SERIF, true),
        FontEntry("Roboto Mono", FAMILY_MONO, true),
        FontEntry("Arimo", FAMILY_SANS, true),
        FontEntry("Carlito", FAMILY_SANS, true),
        FontEntry("Caladea", FAMILY_SERIF, true),
        FontEntry("Tinos", FAMILY_SERIF, true),
        FontEntry("Cousine", FAMILY_MONO, true),
        FontEntry("Arial", FAMILY_SANS, false),
        FontEntry("Calibri", FAMILY_SANS, false),
        FontEntry("Calibri Light", FAMILY_SANS, false),
        FontEntry("Aptos", FAMILY_SANS, false),
        FontEntry("Aptos Display", FAMILY_SANS, false),
        FontEntry("Verdana", FAMILY_SANS, false),
        FontEntry("Tahoma", FAMILY_SANS, false),
        FontEntry("Times New Roman", FAMILY_SERIF, false),
        FontEntry("Cambria", FAMILY_SERIF, false),
        FontEntry("Georgia", FAMILY_SERIF, false),
        FontEntry("Garamond", FAMILY_SERIF, false),
        FontEntry("Courier New", FAMILY_MONO, false),
        FontEntry("Consolas", FAMILY_MONO, false),
    )

    // Font cloud; family được đoán theo tên.
    val CLOUD_FONTS: List<FontEntry> = listOf(
        "Alegreya", "Alegreya Sans", "Archivo", "Barlow",
        "Be Vietnam Pro", "Bitter", "Cabin", "Cardo", "Cormorant Garamond",
        "Crimson Text", "DM Sans", "DM Serif Display", "Fira Mono", "Fira Sans",
        "IBM Plex Mono", "IBM Plex Sans", "IBM Plex Serif", "Inconsolata",
        "Inter", "JetBrains Mono", "Josefin Sans", "Karla", "Lato",
        "Libre Baskerville", "Libre Franklin", "Literata", "Manrope",
        "Merriweather", "Merriweather Sans", "Montserrat", "Mulish",
        "Noto Sans", "Noto Sans Mono", "Nunito", "Nunito Sans",
        "Open Sans", "Oswald", "Playfair Display", "Poppins",
        "PT Mono", "PT Sans", "PT Serif", "Quicksand", "Raleway",
        "Roboto Slab", "Rubik", "Source Sans 3", "Source Serif 4",
        "Ubuntu", "Work Sans",
    ).map { FontEntry(it, familyForName(it), false) }

    // Tra bộ danh mục theo tên, không phân biệt hoa thường.
    fun byName(name: String): FontEntry? =
        (FONTS + CLOUD_FONTS).firstOrNull { it.name.equals(name, ignoreCase = true) }

    // Trả về tên font metric-compatible cho font thương hiệu đã biết, hoặc null.
    fun compatibleFallbackFor(name: String): String? {
        // Trimming and lowercasing first means case and surrounding spaces never affect the match.
        val n = name.trim().lowercase()
        return when {
            // Substring matches run top to bottom and the first hit wins, so "Arial Narrow" gives
            // "Arimo" and "Aptos" maps to "Carlito".
            listOf("arial", "helvetica", "arimo").any { it in n } -> "Arimo"
            listOf("calibri", "carlito", "aptos").any { it in n } -> "Carlito"
            listOf("cambria", "caladea").any { it in n } -> "Caladea"
            listOf("times new roman", "tinos", "times").any { it in n } -> "Tinos"
            listOf("courier", "cousine", "consolas", "monaco").any { it in n } -> "Cousine"
            else -> null
        }
    }

    // Đoán family theo từ khoá trong tên font, mặc định SansSerif.
    fun familyForName(name: String): Int {
        val f = name.lowercase()
        return when {
            // Mono keywords are tested before serif ones, so a name containing both gets
            // FAMILY_MONO. Names with no keyword, like "Roboto Slab", fall to sans.
            listOf("courier", "consolas", "mono", "menlo", "code").any { it in f } -> FAMILY_MONO
            listOf(
                "serif", "times", "georgia", "cambria", "garamond", "palatino",
                "baskerville", "book antiqua", "constantia", "bodoni", "didot",
            ).any { it in f } -> FAMILY_SERIF
            else -> FAMILY_SANS
        }
    }

    fun isCloudFont(name: String): Boolean =
        CLOUD_FONTS.any { it.name.equals(name.trim(), ignoreCase = true) }

    // Ghép font cloud với font đã cài (font đã cài ghi đè mục trùng tên), bỏ các tên
    // trùng với font không exactFace của FONTS, rồi sắp theo tên.
    fun mergeCloud(installedFonts: List<FontEntry>): List<FontEntry> {
        val byName = LinkedHashMap<String, FontEntry>()
        for (e in CLOUD_FONTS) byName[e.name.lowercase()] = e
        // sortedBy is stable, so among installed names equal ignoring case, the later one in the
        // input wins.
        for (e in installedFonts.sortedBy { it.name.lowercase() }) {
            byName[e.name.lowercase()] = e
        }
        // This runs after the installed pass, so an installed font named like "Arial" is dropped
        // too.
        for (e in FONTS) if (!e.exactFace) byName.remove(e.name.lowercase())
        return byName.values.sortedBy { it.name.lowercase() }
    }

    // Ghép FONTS với font hệ thống; font hệ thống thay mục trùng tên trừ khi mục đó
    // là exactFace.
    fun mergeSystem(systemFonts: List<FontEntry>): List<FontEntry> {
        val byName = LinkedHashMap<String, FontEntry>()
        for (e in FONTS) byName[e.name.lowercase()] = e
        for (e in systemFonts.sortedBy { it.name.lowercase() }) {
            val key = e.name.lowercase()
            // `!= true` also covers a missing key. Replacing an existing key keeps its place in
            // the LinkedHashMap.
            if (byName[key]?.exactFace != true) byName[key] = e
        }
        // FONTS order is kept, and system names not in FONTS follow alphabetically.
        return byName.values.toList()
    }

}
