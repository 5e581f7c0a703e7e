/*
 * Defers one SlidesSession shape lookup over a start and end index as an Action: mode 0 returns
 * the shape rectangle, mode 1 the shape info, and any other mode the shape text.
 */
package com.sysafen.ezteditor.core.engine;

import functions.Action;

public final class SlidesSessionRangeCall implements Action {

    public final SlidesSession session;
    public final int startIndex;
    public final int endIndex;
    // Selects which session call invoke() makes
    public final int mode;

    public SlidesSessionRangeCall(SlidesSession session, int startIndex, int endIndex, int mode) {
        this.mode = mode;
        this.session = session;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: return SlidesSession.shapeRectOf(session, startIndex, endIndex);
            case 1: return SlidesSession.shapeInfoOf(session, startIndex, endIndex);
            // Any mode other than 0 or 1, such as 2 or -1, falls through to the text lookup.
            default: return SlidesSession.shapeTextOf(session, startIndex, endIndex);
        }
    }
}
