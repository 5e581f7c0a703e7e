package app.search;

import app.dispatch.PdfController;

import chrome.ChromeSheet;

/**
 * The search of the PDF viewer while it is open: the results sheet when one is on screen, and
 * the controller that opened the search and closes it when there is no sheet to hide.
 */
public final class SearchOverlay {
    /** Results sheet; null while only the search bar shows. */
    public ChromeSheet sheet;
    /** The viewer's controller that owns this search. */
    public final PdfController controller;

    public SearchOverlay(PdfController controller) {
        this.controller = controller;
    }
}
