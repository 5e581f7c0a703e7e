package app.tasks

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder

/**
 * The descriptor of an enum whose serial names are its constants' names: [serialName] with
 * [elementsCount] elements, each added by [addElement] in declaration order. Its kind is
 * [SerialKind.ENUM], which is what makes a name clash read "enum value" rather than "property".
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class, SealedSerializationApi::class)
class EnumNamesDescriptor(
    override val serialName: String,
    override val elementsCount: Int
) : SerialDescriptor {

    private val names = ArrayList<String>(elementsCount)
    private val optional = ArrayList<Boolean>(elementsCount)

    override val kind: SerialKind get() = SerialKind.ENUM

    /** Adds the next constant, named [name]; [isOptional] marks one that may be left out. */
    fun addElement(name: String, isOptional: Boolean = false) {
        names.add(name)
        optional.add(isOptional)
    }

    override fun getElementName(index: Int): String = names[index]

    /** The index of the constant named [name], or [CompositeDecoder.UNKNOWN_NAME]. */
    override fun getElementIndex(name: String): Int =
        names.indexOf(name).takeIf { it >= 0 } ?: CompositeDecoder.UNKNOWN_NAME

    /** Constants here carry no annotations of their own. */
    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    /** Each constant is an object with no elements, named "enum name.constant name". */
    override fun getElementDescriptor(index: Int): SerialDescriptor =
        buildSerialDescriptor("$serialName.${names[index]}", StructureKind.OBJECT)

    override fun isElementOptional(index: Int): Boolean = optional[index]

    override fun toString(): String = names.joinToString(", ", "$serialName(", ")")
}
