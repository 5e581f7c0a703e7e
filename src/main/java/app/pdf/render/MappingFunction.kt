/*
 * Implements a one-argument function whose behaviour is fixed by the integer kind given at
 * construction. invoke casts its input to the type that kind expects and returns a derived value:
 * a two-digit hex byte, a number plus one as text, a currency code, a random number, a null check,
 * a copied PageState or a serializer looked up for a KClass. An input of the wrong type throws
 * ClassCastException from the cast. The secondary constructor ignores its owner and always selects
 * kind 9.
 */
package app.pdf.render

import android.icu.util.Currency
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.serializerOrNull
import photoeditor.data.PageState
import kotlin.random.Random
import kotlin.reflect.KClass

@OptIn(InternalSerializationApi::class)
internal class MappingFunction(private val kind: Int) : (Any?) -> Any? {

    // The owner is not needed by the descriptor builder step.
    constructor(owner: PolymorphicSerializer<*>) : this(9)

    override fun invoke(input: Any?): Any? = when (kind) {
        // Masking with 0xff maps a negative byte into 0..255, so -1 formats as "ff" and 10 as
        // "0a".
        0 -> "%02x".format((input as Byte).toInt() and 0xff)
        1 -> ((input as Int) + 1).toString()
        2 -> ((input as Int) + 1).toString()
        3 -> (input as Currency).currencyCode
        4 -> (input as Currency).currencyCode
        5 -> Random.nextInt(2147418112) + 65536
        6 -> input == null
        7 -> input
        8 -> {
            val copy = (input as PageState).copy()
            // corners gets its own array copy of cornersWithAI, and null stays null.
            copy.corners = copy.cornersWithAI?.copyOf()
            copy
        }
        9 -> {
            (input as ClassSerialDescriptorBuilder).annotations = emptyList()
            Unit
        }
        10 -> {
            @Suppress("UNCHECKED_CAST")
            val kClass = input as KClass<Any>
            // Interfaces with no generated serializer fall back to a PolymorphicSerializer; any
            // other class without one yields null.
            kClass.serializerOrNull() ?: if (kClass.java.isInterface) PolymorphicSerializer(kClass) else null
        }
        else -> {
            @Suppress("UNCHECKED_CAST")
            val kClass = input as KClass<Any>
            val serializer = kClass.serializerOrNull() ?: if (kClass.java.isInterface) PolymorphicSerializer(kClass) else null
            // A null serializer stays null; otherwise the nullable wrapper also accepts null
            // values.
            serializer?.nullable
        }
    }
}
