package css

import java.io.Writer

/**
 * Writes CSS rules to [out]. [startRule] opens a rule (closing the one still open), [property]
 * adds a declaration to it; the last rule stays open ([blockOpen]) until the caller writes its
 * `}`. With [pretty] each declaration goes on its own line. Example:
 * `startRule(".P1"); property("font-weight", "bold")` writes `.P1 {font-weight:bold;`.
 */
class CssWriter(@JvmField val out: Writer, @JvmField val pretty: Boolean) {

    /** True while a rule's `{` has been written without its `}`. */
    @JvmField
    var blockOpen = false

    /** Starts the rule for [selector], first closing the rule that is still open. */
    fun startRule(selector: String) {
        if (blockOpen) out.write("}")
        if (pretty) out.write("\n")
        out.write(selector)
        out.write(" {")
        blockOpen = true
    }

    /** Writes `name:value;` into the open rule; outside a rule there is nothing to add it to. */
    fun property(name: String, value: String) {
        check(blockOpen) { "property $name outside a rule" }
        if (pretty) out.write("\n  ")
        out.write(name)
        out.write(":")
        out.write(value)
        out.write(";")
    }
}
