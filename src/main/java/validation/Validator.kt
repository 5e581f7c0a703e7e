package validation

import kotlinx.serialization.descriptors.SerialDescriptor
import naming.ClassInfo
import naming.NamesAnnotation

/** Checks a class's declared names against the format it is decoded under. */
object Validator {

    /**
     * Throws [IllegalNameException] when [descriptor] gives an element further names
     * ([NamesAnnotation]) while [info]'s format reads serial names only, so such a class is
     * rejected before its names are collected.
     */
    @JvmStatic
    fun validate(info: ClassInfo, descriptor: SerialDescriptor) {
        if (info.config.useAlternativeNames) return
        for (index in 0 until descriptor.elementsCount) {
            if (descriptor.getElementAnnotations(index).any { it is NamesAnnotation }) {
                throw IllegalNameException(
                    "Element ${descriptor.getElementName(index)} of $descriptor has further names, " +
                        "but the format reads serial names only"
                )
            }
        }
    }
}
