/*
 * Pairs a batch source Uri with its display name.
 */
package com.sysafen.ezteditor.feature.formatconvert

import android.net.Uri

data class BatchSource(
    val uri: Uri,
    val displayName: String,
)
