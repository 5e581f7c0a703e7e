package chrome;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synedor.documentreader.wordoffice.R;

/**
 * A bottom panel whose height is resized by dragging its handle. A release
 * snaps the height into its bounds, and a fast or long downward drag
 * dismisses the panel.
 */
public class ExpandableSheet extends FrameLayout {

    /** A downward release faster than this clears the panel entirely. */
    private static final float DISMISS_VELOCITY_PX_PER_SEC = 900f;

    /** Dismiss source for a user gesture on the handle. */
    private static final int DISMISS_SOURCE_CANCEL = 1;

    /** Dismiss source reported when none was recorded. */
    private static final int DISMISS_SOURCE_HIDE = 2;

    /** Drag slop before a handle press counts as a drag. */
    public final int touchSlop;

    /** Bottom inset the panel content is kept clear of. */
    public int bottomInset;

    /** Height bounds the panel is clamped to. */
    public SymbolState sizeRange = new SymbolState(0, 0, 0, 0);

    /** A press on the grab handle is currently being interpreted. */
    public boolean touchInHandle;

    /** The current touch has become a drag. */
    public boolean dragging;

    /** Height captured at the start of the current touch. */
    public int startHeight;

    /** Raw finger Y captured at the start of the current touch. */
    public float touchDownY;

    public VelocityTracker velocityTracker;

    /** A dismiss animation is running: input is inert until it ends. */
    public boolean collapsing;

    /** Whether the handle gesture is active and may dismiss the panel. */
    public boolean cancelEnabled = true;

    /**
     * The grab handle view whose touches drive the drag gesture.
     */
    public View handle;

    /**
     * Drawable for the custom-drawn shadow cast above the panel.
     */
    public Drawable shadow;

    /** The panel's current height in pixels. */
    public int currentHeight;

    public ValueAnimator heightAnimator;
    public ValueAnimator translationAnimator;
    public DismissListener dismissListener;
    public int dismissSource;
    public boolean wasHidden;

    public ExpandableSheet(Context context) {
        super(context, null);
        setClipChildren(false);
        setClipToPadding(false);
        // The platform slop, scaled for density, is the distance a handle press must move before
        // it becomes a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the panel content and reapplies the bottom inset.
     */
    private void setPanelContent(View panelView) {
        // Existing content is always removed, so null simply leaves the panel empty.
        removeAllViews();
        if (panelView == null) {
            return;
        }
        addView(panelView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The inset is applied again because the padding depends on the new child's own bottom
        // padding.
        setBottomInset(bottomInset);
    }

    public final void animateTranslationTo(final float targetTranslation, final boolean clearWhenDone) {
        ValueAnimator runningTranslation = translationAnimator;
        // A cancelled slide's SheetHideListener sees the cancel, so it will not hide the sheet
        // later.
        if (runningTranslation != null) {
            runningTranslation.cancel();
            translationAnimator = null;
        }

        final float currentTranslation = getTranslationY();
        // When already in place or animators are off, the slide finishes at once, and a clearing
        // slide hides right away.
        if (currentTranslation == targetTranslation || !ViewAnimUtils.canAnimate(this)) {
            setTranslationY(targetTranslation);
            if (clearWhenDone) {
                hide();
            }
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(currentTranslation, targetTranslation);
        this.translationAnimator = animator;
        // An exit slide takes 200ms with the standard ease. A return slide takes 240ms with the
        // enter ease.
        animator.setDuration(clearWhenDone ? 200L : 240L);
        animator.setInterpolator(
                clearWhenDone ? ViewAnimUtils.standardInterpolator : ViewAnimUtils.enterInterpolator);
        // Mode 1 makes the update listener write translation from float values.
        animator.addUpdateListener(new SheetUpdateListener(this, 1));
        animator.addListener(new SheetHideListener(this, clearWhenDone));
        animator.start();
    }

    /**
     * Finalizes clearing the panel: zero height, cleared transform, hidden
     * view, and the dismiss callback.
     */
    public final void hide() {
        currentHeight = 0;
        setTranslationY(0f);
        dragging = false;
        touchInHandle = false;
        collapsing = false;
        // This is always 0 here; it only sizes the fallback params.
        int height = currentHeight;
        ViewGroup.LayoutParams lp = getLayoutParams();
        FrameLayout.LayoutParams sheetLp = (lp instanceof FrameLayout.LayoutParams)
                ? (FrameLayout.LayoutParams) lp
                : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        // Params are set again only when the height is not already 0, which avoids a needless
        // relayout.
        if (sheetLp.height != 0) {
            sheetLp.height = 0;
            setLayoutParams(sheetLp);
        }
        // wasHidden lets a later re-show clear dismissSource, so the panel can be dismissed again.
        wasHidden = true;
        setVisibility(View.GONE);
        // If no source was recorded, the hide is reported with the fallback source.
        int src = dismissSource != 0 ? dismissSource : DISMISS_SOURCE_HIDE;
        DismissListener listener = dismissListener;
        if (listener != null) {
            listener.onDismiss(src);
        }
    }

    /**
     * Dismisses the panel with a downward slide. {@code source} must be
     * non-zero; the cancel source is ignored while cancelling is disabled,
     * and only the first source is recorded.
     */
    public void dismiss(int source) {
        if (source == 0) {
            throw new IllegalArgumentException();
        }
        if ((source == DISMISS_SOURCE_CANCEL
                && !cancelEnabled)) {
            return;
        }
        // Only the first source wins. Later calls return until a re-show clears dismissSource.
        if (dismissSource != 0) {
            return;
        }
        dismissSource = source;
        // During a running dismiss, a new source is recorded but no second slide starts.
        if (collapsing) {
            return;
        }
        // Begin from wherever the panel currently sits, so a clear starts
        // mid-drag without a jump.
        int top = Math.max(currentHeight, getHeight());
        if (top <= 0) {
            // The slide is at least 1px long, so it never targets the current translation of 0 and
            // skip the hide it was asked for.
            top = Math.max(1, sizeRange.freq);
        }
        // Setting collapsing first makes dispatchTouchEvent swallow all input for the rest of the
        // slide.
        collapsing = true;
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        if (translationAnimator != null) {
            translationAnimator.cancel();
            translationAnimator = null;
        }
        // Any ViewPropertyAnimator run, such as one from ViewAnimUtils.fadeIn, is also stopped so
        // it cannot fight the exit slide.
        animate().cancel();
        // Slide the panel down by its height, then hide it.
        animateTranslationTo(top, true);
    }


    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The shadow runs from shadowHeight above the top edge down to the corner radius. The part
        // above y = 0 shows only if the parent does not clip children.
        if (shadow != null && getWidth() > 0) {
            int shadowHeight =
                    getResources().getDimensionPixelSize(R.dimen.chrome_sheet_shadow_height);
            int shadowRadius =
                    getResources().getDimensionPixelSize(R.dimen.chrome_radius_sheet);
            shadow.setBounds(0, -shadowHeight, getWidth(), shadowRadius);
            shadow.draw(canvas);
        }
        // The shadow is drawn before the children, so the content covers its lower part.
        super.dispatchDraw(canvas);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (collapsing) {
            // The dismiss animation owns the panel. Input is inert, but the
            // gesture is still swallowed.
            return true;
        }
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // Only touches on the handle drive the gesture; all others go
            // to the children as usual.
            float x = event.getX();
            float y = event.getY();
            touchInHandle = false;
            if (handle != null && handle.getVisibility() == View.VISIBLE) {
                // The handle's bounds are mapped into this view's coordinates, matching
                // event.getX() and getY().
                Rect hitRect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
                offsetDescendantRectToMyCoords(handle, hitRect);
                touchInHandle = hitRect.contains((int) x, (int) y);
            }
        }
        // Touches outside the handle are consumed even if no child handles them; only an unhandled
        // ACTION_OUTSIDE returns false.
        if (!touchInHandle) {
            if (!super.dispatchTouchEvent(event)) {
                if (action == MotionEvent.ACTION_OUTSIDE) {
                    return false;
                }
            }
            return true;
        }

        boolean handled = true;
        // With cancelling disabled, handle touches are swallowed without effect.
        if (cancelEnabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    float yVelocity = 0f;
                    if (velocityTracker != null) {
                        // Include the release sample, then read the final
                        // vertical velocity.
                        velocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second, the unit of
                        // DISMISS_VELOCITY_PX_PER_SEC. Positive values mean downward.
                        velocityTracker.computeCurrentVelocity(1000);
                        yVelocity = velocityTracker.getYVelocity();
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    boolean cancelled = event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    release:
                    {
                        if (!cancelled && dragging) {
                            // A fast downward flick, or a downward drag past
                            // 48px and 28% of the height, dismisses the panel.
                            int height = currentHeight > 0 ? currentHeight : getHeight();
                            float dragDistance = getTranslationY();
                            // For example, a 1000px panel needs max(48, 280) = 280px. A 100px
                            // panel needs max(48, 28) = 48px.
                            float threshold = Math.max(1, height) * 28 / 100f;
                            if ((yVelocity >= DISMISS_VELOCITY_PX_PER_SEC)
                                    || (dragDistance > 0f && dragDistance >= Math.max(48f, threshold))) {
                                dismiss(DISMISS_SOURCE_CANCEL);
                                break release;
                            }
                        }
                        // A downward slide that fell short of dismissing springs back to rest.
                        if (getTranslationY() > 0f) {
                            animateTranslationTo(0f, false);
                        } else {
                            if (!cancelled) {
                                // A fast downward fling, or a release at or
                                // below the minimum height, dismisses the panel.
                                SymbolState range = sizeRange;
                                int releaseHeight = currentHeight;
                                if (range == null) range = new SymbolState(0, 0, 0, 0);
                                // A release at or below sizeRange.symbol dismisses even without a
                                // fling.
                                if ((yVelocity >= DISMISS_VELOCITY_PX_PER_SEC)
                                        || releaseHeight <= range.symbol) {
                                    dismiss(DISMISS_SOURCE_CANCEL);
                                    break release;
                                }
                            }
                            int snapHeight = UiUtils.nearestStop(sizeRange, currentHeight, yVelocity);
                            if (heightAnimator != null) {
                                heightAnimator.cancel();
                                heightAnimator = null;
                            }
                            int fromHeight = currentHeight;
                            SymbolState bounds = sizeRange;
                            // The snapped height is clamped to the same bounds that
                            // setCurrentHeight enforces.
                            int targetHeight = Math.max(bounds.symbol, Math.min(snapHeight, bounds.successor));
                            if (fromHeight == targetHeight) {
                                setCurrentHeight(targetHeight);
                            } else {
                                ValueAnimator animator = ValueAnimator.ofInt(fromHeight, targetHeight);
                                heightAnimator = animator;
                                heightAnimator.setDuration(240L);
                                heightAnimator.setInterpolator(ViewAnimUtils.enterInterpolator);
                                heightAnimator.addUpdateListener(new SheetUpdateListener(this, 0));
                                // The mode-0 adapter clears heightAnimator when it ends, but only
                                // if it is still this animator.
                                heightAnimator.addListener(new SheetAnimatorAdapter(this, 0));
                                heightAnimator.start();
                            }
                        }
                    }
                    // The parent may intercept again once the gesture is over.
                    dragging = false;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    if (getParent() != null) {
                        // Keep the parent from intercepting the handle drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Running animations are stopped so the drag starts from the panel's current
                    // visible state.
                    if (heightAnimator != null) {
                        heightAnimator.cancel();
                        heightAnimator = null;
                    }
                    if (translationAnimator != null) {
                        translationAnimator.cancel();
                        translationAnimator = null;
                    }
                    animate().cancel();
                    // If the panel is laid out but has no bounds yet, the bounds are seeded from
                    // its measured height.
                    if (currentHeight <= 0 && getHeight() > 0) {
                        updateSizeRange(getHeight(), getHeight());
                    }
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                    // Raw Y is used because the sheet itself moves during the drag. View-relative
                    // Y would shift under the finger.
                    touchDownY = event.getRawY();
                    int captured = currentHeight;
                    startHeight = captured > 0 ? captured : getHeight();
                    dragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    float dy = event.getRawY() - touchDownY;
                    // Once dragging starts, the slop no longer applies, so small moves still
                    // track.
                    if (!dragging && Math.abs(dy) < touchSlop) {
                        break;
                    }
                    dragging = true;

                    if (dy < 0f) {
                        // Dragging up grows the panel from its start height.
                        setTranslationY(0f);
                        // For example, startHeight 500 and dy of -120 give 620px, before
                        // setCurrentHeight clamps it.
                        setCurrentHeight(startHeight - Math.round(dy));
                    } else {
                        // Dragging down slides the panel at its start height.
                        setCurrentHeight(startHeight);
                        // Only one mode is active at a time: an upward drag resets translation,
                        // and a downward drag resets height.
                        setTranslationY(dy);
                    }
                    break;
                }
                default:
                    // Other actions, such as extra pointers, are reported as unhandled.
                    handled = false;
                    break;
            }
        }
        // This is cleared on release even while cancelling is disabled, so the next press is
        // tested again.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchInHandle = false;
        }
        return handled;
    }

    /**
     * Rebuilds the height bounds from a measured height and ceiling; the
     * first bound is 68% of the measured height.
     */
    public final void updateSizeRange(int minHeight, int maxHeight) {
        // A negative min becomes 0, and max is never below min.
        int clampedMin = Math.max(0, minHeight);
        int clampedMax = Math.max(clampedMin, maxHeight);
        // For example, a measured height of 1000 gives a first bound of 680.
        sizeRange = new SymbolState(Math.max(0, clampedMin) * 68 / 100, clampedMin, clampedMax, 0);
        // Snap an existing height into the new bounds; otherwise start at the
        // default height.
        setCurrentHeight(currentHeight > 0
                ? UiUtils.nearestStop(sizeRange, currentHeight, 0f) : sizeRange.freq);
    }


    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A hidden panel that is visible again may be dismissed again.
        if (wasHidden && getVisibility() == View.VISIBLE) {
            dismissSource = 0;
            wasHidden = false;
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only the sheet's own visibility change counts; changes on ancestors are ignored.
        if (changedView == this
                && visibility == View.VISIBLE
                && wasHidden
                && getVisibility() == View.VISIBLE) {
            dismissSource = 0;
            wasHidden = false;
        }
    }

    /**
     * Pads the panel so its content clears the given bottom inset, less the
     * content's own bottom padding.
     */
    public void setBottomInset(int bottom) {
        bottomInset = Math.max(0, bottom);
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        int existingInset = content != null ? content.getPaddingBottom() : 0;
        // For example, an inset of 48px with content bottom padding of 16px pads the panel by
        // 32px, and never below 0.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                Math.max(0, bottomInset - existingInset));
    }

    public void setCancelEnabled(boolean enabled) {
        cancelEnabled = enabled;
    }


    /**
     * Sets the view whose touches drive the drag gesture.
     */
    public void setPanelHandle(View handleView) {
        handle = handleView;
    }

    public void setPanelFrame(BaseDialog frame) {
        if (frame == null) {
            // A null frame is rejected rather than leaving the panel empty.
            throw new IllegalArgumentException();
        }
        setPanelContent(frame);
    }

    public void setCurrentHeight(int height) {
        SymbolState bounds = sizeRange;
        // The initial bounds are all zero, so every height is clamped to 0 until updateSizeRange
        // runs.
        currentHeight = Math.max(bounds.symbol, Math.min(height, bounds.successor));
        ViewGroup.LayoutParams lp = getLayoutParams();
        int newHeight = currentHeight;
        FrameLayout.LayoutParams sheetLp = (getLayoutParams() instanceof FrameLayout.LayoutParams)
                ? (FrameLayout.LayoutParams) getLayoutParams()
                : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, newHeight);
        // Params that were not FrameLayout params are replaced, so they are always applied;
        // otherwise they are set only on a change.
        if (lp != sheetLp || sheetLp.height != currentHeight) {
            sheetLp.height = currentHeight;
            setLayoutParams(sheetLp);
        }
    }

    public void setInternalDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    public void setOnDismissListener(DismissListener listener) {
    }
}
