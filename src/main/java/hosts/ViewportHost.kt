package hosts

import overlay.ViewportController

/**
 * Something drawn over a zoomable page (a selection, a note marker) that needs the page's
 * viewport to place itself; [owner] is the screen part that holds that viewport.
 */
interface ViewportHost {
    val owner: Owner

    /** Holds the page viewport; [viewport] is null until the page is laid out. */
    interface Owner {
        val viewport: ViewportController?
    }
}
