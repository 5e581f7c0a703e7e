package naming

/**
 * The format a class is decoded under, as far as names go: its [config] says whether elements may
 * be read under the further names of a [NamesAnnotation].
 */
class ClassInfo(@JvmField val config: Config) {

    /** The naming settings of a format. */
    class Config(
        /** False when a format reads each element under its serial name only. */
        @JvmField val useAlternativeNames: Boolean = true
    )
}
