package listeners

/**
 * The party a reader dock (DockBar) reports mode taps to. The dock's cells hand the tapped mode
 * to the listener through their click handler, which reads it back as the viewer's controller.
 */
interface OnModeTapListener
