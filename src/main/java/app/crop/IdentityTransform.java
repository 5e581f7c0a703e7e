package app.crop;

import android.graphics.RectF;

/** Identity: screen space and image space coincide. */
public enum IdentityTransform implements RectTransform {
    INSTANCE;
    /**
     * Returns copies, so callers can change the result without touching the input.
     */
    @Override public RectF toScreenSpace(RectF r) { return new RectF(r); }
    @Override public RectF toImageSpace(RectF r) { return new RectF(r); }
}
