package ads2

/**
 * Names one native-ad slot: the list it shows in ([scope], e.g. "recent") and its index among
 * that list's ad rows.
 */
data class AdKey(val scope: String, val index: Int)
