/*
 * Maps English strings built elsewhere to string-resource names by testing an ordered list of
 * rules. The captured text becomes the format arguments. match tests each regex against the whole
 * string and stops at the first hit, so an earlier rule wins over a later one with the same
 * pattern.
 */
package com.sysafen.ezteditor.feature.smartactions

object SmartCopyPatterns {
    data class Match(
        val resourceName: String,
        val arguments: Array<out Any>,
    )

    fun match(value: String): Match? {
        /**
         * Example: "3 slides" matches the slides rule and returns smart_copy_60a0f279 with
         * arguments ["3"], because drop(1) removes the whole-match group.
         */
        rules.forEach { rule ->
            rule.pattern.matchEntire(value)?.let { match ->
                return Match(rule.resourceName, match.groupValues.drop(1).toTypedArray())
            }
        }
        /**
         * Null when no rule matches. An empty string is one such case, since every pattern needs
         * at least one captured character plus a fixed suffix.
         */
        return null
    }

    data class Rule(
        val pattern: Regex,
        val resourceName: String,
    )

    /**
     * The lazy .+? capture is still forced by matchEntire to take everything before the fixed
     * suffix, so "1,024 words" captures "1,024".
     */
    private val rules =
        listOf(
            Rule(Regex("^(.+?)\\ words$"), "smart_copy_aaaa0b98"),
            Rule(Regex("^(.+?)\\ repeated\\ values$"), "smart_copy_4b8ac3b2"),
            Rule(Regex("^(.+?)\\ sheets$"), "smart_copy_2d52139d"),
            Rule(Regex("^(.+?)\\ slides$"), "smart_copy_60a0f279"),
            Rule(Regex("^(.+?)\\ structured\\ table\\(s\\)\\ detected\\.$"), "smart_copy_1ef33ad1"),
            Rule(Regex("^(.+?)\\ tables$"), "smart_copy_52db50ff"),
            Rule(Regex("^(.+?)\\ words$"), "smart_copy_e650bbb7"),
            Rule(Regex("^(.+?)\\ outline\\ items$"), "smart_copy_92b2e60d"),
            Rule(Regex("^(.+?)\\ sections\\ can\\ be\\ inserted\\ into\\ the\\ current\\ document\\.$"), "smart_copy_7c85ce75"),
            Rule(Regex("^\\.(.+?)\\ legacy\\ format$"), "smart_copy_e34f4ea2"),
            Rule(Regex("^The\\ presentation\\ has\\ (.+?)\\ slides\\ and\\ can\\ benefit\\ from\\ a\\ consistency\\ review\\.$"), "smart_copy_52ce9ee5"),
        )
}
