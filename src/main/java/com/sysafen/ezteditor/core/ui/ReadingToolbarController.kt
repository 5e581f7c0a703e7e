package com.sysafen.ezteditor.core.ui

import android.view.View

/**
 * Hides the editor's top bar (and the hairline under it) while the user reads, and brings it back
 * when needed: in reading mode a scroll down by the user slides the bar away, a scroll up or a tap
 * ([toggle]) shows it again. Outside reading mode the bar always stays visible.
 *
 * Example: reading, the user drags the document 40 px down the page: the bar hides; dragging back
 * 40 px up shows it.
 */
class ReadingToolbarController(
    private val toolbar: View,
    private val hairline: View?,
) {
    private var reading = false
    private var hidden = false
    private var interacting = false
    /** Distance scrolled in the current direction since the bar last changed. */
    private var pending = 0f

    /** Switches reading mode; leaving it shows the bar at once. */
    fun setReading(reading: Boolean) {
        this.reading = reading
        pending = 0f
        if (!reading) show(animated = false)
    }

    /** Shows a hidden bar or hides a shown one; does nothing outside reading mode. */
    fun toggle() {
        if (!reading) return
        if (hidden) show(animated = true) else hide()
    }

    /**
     * A scroll by [dy] pixels (positive moves further into the document). Only scrolls the user
     * drives ([fromUser]) hide the bar; any scroll back up past the threshold shows it.
     */
    fun onScroll(dy: Float, fromUser: Boolean) {
        if (!reading || dy == 0f) return
        // Direction changes restart the distance count, so small back-and-forth drags do nothing.
        if ((dy > 0f) != (pending > 0f)) pending = 0f
        pending += dy
        when {
            pending > THRESHOLD_PX && !hidden && (fromUser || interacting) -> hide()
            pending < -THRESHOLD_PX && hidden -> show(animated = true)
        }
    }

    /** A touch on the document began; scrolls from now on count as the user's. */
    fun onInteractionStart() {
        interacting = true
        pending = 0f
    }

    fun onInteractionEnd() {
        interacting = false
    }

    private fun hide() {
        hidden = true
        pending = 0f
        val distance = -(toolbar.height + (hairline?.height ?: 0)).toFloat()
        toolbar.animate().translationY(distance).alpha(0f).setDuration(ANIMATION_MS)
            .withEndAction { if (hidden) toolbar.visibility = View.INVISIBLE }.start()
        hairline?.animate()?.translationY(distance)?.alpha(0f)?.setDuration(ANIMATION_MS)?.start()
    }

    private fun show(animated: Boolean) {
        hidden = false
        pending = 0f
        toolbar.visibility = View.VISIBLE
        if (animated) {
            toolbar.animate().translationY(0f).alpha(1f).setDuration(ANIMATION_MS).start()
            hairline?.animate()?.translationY(0f)?.alpha(1f)?.setDuration(ANIMATION_MS)?.start()
        } else {
            toolbar.animate().cancel()
            toolbar.translationY = 0f
            toolbar.alpha = 1f
            hairline?.animate()?.cancel()
            hairline?.translationY = 0f
            hairline?.alpha = 1f
        }
    }

    private companion object {
        const val THRESHOLD_PX = 24f
        const val ANIMATION_MS = 180L
    }
}
