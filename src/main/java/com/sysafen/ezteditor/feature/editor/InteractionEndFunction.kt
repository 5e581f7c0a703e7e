/*
 * Function value bound to a ReadingToolbarController that calls onInteractionEnd on it each time
 * it is invoked, so it can be passed as a callback.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.ui.ReadingToolbarController
import kotlin.jvm.internal.FunctionReference

internal class InteractionEndFunction(receiver: Any?) : FunctionReference(0, receiver, ReadingToolbarController::class.java, "onInteractionEnd", "onInteractionEnd()V", 0), () -> Any? {
    override fun invoke() {
        (receiver as ReadingToolbarController).onInteractionEnd()
    }
}
