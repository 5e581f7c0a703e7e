/*
 * Packages one no-argument SlidesSession call as a deferred Action: modes 0 to 8 each map to a
 * static query or export whose result invoke() returns, and any other mode breaks the undo group
 * instead.
 */
package com.sysafen.ezteditor.core.engine;

import functions.Action;

public final class SlidesSessionQuery implements Action {

    public final SlidesSession session;
    // Selects which session call invoke() makes
    public final int mode;

    public SlidesSessionQuery(SlidesSession session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: return SlidesSession.undoOf(session);
            case 1: return SlidesSession.searchChunksOf(session);
            case 2: return SlidesSession.refreshMetaOf(session);
            case 3: return SlidesSession.redoOf(session);
            case 4: return SlidesSession.exportPptxBytes(session);
            case 5: return SlidesSession.exportPdfOf(session);
            case 6: return SlidesSession.documentFontNamesOf(session);
            case 7: return SlidesSession.exportOdpOf(session);
            case 8: return SlidesSession.fontsChangedOf(session);
            // Every mode outside 0 to 8, negative ones included, lands here, and it is the only
            // branch that returns Unit rather than a session result.
            default:
                SlidesSession.breakUndoGroupOf(session);
                return kotlin.Unit.INSTANCE;
        }
    }
}
