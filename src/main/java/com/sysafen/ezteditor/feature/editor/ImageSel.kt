/*
 * Selected picture or chart: its position, frame rect and height-to-width aspect.
 */
package com.sysafen.ezteditor.feature.editor

import com.sysafen.ezteditor.core.engine.DocPosition

data class ImageSel(val pos: DocPosition, val rect: FloatArray, val isChart: Boolean, val aspect: Float)
