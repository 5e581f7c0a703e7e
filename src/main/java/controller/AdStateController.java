package controller;

import android.graphics.Canvas;

/**
 * What the ink magnifier shows: the page under the finger, drawn again into the magnifier's
 * buffer at a larger scale.
 */
public interface AdStateController {

    /** The page's current zoom; the magnifier draws at 1.8 times this. */
    float currentPageScale();

    /** The colour behind the page, filled before the overlay is drawn. */
    int backgroundColor();

    /** Draws the page content and ink onto {@code canvas}, already scaled and centred. */
    void drawOverlay(Canvas canvas);
}
