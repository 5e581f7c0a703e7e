/*
 * Holds the editing state of one image page: its source Uri and original size, optional corner
 * arrays, filter, rotation, horizontal flip and four float adjustments. Most fields are var, so
 * callers edit a state in place. deepCopy gives a snapshot whose corner arrays are fresh copies,
 * so later writes to either object's arrays do not reach the other. equals, hashCode and toString
 * are written by hand because the generated data-class versions would treat the IntArray fields by
 * reference rather than by contents.
 */
package photoeditor.data

import android.net.Uri
import java.util.Arrays

// --- Core data structures ---

data class PageState(
        val uri: Uri,
        val originalWidth: Int,
        val originalHeight: Int,
        var corners: IntArray?,
        var cornersWithAI: IntArray?,
        var filterType: FilterType,
        var rotation: Int,
        var flipX: Boolean,
        var brightness: Float,
        var contrast: Float,
        var saturation: Float,
        var warmth: Float
) {
    // Copy that owns its own corner arrays
    fun deepCopy(): PageState =
            PageState(
                    uri,
                    originalWidth,
                    originalHeight,
                    corners?.copyOf(),
                    cornersWithAI?.copyOf(),
                    filterType,
                    rotation,
                    flipX,
                    brightness,
                    contrast,
                    saturation,
                    warmth
            )

    /**
     * Two states are equal when every field matches, with corner arrays compared element by
     * element: two null arrays match, and a null array never matches a non-null one. Floats use
     * IEEE comparison, so a NaN brightness makes two separate instances unequal; only the identity
     * check on the first line still returns true.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other, or any other class, returns false here, before the cast below can fail.
        if (javaClass != other?.javaClass) return false
        other as PageState
        return uri == other.uri &&
                originalWidth == other.originalWidth &&
                originalHeight == other.originalHeight &&
                corners.contentEquals(other.corners) &&
                cornersWithAI.contentEquals(other.cornersWithAI) &&
                filterType == other.filterType &&
                rotation == other.rotation &&
                flipX == other.flipX &&
                brightness == other.brightness &&
                contrast == other.contrast &&
                saturation == other.saturation &&
                warmth == other.warmth
    }

    /**
     * Folds the fields in the order equals checks them, multiplying the running value by 31 before
     * each addition, so states that are equal by contents hash alike. Arrays use contentHashCode,
     * which is 0 for null; for two fields a=1 and b=2 the fold gives 31*1+2 = 33.
     */
    override fun hashCode(): Int =
            31 *
                    (31 *
                            (31 *
                                    (31 *
                                            (31 *
                                                    (31 *
                                                            (31 *
                                                                    (31 *
                                                                            (31 *
                                                                                    (31 *
                                                                                            (31 *
                                                                                                    (31 *
                                                                                                            uri.hashCode() +
                                                                                                            originalWidth) +
                                                                                                    originalHeight) +
                                                                                            corners.contentHashCode()) +
                                                                                    cornersWithAI.contentHashCode()) +
                                                                            filterType.hashCode()) +
                                                                    rotation) +
                                                            flipX.hashCode()) +
                                                    false.hashCode()) +
                                            brightness.hashCode()) +
                                    contrast.hashCode()) +
                            saturation.hashCode()) +
                    warmth.hashCode()

    /**
     * Arrays.toString prints the corner arrays as their values, such as [0, 0, 100, 0], or as
     * null.
     */
    override fun toString(): String =
            "PageState(uri=$uri, originalWidth=$originalWidth, originalHeight=$originalHeight, corners=${Arrays.toString(corners)}, cornersWithAI=${Arrays.toString(cornersWithAI)}, filterType=$filterType, rotation=$rotation, flipX=$flipX, flipY=false, brightness=$brightness, contrast=$contrast, saturation=$saturation, warmth=$warmth)"
}
