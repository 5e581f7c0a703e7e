/*
 * Bound function value that toggles pause on its ReadAloudController receiver; if the receiver is
 * another type, the cast throws.
 */
package com.sysafen.ezteditor.feature.editor

import kotlin.jvm.internal.FunctionReference

internal class TogglePauseFunction(receiver: Any?) : FunctionReference(0, receiver, ReadAloudController::class.java, "togglePause", "togglePause()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as ReadAloudController).togglePause()
    }
}
