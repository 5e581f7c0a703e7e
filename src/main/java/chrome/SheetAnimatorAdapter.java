/*
 * Holds a target object and a mode number, and each callback switches on the mode. Mode 0 clears
 * an ExpandableSheet's heightAnimator once that animator ends. Mode 12 clears the settling flag
 * when the animation starts and ends a DragLinearLayout settle when it finishes. Any other mode
 * falls through to the empty base callbacks. The target must match its mode, or the cast throws
 * ClassCastException.
 */
package chrome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.jmedeisis.draglinearlayout.DragLinearLayout;

import ui.drag.DragState;

/**
 * Animator listener shared by several targets; {@code sheetId} selects the
 * behavior. Mode 0 clears an {@link ExpandableSheet}'s finished height animator, mode 12 ends a DragLinearLayout's settle animation.
 */
public final class SheetAnimatorAdapter extends AnimatorListenerAdapter {

    public final int sheetId;

    public final Object target;

    public SheetAnimatorAdapter(Object sheet, int sheetId) {

        this.sheetId = sheetId;

        this.target = sheet;

    }

    @Override
    public void onAnimationCancel(Animator animator) {

        // No mode handles cancel itself. Animator still delivers onAnimationEnd after a cancel, so
        // the end cleanup below runs in both cases.
        switch (sheetId) {

            default:

                super.onAnimationCancel(animator);

                break;

        }

    }

    @Override
    public void onAnimationEnd(Animator animator) {

        switch (sheetId) {

            case 0:

                ExpandableSheet expandableSheet = (ExpandableSheet) this.target;

                // The field is cleared only while it still refers to this animator. That way, an
                // ending old animator cannot null out a newer one the sheet has since stored.
                if (expandableSheet.heightAnimator == animator) {

                    expandableSheet.heightAnimator = null;

                }

                break;

            case 12:

                DragLinearLayout dragLinearLayout = (DragLinearLayout) this.target;

                DragState dragState = dragLinearLayout.d;

                // Cleanup runs only while the drag state is still marked as dragging.
                if (dragState.dragging) {

                    dragState.settleAnimator = null;

                    dragState.reset();

                    // Field b is restored as the layout transition only when none is installed, so
                    // a transition set in the meantime is left in place.
                    if (dragLinearLayout.b != null && dragLinearLayout.getLayoutTransition() == null) {

                        dragLinearLayout.setLayoutTransition(dragLinearLayout.b);

                    }

                }

                break;

            default:

                super.onAnimationEnd(animator);

                break;

        }

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

        switch (sheetId) {

            default:

                super.onAnimationRepeat(animator);

                break;

        }

    }

    @Override
    public void onAnimationStart(Animator animator) {

        switch (sheetId) {

            case 12:

                ((DragLinearLayout) this.target).d.settling = false;

                break;

            default:

                super.onAnimationStart(animator);

                break;

        }

    }

}
