package markup

import scanning.Scanner

/** One inline syntax rule of the markup parser, tried at the scanner's current position. */
interface InlineRule {
    /**
     * Tries the rule at the scanner's position; on a match the scanner has moved past the
     * matched text and the rule has recorded what it found. A miss leaves the scanner unchanged.
     */
    fun tryMatch(timestamp: Scanner): Boolean
}
