package app.dialogs;

import chrome.ChromeSheet;
import chrome.SheetOverlay;

/**
 * The dialogs the PDF viewer's chrome has open, one slot each. The back key offers itself to
 * them in the order of the fields below; a pending slot holds a dialog that is still being
 * built, so back is swallowed until it shows.
 */
public final class DialogSlots {
    /** Overlay over the whole window (e.g. a picker opened from the dock). */
    public SheetOverlay primaryOverlay;
    /** Overlay opened from inside the primary one. */
    public SheetOverlay secondaryOverlay;
    /** Overlay being prepared. */
    public SheetOverlay pendingOverlay;
    /** Sheet opened from the active one. */
    public ChromeSheet secondarySheet;
    /** The mode's sheet on screen. */
    public ChromeSheet activeSheet;
    /** Sheet being prepared. */
    public ChromeSheet pendingSheet;

    /**
     * Closes every dialog in the slots for {@code reason} and empties them, the ones opened last
     * first, so none outlives the mode it belongs to.
     */
    public void closeAll(int reason) {
        SheetOverlay[] overlays = {secondaryOverlay, primaryOverlay, pendingOverlay};
        ChromeSheet[] sheets = {secondarySheet, activeSheet, pendingSheet};
        primaryOverlay = secondaryOverlay = pendingOverlay = null;
        secondarySheet = activeSheet = pendingSheet = null;
        for (SheetOverlay overlay : overlays) {
            if (overlay != null) {
                overlay.dismiss(reason);
            }
        }
        for (ChromeSheet sheet : sheets) {
            if (sheet != null) {
                sheet.dismiss(reason);
            }
        }
    }
}
