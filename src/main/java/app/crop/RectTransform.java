package app.crop;

import android.graphics.RectF;

/**
 * Converts crop rectangles between image space (where the crop model
 * keeps them) and screen space (where the user drags them).
 */
public interface RectTransform {
    /**
     * Applied to page bounds and the model's crop rect for display.
     */
    RectF toScreenSpace(RectF r);
    RectF toImageSpace(RectF r);
}
