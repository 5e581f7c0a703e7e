package rules

import scanning.Scanner

/**
 * Decides, character by character, how far a named rule of the [Scanner] reaches. [kind] picks
 * the rule; kind 23 is the line break: an optional `\r` followed by `\n`, or a lone `\r`.
 */
class RuleCallback(@JvmField val kind: Int) {

    /**
     * Returns the end of the match that starts at [start] in [text], or -1 when the rule does not
     * match there.
     */
    fun matchAt(text: CharSequence, start: Int): Int {
        if (start >= text.length) return -1
        return when (kind) {
            23 -> when (text[start]) {
                '\n' -> start + 1
                '\r' -> if (start + 1 < text.length && text[start + 1] == '\n') start + 2 else start + 1
                else -> -1
            }
            else -> -1
        }
    }
}
