package app.dispatch

import android.view.ViewGroup

/**
 * The panel of one reader mode (edit, redact, pages ...). Switching modes detaches the old
 * mode's panel from the reader's panel and tool containers and attaches the new one's.
 */
interface ModePanel {
    /**
     * Shows the panel in [panelContainer] and its tools in [toolContainer], working for [host]
     * (the viewer's ViewerActionHandler); its sheets dock through [sheets] (the chrome's
     * SheetFactory).
     */
    fun attach(host: Any?, panelContainer: ViewGroup, toolContainer: ViewGroup, sheets: Any?)

    /** Removes from both containers what [attach] put there. */
    fun detach(panelContainer: ViewGroup, toolContainer: ViewGroup)
}
