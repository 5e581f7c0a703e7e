package translators

import xmlsource.TranslatorRegistry

/** A converter made of element translators, found by element name in its [registry]. */
abstract class TranslatorSet {
    @JvmField
    var registry: TranslatorRegistry? = null
}
