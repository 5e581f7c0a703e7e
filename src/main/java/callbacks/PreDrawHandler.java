package callbacks;

import android.view.ViewTreeObserver;

import app.crop.CropOverlay;

/**
 * A pre-draw listener whose {@code kind} says what it keeps in step before each frame is drawn.
 * Kind 1: a crop overlay's screen frame, so the frame follows its page when the page is scrolled
 * or zoomed under it.
 */
public final class PreDrawHandler implements ViewTreeObserver.OnPreDrawListener {
    public final Object target;
    public final int kind;

    public PreDrawHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Always lets the frame be drawn. */
    @Override
    public boolean onPreDraw() {
        switch (kind) {
            case 1:
                ((CropOverlay) target).updateScreenFrame();
                return true;
            default:
                throw new UnsupportedOperationException("PreDrawHandler kind " + kind);
        }
    }
}
