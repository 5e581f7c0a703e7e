// Stand-in for the wxiwei Office document engine (com.wxiwei.office), which no registry serves: no
// document can be opened, so callers take their own failure paths.
package com.wxiwei.office.common.draw;

import android.graphics.Canvas;

/** A request to draw one page onto a canvas. */
public class CanvasAndPage {
    public final Canvas canvas;
    public final int page;

    public CanvasAndPage(Canvas canvas, int page) {
        this.canvas = canvas;
        this.page = page;
    }
}
