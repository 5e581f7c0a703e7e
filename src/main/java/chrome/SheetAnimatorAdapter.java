package chrome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;
import com.jmedeisis.draglinearlayout.DragLinearLayout;

import animation.AnimationNotifier;
import app.navigation.MainNavigationListener;
import app.text.TextSelectionHelper;
import com.google.android.material.internal.ViewUtils;
import indicator.AnimationStateCallback;
import indicator.ColorCycleAnimator;
import java.lang.ref.Reference;
import java.util.ArrayList;
import loop.LoopingAnimation;
import overlay.ViewportState;
import slide.SlideAnimation;
import transition.AnimatedTransition;
import ui.drag.DragState;
import visibility.VisibilityAnimator;

/**
 * Animator listener shared by several targets; {@code sheetId} selects the
 * behavior. Mode 0 clears an {@link ExpandableSheet}'s finished height animator.
 */
public final class SheetAnimatorAdapter extends AnimatorListenerAdapter {

    public final int sheetId;

    public final Object target;

    /**
     * target is cast to the type that matches sheetId, so a mismatched pair throws
     * ClassCastException on the first callback.
     */
    public SheetAnimatorAdapter(Object sheet, int sheetId) {

        this.sheetId = sheetId;

        this.target = sheet;

    }

    @Override
    public void onAnimationCancel(Animator animator) {

        switch (sheetId) {

            case 7:

                // Cancel and end clear the same two fields, so a cancelled run leaves the same
                // state as a finished one.
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) this.target;

                actionBarOverlayLayout.w = null;

                actionBarOverlayLayout.j = false;

                break;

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

                // Cancelling also ends an animator. The identity check keeps a late end from
                // clearing a newer animator already stored in the field.
                if (expandableSheet.heightAnimator == animator) {

                    expandableSheet.heightAnimator = null;

                }

                break;

            case 1:

                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;

                sideSheetBehavior.x(5);

                // The referenced view is relaid out only while the reference still holds it.
                Reference reference = sideSheetBehavior.p;

                if (reference != null && reference.get() != null) {

                    ((View) sideSheetBehavior.p.get()).requestLayout();

                }

                break;

            case 2:

                ((HideBottomViewOnScrollBehavior) this.target).h = null;

                break;

            case 3:

                // The base callback runs first, then every label in the list is removed from the
                // content view's overlay.
                super.onAnimationEnd(animator);

                com.google.android.material.slider.Slider slider = (com.google.android.material.slider.Slider) this.target;

                ViewGroup contentView = ViewUtils.getContentView(slider);

                MainNavigationListener mainNavigationListener = contentView == null ? null : new MainNavigationListener(contentView);

                for (ViewportState label : (ArrayList<ViewportState>) slider.l) {

                    ((ViewOverlay) mainNavigationListener.target).remove(label);

                }

                break;

            case 4:

                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;

                bottomSheetBehavior.K(5);

                Reference reference2 = bottomSheetBehavior.U;

                if (reference2 != null && reference2.get() != null) {

                    ((View) bottomSheetBehavior.U.get()).requestLayout();

                }

                break;

            case 5:

                LoopingAnimation loopingAnimation = (LoopingAnimation) this.target;

                // The state is reset before the same animator restarts, so each ending begins
                // another loop.
                loopingAnimation.reset();

                loopingAnimation.animator.start();

                break;

            case 6:

                ((ExpandableTransformationBehavior) this.target).b = null;

                break;

            case 7:

                ActionBarOverlayLayout actionBarOverlayLayout2 = (ActionBarOverlayLayout) this.target;

                actionBarOverlayLayout2.w = null;

                actionBarOverlayLayout2.j = false;

                break;

            case 8:

                ((AnimatedTransition) this.target).end();

                // The listener removes itself so a later run of the same animator does not end the
                // transition again.
                animator.removeListener(this);

                break;

            case 9:

                AnimationNotifier preview = (AnimationNotifier) this.target;

                // Callbacks are dispatched from a copy, so a callback may add or remove callbacks
                // without disturbing this loop.
                ArrayList arrayList = new ArrayList(preview.callbacks);

                int size = arrayList.size();

                for (int i = 0; i < size; i++) {

                    ((AnimationStateCallback) arrayList.get(i)).onAnimationEnd(preview);

                }

                break;

            case 10:

                VisibilityAnimator actionPopupMode = (VisibilityAnimator) this.target;

                // Paired with the start case, which sets state 2 and records the animator; the end
                // clears both.
                actionPopupMode.animState = 0;

                actionPopupMode.currentAnimator = null;

                break;

            case 11:

                TextSelectionHelper textSelectionHelper = (TextSelectionHelper) this.target;

                // Only the animator still recorded is cleared; a replacement that has since been
                // stored is kept.
                if (((ValueAnimator) textSelectionHelper.secondary) == animator) {

                    textSelectionHelper.secondary = null;

                }

                break;

            case 12:

                DragLinearLayout dragLinearLayout = (DragLinearLayout) this.target;

                DragState dragState = dragLinearLayout.d;

                // The settle cleanup runs only while a drag is recorded. The stored layout
                // transition is put back only if none is set now.
                if (dragState.dragging) {

                    dragState.settleAnimator = null;

                    dragState.reset();

                    if (dragLinearLayout.b != null && dragLinearLayout.getLayoutTransition() == null) {

                        dragLinearLayout.setLayoutTransition(dragLinearLayout.b);

                    }

                }

                break;

            case 13:

                SlideAnimation reaction = (SlideAnimation) this.target;

                // Translation and offset both return to zero when the slide ends.
                reaction.view.setTranslationY(0.0f);

                reaction.applyOffset(0.0f);

                break;

            default:

                super.onAnimationEnd(animator);

                break;

        }

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

        switch (sheetId) {

            case 14:

                super.onAnimationRepeat(animator);

                ColorCycleAnimator colorAnimator = (ColorCycleAnimator) this.target;

                // The index wraps around the palette. With 3 colors, index 2 goes to 0. An empty
                // color array throws ArithmeticException here.
                colorAnimator.colorIndex = (colorAnimator.colorIndex + 1) % colorAnimator.spec.colors.length;

                // The flag is set after the index moves, so the next use picks up the new color.
                colorAnimator.colorsDirty = true;

                break;

            default:

                super.onAnimationRepeat(animator);

                break;

        }

    }

    @Override
    public void onAnimationStart(Animator animator) {

        switch (sheetId) {

            case 9:

                AnimationNotifier preview = (AnimationNotifier) this.target;

                ArrayList arrayList = new ArrayList(preview.callbacks);

                int size = arrayList.size();

                for (int i = 0; i < size; i++) {

                    ((AnimationStateCallback) arrayList.get(i)).onAnimationStart(preview);

                }

                break;

            case 10:

                VisibilityAnimator actionPopupMode = (VisibilityAnimator) this.target;

                // The view state is set before animState and the animator are recorded for this
                // run.
                actionPopupMode.view.setVisibilityInternal(0, false);

                actionPopupMode.animState = 2;

                actionPopupMode.currentAnimator = animator;

                break;

            case 12:

                ((DragLinearLayout) this.target).d.settling = false;

                break;

            default:

                super.onAnimationStart(animator);

                break;

        }

    }

}
