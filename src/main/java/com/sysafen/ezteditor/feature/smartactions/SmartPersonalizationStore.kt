/*
 * Keeps Smart Actions personalization in a private shared preferences file. It stores per-action
 * usage counts and last-use times, a favorites string set, and per-action dismissal times with a
 * 14-day cooldown. It also stores discovery hint state. hintDecision reads that hint state, and
 * markHintShown and dismissHint write it, so callers pass the decision from hintDecision on to
 * markHintShown. Keys embed the SmartActionId enum name, so renaming an entry loses its stored
 * values.
 */
package com.sysafen.ezteditor.feature.smartactions

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Local personalization for Smart Actions, kept in shared preferences: usage
 * counts, favorites, and dismissal and hint timestamps.
 */
class SmartPersonalizationStore(context: Context) {
  private val prefs = context.applicationContext
    .getSharedPreferences("smart-actions-personalization", Context.MODE_PRIVATE)
  var personalizedSuggestions: Boolean
    get() = prefs.getBoolean(KEY_PERSONALIZED, true)
    set(value) = prefs.edit().putBoolean(KEY_PERSONALIZED, value).apply()

  fun markUsed(id: SmartActionId) {
    // Increments the stored count and stamps the current time, which recent() ranks by.
    prefs.edit().putInt("usage.${id.name}", usage(id) + 1).putLong("recent.${id.name}", System.currentTimeMillis()).apply()
  }

  fun usage(id: SmartActionId): Int = prefs.getInt("usage.${id.name}", 0)
  fun lastUsed(id: SmartActionId): Long = prefs.getLong("recent.${id.name}", 0L)
  /**
   * Favorites are kept as a set of enum names under one key.
   */
  fun isFavorite(id: SmartActionId): Boolean = prefs.getStringSet(KEY_FAVORITES, emptySet()).orEmpty().contains(id.name)
  fun toggleFavorite(id: SmartActionId): Boolean {
    // Copies the stored set before changing it, since SharedPreferences asks that the returned set
    // not be modified. Returns the new favorite state.
    val favorites = prefs.getStringSet(KEY_FAVORITES, emptySet()).orEmpty().toMutableSet()
    val isFavorite = if (id.name in favorites) { favorites.remove(id.name); false } else { favorites.add(id.name); true }
    prefs.edit().putStringSet(KEY_FAVORITES, favorites).apply()
    return isFavorite
  }
  fun favorites(): Set<SmartActionId> = SmartActionId.entries.filter(::isFavorite).toSet()
  /**
   * Gives at most six actions, newest first. Actions never used have stamp 0 and are dropped, and
   * toSet keeps this order.
   */
  fun recent(): Set<SmartActionId> = SmartActionId.entries.sortedByDescending(::lastUsed).filter { lastUsed(it) > 0 }.take(6).toSet()

  fun dismiss(id: SmartActionId) {
    prefs.edit().putLong("dismissed.${id.name}", System.currentTimeMillis()).apply()
  }

  fun undoDismiss(id: SmartActionId) {
    prefs.edit().remove("dismissed.${id.name}").apply()
  }

  fun isCoolingDown(id: SmartActionId, now: Long = System.currentTimeMillis()): Boolean {
    val dismissedAt = prefs.getLong("dismissed.${id.name}", 0L)
    // Example: dismissed on day 0, it is still cooling down on day 13 but not on day 14.
    return dismissedAt > 0 && now - dismissedAt < TimeUnit.DAYS.toMillis(14)
  }

  /**
   * One discovery hint per relevant document state. The signature keeps a
   * repeated suggestion quiet, while changed suggestions can reappear.
   */
  fun hintDecision(
    context: SmartDocumentContext,
    suggestions: List<SmartSuggestion>,
    now: Long = System.currentTimeMillis(),
  ): SmartHintDecision {
    // Only suggestions the registry marks as suggested for this context count toward the hint.
    val eligible = suggestions.filter { SmartActionRegistry.availability(it.definition, context).suggested }
    val key = hintDocumentKey(context)
    // Sorting makes the signature independent of suggestion order, so B,A and A,B both give "A,B".
    val signature = eligible.map { it.definition.id.name }.sorted().joinToString(",")
    val dismissedAt = prefs.getLong("hint.dismissed.$key", 0L)
    // The last-shown time is global across documents. It defaults to 0 when no hint was ever
    // shown, so the check then passes.
    val shownRecently = now - prefs.getLong(KEY_LAST_HINT, 0L) < HINT_GLOBAL_COOLDOWN
    val dismissedRecently = dismissedAt > 0L && now - dismissedAt < HINT_DISMISS_COOLDOWN
    // An empty signature never counts as seen.
    val alreadySeen = signature.isNotEmpty() && prefs.getString("hint.seen.$key", "") == signature
    return SmartHintDecision(
      show = eligible.isNotEmpty() && !alreadySeen && !shownRecently && !dismissedRecently,
      count = eligible.size,
      documentKey = key,
      suggestionSignature = signature,
    )
  }

  /** Records a shown hint; does nothing when the decision did not show one. */
  fun markHintShown(decision: SmartHintDecision, now: Long = System.currentTimeMillis()) {
    // A decision that was not shown writes nothing, so the global cooldown is not restarted.
    if (!decision.show || decision.suggestionSignature.isEmpty()) return
    prefs.edit()
      .putString("hint.seen.${decision.documentKey}", decision.suggestionSignature)
      .putLong(KEY_LAST_HINT, now)
      .apply()
  }

  fun dismissHint(documentKey: String, now: Long = System.currentTimeMillis()) {
    if (documentKey.isBlank()) return
    prefs.edit().putLong("hint.dismissed.$documentKey", now).apply()
  }

  /**
   * Hashes family, trimmed lower-cased title, extension and size, then keeps 12 bytes as 24 hex
   * digits. A change in file size yields a new key, so the document can get a hint again.
   */
  internal fun hintDocumentKey(context: SmartDocumentContext): String {
    val stable = listOf(
      context.family.name,
      context.title.trim().lowercase(),
      context.normalizedExtension,
      context.fileSizeBytes,
    ).joinToString("|")
    return MessageDigest.getInstance("SHA-256")
      .digest(stable.toByteArray(Charsets.UTF_8))
      .take(12)
      .joinToString("") { "%02x".format(Locale.ROOT, it.toInt() and 0xff) }
  }

  internal companion object {
    /** Two lower-case hex digits of [b] read as unsigned, as [hintDocumentKey] writes each byte. */
    fun toHex(b: Byte): String = "%02x".format(Locale.ROOT, b.toInt() and 0xff)

    const val KEY_PERSONALIZED = "personalized"
    const val KEY_FAVORITES = "favorites"
    const val KEY_LAST_HINT = "hint.last-shown"
    /**
     * Minimum gap between any two shown hints.
     */
    val HINT_GLOBAL_COOLDOWN = TimeUnit.DAYS.toMillis(1)
    /**
     * How long a dismissed hint stays quiet for that document key.
     */
    val HINT_DISMISS_COOLDOWN = TimeUnit.DAYS.toMillis(30)
  }
}
