package app.support2

/**
 * Three slots of shared state that the steps of one job read and fill in; [kind] names the job
 * (25: an ODT to HTML conversion, holding the document in [first], the style context in
 * [second] and the conversion options in [third]).
 */
class ValueHolder(@JvmField val kind: Int, @JvmField val flag: Boolean) {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null
}
