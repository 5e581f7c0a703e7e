package com.sysafen.ezteditor.core.common

/**
 * Whether a reader's toolbar is shown while the user reads. Outside reading mode the toolbar is
 * always visible; in reading mode a tap ([toggle]) shows or hides it. [thresholdPx] is the scroll
 * distance the viewer's gesture code waits for before it slides the toolbar away.
 */
class ReadingToolbarState(val thresholdPx: Float) {
    private var reading = false

    /** True when the toolbar should be on screen. */
    var isVisible: Boolean = true
        private set

    /** Entering reading mode keeps the toolbar as it is; leaving it shows the toolbar. */
    fun setReading(reading: Boolean) {
        this.reading = reading
        if (!reading) isVisible = true
    }

    /** Flips the toolbar in reading mode; outside it the toolbar stays visible. */
    fun toggle() {
        isVisible = if (reading) !isVisible else true
    }
}
