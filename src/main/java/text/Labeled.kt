package text

/** Something that carries a text label, read where the label is shown or logged. */
interface Labeled {
    /** The label, or null when none was given. */
    fun label(): String?
}
