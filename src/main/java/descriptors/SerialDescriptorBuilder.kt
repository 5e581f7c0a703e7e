package descriptors

import kotlinx.serialization.descriptors.SerialDescriptor as ClassDescriptor

/**
 * Collects the elements of a [SerialDescriptor] named [serialName] while a builder action runs;
 * reflow.ReflowUtils reads [elements] afterwards for the element count.
 */
class SerialDescriptorBuilder(@JvmField val serialName: String) {
    /** Annotations of the described class itself. */
    @JvmField
    var annotations: List<Annotation> = emptyList()

    /** Element names, in the order they were added. */
    @JvmField
    val elements = ArrayList<String>()

    @JvmField
    internal val descriptors = ArrayList<ClassDescriptor>()

    @JvmField
    internal val elementAnnotations = ArrayList<List<Annotation>>()

    @JvmField
    internal val optionality = ArrayList<Boolean>()

    /**
     * Adds an element; a repeated [elementName] is refused, since elements are looked up by name.
     */
    fun element(
        elementName: String,
        descriptor: ClassDescriptor,
        annotations: List<Annotation> = emptyList(),
        isOptional: Boolean = false,
    ) {
        require(elementName !in elements) { "Element with name '$elementName' is already registered in $serialName" }
        elements.add(elementName)
        descriptors.add(descriptor)
        elementAnnotations.add(annotations)
        optionality.add(isOptional)
    }
}
