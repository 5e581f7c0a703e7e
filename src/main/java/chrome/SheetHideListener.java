/*
 * Holds a cancelled flag and clears the sheet's translationAnimator when its own animator ends. If
 * hideWhenDone is set and no cancel happened, it then calls hide.
 */
package chrome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Clears the sheet's translation animator when it ends and, when asked,
 * hides the sheet unless the animation was cancelled.
 */
public final class SheetHideListener extends AnimatorListenerAdapter {

    public boolean canceled;

    public final ExpandableSheet sheet;

    public final boolean hideWhenDone;

    public SheetHideListener(ExpandableSheet sheet, boolean hideWhenDone) {

        this.sheet = sheet;

        this.hideWhenDone = hideWhenDone;

    }

    @Override
    public final void onAnimationCancel(Animator animator) {

        // Animator calls onAnimationEnd after a cancel too. Without this flag, a dismiss slide
        // cancelled by a newer translation would still hide the sheet.
        this.canceled = true;

    }

    @Override
    public final void onAnimationEnd(Animator animator) {

        ExpandableSheet expandableSheet = this.sheet;

        if (expandableSheet.translationAnimator == animator) {

            expandableSheet.translationAnimator = null;

        }

        if (this.hideWhenDone && !this.canceled) {

            expandableSheet.hide();

        }

    }

}
