/*
 * Provides stateless static helpers: string assembly from prefixes, numbers and suffixes; protobuf
 * size arithmetic; integer scaling; mapping small state numbers to names; and applying a fragment
 * view's final visibility inside its container. The helpers do not call one another and share
 * nothing except what callers pass in. Variants that take a StringBuilder append to the caller's
 * builder, so it keeps the added text, and they return its whole contents. Several helpers throw
 * instead of returning: throwCastFailure on empty iterators or null elements, requireNullObject on
 * non-null values, and getConstraintSideName on unknown numbers.
 */
package app.fragment.effects

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.WireFormatSizes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import enums.Ordinals
import java.util.Collections
import java.util.HashMap

object SpecialEffectsHelper {

    /**
     * computeTagSize gives the byte length of the tag for field number a. Field 1 has a one-byte
     * tag, so sumOfThree(1, 4, 2) = 1 + 4 + 2 = 7, while field 16 needs two bytes.
     */
    @JvmStatic
    fun sumOfThree(a: Int, b: Int, c: Int): Int = WireFormatSizes.computeTagSize(a) + b + c

    /**
     * The first term is a's varint length: 0 to 127 take 1 byte, 128 to 16383 take 2, and negative
     * values count as large unsigned numbers taking 5. So sumOfFour(300, 1, 2, 3) = 2 + 6 = 8.
     */
    @JvmStatic
    fun sumOfFour(a: Int, b: Int, c: Int, d: Int): Int = WireFormatSizes.computeUInt32SizeNoTag(a) + b + c + d

    /**
     * next throws NoSuchElementException on an empty iterator, and !! throws NullPointerException
     * on a null element. Otherwise the exception is returned, not thrown, so the caller must throw
     * it.
     */
    @JvmStatic
    fun throwCastFailure(iterator: Iterator<*>): ClassCastException {
        iterator.next()!!.javaClass
        return ClassCastException()
    }

    @JvmStatic
    fun concatIntPairWithStrings(first: Int, second: Int, prefix: String, separator: String?): String {
        return StringBuilder(prefix).append(first).append(separator).append(second).toString()
    }

    @JvmStatic
    fun concatIntWithStrings(value: Int, prefix: String, suffix: String?): String {
        return StringBuilder(prefix).append(value).append(suffix).toString()
    }

    @JvmStatic
    fun appendIntAndString(value: Int, suffix: String?, builder: StringBuilder): String {
        builder.append(value).append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendLongAndString(value: Long, suffix: String?, builder: StringBuilder): String {
        builder.append(value).append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun appendExceptionLabel(recyclerView: RecyclerView, builder: StringBuilder): String {
        // RecyclerView.exceptionLabel() is package-private; this is the same label built from
        // the public getters.
        builder.append(" $recyclerView, adapter:${recyclerView.adapter}, layout:${recyclerView.layoutManager}, context:${recyclerView.context}")
        return builder.toString()
    }

    @JvmStatic
    fun concatClassWithStrings(type: Class<*>?, prefix: String, suffix: String?): String {
        return StringBuilder(prefix).append(type).append(suffix).toString()
    }

    @JvmStatic
    fun concatFragmentWithStrings(prefix: String, fragment: Fragment?, suffix: String?): String {
        return StringBuilder(prefix).append(fragment).append(suffix).toString()
    }

    @JvmStatic
    fun concatThreeStrings(prefix: String, middle: String?, suffix: String?): String =
        prefix + middle + suffix

    @JvmStatic
    fun concatFourStrings(a: String, b: String?, c: String?, d: String?): String =
        a + b + c + d

    @JvmStatic
    fun concatFiveStrings(a: String, b: String?, c: String?, d: String?, e: String?): String =
        a + b + c + d + e

    @JvmStatic
    fun appendTwoStrings(builder: StringBuilder, a: String?, b: String?): String {
        builder.append(a)
        builder.append(b)
        return builder.toString()
    }

    @JvmStatic
    fun appendThreeStrings(builder: StringBuilder, a: String?, b: String?, c: String?): String {
        builder.append(a)
        builder.append(b)
        builder.append(c)
        return builder.toString()
    }

    @JvmStatic
    fun appendBooleanAndChar(builder: StringBuilder, value: Boolean, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    @JvmStatic
    fun buildStringBuilderWithInts(
        first: Int,
        second: Int,
        prefix: String,
        middle: String?,
        suffix: String?,
    ): StringBuilder {
        return StringBuilder(prefix)
            .append(first)
            .append(middle)
            .append(second)
            .append(suffix)
    }

    @JvmStatic
    fun buildStringBuilderWithInt(value: Int, prefix: String, suffix: String?): StringBuilder {
        return StringBuilder(prefix).append(value).append(suffix)
    }

    @JvmStatic
    fun createSynchronizedMap(): MutableMap<Any?, Any?> {
        return Collections.synchronizedMap(HashMap<Any?, Any?>())
    }

    @JvmStatic
    fun requireNullObject(value: Any?) {
        if (value != null) {
            throw ClassCastException()
        }
    }

    @JvmStatic
    fun appendMixedParts(
        builder: StringBuilder,
        prefix: String?,
        middle: String?,
        value: Int,
        suffix: String?,
    ) {
        builder.append(prefix)
        builder.append(middle)
        builder.append(value)
        builder.append(suffix)
    }

    @JvmStatic
    fun appendFourStrings(
        builder: StringBuilder,
        a: String?,
        b: String?,
        c: String?,
        d: String?,
    ) {
        builder.append(a)
        builder.append(b)
        builder.append(c)
        builder.append(d)
    }

    @JvmStatic
    fun divideMultiplyOffset(
        value: Int,
        divisor: Int,
        multiplier: Int,
        offset: Int,
    ): Int {
        return (value / divisor * multiplier) + offset
    }

    @JvmStatic
    fun multiplyDivideOffset(
        value: Int,
        multiplier: Int,
        divisor: Int,
        offset: Int,
    ): Int {
        return (value * multiplier / divisor) + offset
    }

    @JvmStatic
    fun getConstraintSideName(value: Int): String {
        return when (value) {
            1 -> "NONE"
            2 -> "LEFT"
            3 -> "TOP"
            4 -> "RIGHT"
            5 -> "BOTTOM"
            6 -> "BASELINE"
            7 -> "CENTER"
            8 -> "CENTER_X"
            9 -> "CENTER_Y"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun applyVisibilityState(finalState: Int, view: View, container: ViewGroup) {
        if (FragmentManager.isLoggingEnabled(2)) Log.v("FragmentManager", "SpecialEffectsController: Calling apply state")
        // Uses the view's actual parent, which may differ from container, to decide whether the
        // view must be attached or detached.
        val viewContainer = view.parent as? ViewGroup
        // This switches on the ordinal from Ordinals.ordinal, not on finalState directly.
        // Ordinals other than 0 to 3 leave the view untouched.
        when (Ordinals.ordinal(finalState)) {
            1 -> {
                if (FragmentManager.isLoggingEnabled(2)) Log.v(
                    "FragmentManager",
                    "SpecialEffectsController: Setting view $view to VISIBLE"
                )
                // Adding only when the view has no parent avoids addView's IllegalStateException
                // for a view that already has one.
                if (viewContainer == null) {
                    if (FragmentManager.isLoggingEnabled(2)) Log.v(
                        "FragmentManager",
                        "SpecialEffectsController: Adding view $view to Container $container"
                    )
                    container.addView(view)
                }
                view.setVisibility(View.VISIBLE)
            }

            2 -> {
                if (FragmentManager.isLoggingEnabled(2)) Log.v(
                    "FragmentManager",
                    "SpecialEffectsController: Setting view $view to GONE"
                )
                view.setVisibility(View.GONE)
            }

            3 -> {
                if (FragmentManager.isLoggingEnabled(2)) Log.v(
                    "FragmentManager",
                    "SpecialEffectsController: Setting view $view to INVISIBLE"
                )
                view.setVisibility(View.INVISIBLE)
            }

            0 -> {
                // Removes the view from its current parent, not necessarily from container. A view
                // with no parent is left as is.
                if (viewContainer != null) {
                    if (FragmentManager.isLoggingEnabled(2)) Log.v(
                        "FragmentManager",
                        "SpecialEffectsController: Removing view $view from container $viewContainer"
                    )
                    viewContainer.removeView(view)
                }
            }
        }
    }

    @JvmStatic
    fun getVisibilityStateName(state: Int): String = when (state) {
        1 -> "REMOVED"
        2 -> "VISIBLE"
        3 -> "GONE"
        4 -> "INVISIBLE"
        else -> "null"
    }

    @JvmStatic
    fun getAddRemoveStateName(state: Int): String = when (state) {
        1 -> "NONE"
        2 -> "ADDING"
        3 -> "REMOVING"
        else -> "null"
    }
}
