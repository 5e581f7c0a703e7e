package overlay

import android.graphics.RectF

/**
 * What an overlay request produced: the [bounds] of the found item in content coordinates and
 * its [text] (null when it has none).
 */
class OverlayResult(@JvmField val bounds: RectF, @JvmField val text: String?)
