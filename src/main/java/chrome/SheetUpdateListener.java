/*
 * Mode 0 writes each animated value as the sheet's height through setCurrentHeight, which clamps
 * it to sizeRange. Any other mode sets it as translationY.
 */
package chrome;

import android.animation.ValueAnimator;

/** Applies a sheet animator's value as height (mode 0) or as translation. */
public final class SheetUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final int sheetId;

    public final ExpandableSheet sheet;

    public SheetUpdateListener(ExpandableSheet sheet, int sheetId) {

        this.sheetId = sheetId;

        this.sheet = sheet;

    }

    @Override
    public final void onAnimationUpdate(ValueAnimator value) {

        switch (sheetId) {

            case 0:

                // Mode 0 expects an animator built with ofInt. A float animator here would fail
                // the Integer cast.
                int height = ((Integer) value.getAnimatedValue()).intValue();

                sheet.setCurrentHeight(height);

                break;

            default:

                float f = ((Float) value.getAnimatedValue()).floatValue();

                sheet.setTranslationY(f);

                break;

        }

    }

}
