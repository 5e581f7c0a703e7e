package editor

import photoeditor.data.PageState

/**
 * The brightness, contrast, saturation and warmth shown on the adjust sliders, written into a page
 * by [PhotoEditorViewModel.updatePage]: the page keeps everything else (image, corners, filter).
 */
data class AdjustSnapshot(
    val brightness: Float,
    val contrast: Float,
    val saturation: Float,
    val warmth: Float,
) : (PageState) -> PageState {
    override fun invoke(page: PageState): PageState =
        page.copy(brightness = brightness, contrast = contrast, saturation = saturation, warmth = warmth)
}
