package com.sysafen.ezteditor.feature.slides

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

/**
 * Thumbnail cache of the slides filmstrip. A cell asks for slide `index` through [bind]; a
 * bitmap rendered for the slide's current content revision is shown at once, anything else is
 * rendered on demand through [render] into a fresh [width] x [height] bitmap, and [onReady]
 * tells the strip to rebind that cell when the render is done. While the strip scrolls no render
 * starts: the wanted slides are remembered and asked for again when scrolling stops, so a
 * fling does not queue a render for every slide passing by.
 *
 * [render] may finish on any thread; the cache is guarded by its own lock.
 */
internal class FilmstripThumbLoader(
    private val host: View,
    private val width: Int,
    private val height: Int,
    private val render: (index: Int, view: Bitmap, done: Runnable) -> Unit,
    private val revisionOf: (index: Int) -> Int,
    private val onReady: (index: Int) -> Unit,
) {
    /** A rendered thumbnail and the content revision it shows. */
    private class Entry(val bitmap: Bitmap, val rev: Int)

    private val lock = Any()
    private val cache = HashMap<Int, Entry>()
    // Slide -> revision being rendered, so a rebind does not start the same render twice.
    private val inFlight = HashMap<Int, Int>()
    // Slides bound while scrolling, rendered once the strip settles.
    private val deferred = LinkedHashSet<Int>()
    private var scrolling = false

    /**
     * Shows slide [index] in [view]: the cached bitmap when its revision is current, else a blank
     * image while a render is requested (or deferred while scrolling).
     */
    fun bind(view: ImageView, index: Int) {
        val rev = revisionOf(index)
        val startRender: Boolean
        synchronized(lock) {
            val entry = cache[index]
            if (entry != null && entry.rev == rev) {
                view.setImageBitmap(entry.bitmap)
                return
            }
            // A stale thumbnail stays visible until the new one is ready.
            if (entry != null) view.setImageBitmap(entry.bitmap) else view.setImageDrawable(null)
            startRender = when {
                inFlight[index] == rev -> false
                scrolling -> { deferred += index; false }
                else -> { inFlight[index] = rev; true }
            }
        }
        if (startRender) request(index, rev)
    }

    /** Starts or stops deferring renders; stopping asks for every slide bound meanwhile. */
    fun setScrolling(scrolling: Boolean) {
        val pending: List<Int>
        synchronized(lock) {
            this.scrolling = scrolling
            if (scrolling) return
            pending = deferred.toList()
            deferred.clear()
        }
        // Rebinding the cells runs bind() again, which now renders them.
        pending.forEach(onReady)
    }

    /** Forgets slide [index]'s thumbnail, so its next bind renders it anew. */
    fun evict(index: Int) {
        synchronized(lock) {
            cache.remove(index)
            inFlight.remove(index)
        }
    }

    /** Forgets every thumbnail (e.g. after fonts changed the rendering of all slides). */
    fun clear() {
        synchronized(lock) {
            cache.clear()
            inFlight.clear()
            deferred.clear()
        }
    }

    private fun request(index: Int, rev: Int) {
        if (width <= 0 || height <= 0) return
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        render(index, bitmap, Runnable {
            val accepted = synchronized(lock) {
                // An evict or clear during the render drops its result.
                if (inFlight[index] != rev) return@synchronized false
                inFlight.remove(index)
                cache[index] = Entry(bitmap, rev)
                true
            }
            if (accepted) onReady(index)
        })
    }
}
