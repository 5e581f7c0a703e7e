/*
 * Snaps a value to steps of 1/scale, never below minimum; during interaction a positive fixed
 * value wins.
 */
package com.sysafen.ezteditor.core.common

import kotlin.math.roundToInt

object StableRasterPolicy {
    fun bucket(
        value: Float,
        scale: Float,
        minimum: Float = 0.25f,
    ): Float {
        // Example: 1.3 at scale 4 rounds 5.2 to 5, giving 1.25.
        return maxOf(minimum, (value * scale).roundToInt() / scale)
    }

    fun duringInteraction(
        value: Float,
        fixed: Float,
        scale: Float,
        minimum: Float = 0.25f,
    ): Float = if (fixed > 0f) fixed else bucket(value, scale, minimum)
}
