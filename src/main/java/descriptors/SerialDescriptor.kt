/*
 * Turns what a SerialDescriptorBuilder collected into a kotlinx-serialization descriptor. The
 * constructor copies the builder's four parallel element lists, so position i in each describes
 * the same element. It also builds a name-to-index map for lookups by name. The per-element
 * getters read those lists directly and throw for an index out of range.
 */
package descriptors

import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.SerialDescriptor as ClassDescriptor

/**
 * kotlinx-serialization descriptor made from what a [SerialDescriptorBuilder] collected.
 */
@OptIn(kotlinx.serialization.SealedSerializationApi::class)
class SerialDescriptor(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    /** Descriptors of the type arguments, e.g. the element type of a generic box. */
    @JvmField val typeParameters: List<ClassDescriptor>,
    builder: SerialDescriptorBuilder,
) : ClassDescriptor {
    /**
     * Copied when the descriptor is built, so elements added to the builder later are not seen
     * here.
     */
    private val names = builder.elements.toList()
    private val descriptors = builder.descriptors.toList()
    private val elementAnnotations = builder.elementAnnotations.toList()
    private val optionality = builder.optionality.toList()
    /**
     * The builder refuses repeated names, so no key collides; names [a, b] give {a=0, b=1}.
     */
    private val indices = names.withIndex().associate { it.value to it.index }

    override val annotations: List<Annotation> = builder.annotations

    override fun getElementName(index: Int): String = names[index]

    /** Index of the element named [name], or CompositeDecoder.UNKNOWN_NAME (-3). */
    override fun getElementIndex(name: String): Int = indices[name] ?: -3

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElementDescriptor(index: Int): ClassDescriptor = descriptors[index]

    override fun isElementOptional(index: Int): Boolean = optionality[index]

    /**
     * Lists each element as name and serial name, e.g. Box(value: kotlin.Int).
     */
    override fun toString(): String =
        names.indices.joinToString(", ", "$serialName(", ")") { "${names[it]}: ${descriptors[it].serialName}" }
}
