package scanning

import rules.RuleCallback
import spans.TextRange

/**
 * Reads [text] from [position] on for the markup parser's rules. Each rule asks [match] whether
 * it applies at the current position; a match moves the position past the matched characters.
 */
class Scanner(@JvmField val text: CharSequence) {

    /** Index of the next character to read. */
    @JvmField
    var position = 0

    /**
     * Tries the rule [name] (resolved by [rule]) at the current position. On a match [range]
     * receives the matched span, the position moves to its end and true is returned; a miss
     * changes nothing. Example: at "\r\nx" the line-break rule matches `[0, 2)`.
     */
    fun match(range: TextRange, name: String, rule: RuleCallback): Boolean {
        val end = rule.matchAt(text, position)
        if (end < 0) return false
        range.start = position
        range.end = end
        position = end
        return true
    }

    /** The characters between [start] and [end] as a string. */
    fun slice(start: Int, end: Int): String = text.subSequence(start, end).toString()
}
