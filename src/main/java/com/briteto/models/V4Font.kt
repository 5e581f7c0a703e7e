/*
 * Pairs a loaded Typeface with the name shown for it.
 */
package com.briteto.models

import android.graphics.Typeface

data class V4Font(
    val font: Typeface,
    val displayName: String
)
