package app.pdf.render

import android.icu.util.Currency
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import photoeditor.data.PageState
import kotlin.random.Random

/**
 * kind selects the mapping in invoke, and any kind not listed uses the else branch.
 */
internal class MappingFunction(private val kind: Int) : (Any?) -> Any? {

    // The owner is not needed by the descriptor builder step.
    constructor(owner: xo.a_2) : this(9)

    override fun invoke(input: Any?): Any? = when (kind) {
        // Masking to 0..255 makes negative bytes print as two hex digits, so -1 gives "ff".
        0 -> "%02x".format((input as Byte).toInt() and 0xff)
        1 -> ((input as Int) + 1).toString()
        2 -> ((input as Int) + 1).toString()
        3 -> (input as Currency).currencyCode
        4 -> (input as Currency).currencyCode
        // The result lies in 65536..2147483647.
        5 -> Random.nextInt(2147418112) + 65536
        6 -> input == null
        7 -> input
        8 -> {
            val copy = (input as PageState).copy()
            // activeIndices gets its own array copy of savedIndices, and null stays null.
            copy.activeIndices = copy.savedIndices?.copyOf()
            copy
        }
        9 -> {
            (input as ClassSerialDescriptorBuilder).annotations = emptyList()
            Unit
        }
        10 -> {
            val kClass = input as so.c_2
            qe.b_2.K(kClass) ?: if (bp.d1_2.g(kClass)) xo.e_2(kClass) else null
        }
        else -> {
            val kClass = input as so.c_2
            val serializer = qe.b_2.K(kClass) ?: if (bp.d1_2.g(kClass)) xo.e_2(kClass) else null
            serializer?.let { com.bumptech.glide.e_2.o(it) }
        }
    }
}
