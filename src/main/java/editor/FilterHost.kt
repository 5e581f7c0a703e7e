package editor

import photoeditor.data.FilterType

/**
 * Receives the filter the user picks in the photo editor's filter strip (nortezo.FilterAdapter);
 * PhotoFilterFragment passes a lambda that applies it to the current page.
 */
fun interface FilterHost {
    /** Called with the picked [filterType]. */
    fun onFilterSelected(filterType: FilterType)
}
