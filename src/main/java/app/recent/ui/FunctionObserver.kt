/*
 * Adapts a one-argument function into a LiveData Observer that forwards each value to it; equality
 * and hash code come from the wrapped function alone, so wrappers of the same function compare
 * equal whatever their mode.
 */
package app.recent.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(
    // Variant tag set by the caller; every variant behaves the same
    val mode: Int,
    private val delegate: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun onChanged(value: Any?) {
        delegate.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            delegate == other.functionDelegate
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = delegate
}
