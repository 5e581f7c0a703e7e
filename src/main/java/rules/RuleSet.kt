package rules

/**
 * The rule set that the document converter's stored settings are read against; [kind] names
 * which group of rules it holds (3: the rules kept beside the "odt_storage" preferences).
 */
class RuleSet(@JvmField val kind: Int)
