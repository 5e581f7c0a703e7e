package q5

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import photoeditor.data.FilterType

/**
 * One adjustment a [app.filter.FilterProcessor] offers: the editor's [type] (contrast, brightness,
 * sharpen) paired with the GPUImage [filter] that renders it, so the processor can find the GL
 * filter for the slider the user moves.
 */
class FilterEntry(val type: FilterType, val filter: GPUImageFilter)
