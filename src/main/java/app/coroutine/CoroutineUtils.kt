package app.coroutine

import app.support2.ActionCallback
import kotlin.coroutines.Continuation

var cachedState: ActionCallback? = null
val defaultState = ActionCallback(null, null, null, 10)

fun checkFrame(frame: Continuation<*>) {
    // Nothing to do beyond requiring a non-null frame.
}

/**
 * Always allocates a new Integer, bypassing the cache used by Integer.valueOf.
 */
fun boxInt(i: Int): java.lang.Integer {
    return java.lang.Integer(i)
}
