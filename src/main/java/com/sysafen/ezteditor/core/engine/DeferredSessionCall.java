/*
 * Wraps one hit-test call on an editor session as a parameterless Action so it can run later:
 * invoke() casts target by mode and passes index and the x, y point to SheetSession.hitCellOf for
 * mode 0 or to SlidesSession.hitShapeOf for any other mode.
 */
package com.sysafen.ezteditor.core.engine;

import functions.Action;

public final class DeferredSessionCall implements Action {

    public final Object target;
    public final int index;
    public final float x;
    public final float y;
    // 0 calls into a SheetSession, anything else into a SlidesSession
    public final int mode;

    public DeferredSessionCall(Object target, int index, float x, float y, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: return SheetSession.hitCellOf((SheetSession) target, index, x, y);
            default: return SlidesSession.hitShapeOf((SlidesSession) target, index, x, y);
        }
    }
}
