package com.sysafen.ezteditor.core.engine

import com.sysafen.ezteditor.core.common.FontCatalog

/**
 * Turns "the fonts the document needs" plus "the fonts available locally" and
 * "the fonts available from the cloud" into a structured [DocumentFontAnalysis].
 *
 * Buckets, applied in this fixed order (first match wins):
 *  1. **Available locally** — drop out of the analysis entirely.
 *  2. **Compatible substitute** ([FontCatalog.compatibleFallbackFor]) — the
 *     analysis records `resolvedSubstitutions[requested] = substitute`.
 *  3. **Cloud available** — the lowercased family is in `cloudFamilies`.
 *  4. **Unresolved** — none of the above.
 *
 * Generic names (`default`, `sans-serif`, `inherit`, …) and names starting
 * with `+` are filtered out before any bucket is consulted.
 */
object MissingFontDetector {

  /**
   * @param documentFonts every family name the document declares. Blank
   *   entries and duplicates (case-insensitive) are dropped.
   * @param locallyAvailable families available locally, matched against the
   *   lowercased name.
   * @param cloudFamilies families that can be fetched, matched against the
   *   lowercased name.
   */
  fun analyze(
    documentFonts: Collection<String>,
    locallyAvailable: Set<String>,
    cloudFamilies: Set<String>,
  ): DocumentFontAnalysis {
    // Names are trimmed before every check. Dedup keeps the first spelling, and sorting by
    // lowercase fixes the output order.
    val requested = documentFonts
      .mapNotNull { it.trim().takeIf { f -> f.isNotEmpty() } }
      .filterNot { it.isThemeOrGenericName() }
      .filterNot { it.containsIgnoreCase(locallyAvailable) }
      .distinctInsensitive()
      .sortedBy { it.lowercase() }

    val resolved = mutableMapOf<String, String>()
    val downloadable = mutableListOf<String>()
    val unresolved = mutableListOf<String>()

    requested.forEach { family ->
      val fallback = FontCatalog.compatibleFallbackFor(family)
      when {
        // A compatible substitute wins even when the family is also downloadable.
        fallback != null ->
          resolved[family] = fallback
        // The lookup uses the lowercased name, so cloudFamilies must hold lowercase entries.
        family.lowercase() in cloudFamilies ->
          downloadable += family
        else ->
          unresolved += family
      }
    }
    // Empty or fully filtered input yields three empty collections.
    return DocumentFontAnalysis(
      downloadable = downloadable,
      compatible = resolved,
      unavailable = unresolved,
    )
  }

  private fun String.isThemeOrGenericName(): Boolean {
    val lower = trim().lowercase()
    // Any name starting with "+" is excluded, whatever follows it.
    if (lower.startsWith("+")) return true
    return lower in setOf(
      "default", "default (inherited)", "sans", "sans-serif",
      "serif", "monospace", "system-ui", "inherit",
    )
  }

  /**
   * Only an exact lowercase match counts, so a mixed-case entry in the set never matches.
   */
  private fun String.containsIgnoreCase(set: Set<String>): Boolean {
    return set.contains(lowercase())
  }

  private fun List<String>.distinctInsensitive(): List<String> {
    val seen = HashSet<String>()
    val out = ArrayList<String>(size)
    for (f in this) if (seen.add(f.lowercase())) out += f
    return out
  }
}
