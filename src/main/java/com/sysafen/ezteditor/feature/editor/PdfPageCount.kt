/*
 * Returns the page count for a native PDF handle.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.VdNative

private fun pdfPageCount(pdf: Long) = VdNative.pdfPageCount(pdf)
