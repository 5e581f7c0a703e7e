/*
 * Pairs a content URI with the candidate metadata resolved for it.
 */
package com.sysafen.ezteditor.feature.tools

import android.net.Uri

internal data class ResolvedSource(val uri: Uri, val candidate: SourceCandidate)
