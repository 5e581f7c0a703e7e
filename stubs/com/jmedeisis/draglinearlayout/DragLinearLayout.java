// Stand-in for DragLinearLayout (com.jmedeisis.draglinearlayout), which no registry serves. The app
// keeps the library's helpers (ui.drag.DragState, SettleCancelListener and the neighbour-drop
// listener PreDrawSettleListener, used here; the handle, long-press and settle-end listeners it also
// keeps in TouchDownListener kind 0, LayerLongClickListener kind 1 and SheetAnimatorAdapter kind 12
// need classes not yet in the build, so those steps are done inline) and reads this class's fields
// under their short names.
package com.jmedeisis.draglinearlayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import ui.drag.DragState;
import ui.drag.PreDrawSettleListener;
import ui.drag.SettleCancelListener;

/**
 * A LinearLayout whose children can be dragged to a new place: touch a child's drag handle (or
 * long-press the child) and move it; it swaps with a neighbour once it passes that neighbour's
 * middle, and on release settles into its slot.
 */
public class DragLinearLayout extends LinearLayout {
    /** Duration of a settle or swap animation per pixel travelled, in milliseconds. */
    private static final float MILLIS_PER_PIXEL = 0.5f;
    private static final long MIN_DURATION = 100;
    private static final long MAX_DURATION = 300;

    /** The current drag. */
    public final DragState d;
    /** The layout transition put aside during a drag, restored when it ends. */
    public LayoutTransition b;
    /** Whether a touch on a drag handle starts a drag. */
    public boolean i = true;
    /** Whether the dragged child may leave the layout's bounds (offsets are not clamped). */
    public boolean j;
    /** Whether a long press on a draggable child starts a drag. */
    public boolean k;
    /** Whether the current drag was started by a long press (it then starts without moving). */
    public boolean l;

    private final int touchSlop;
    private float downPosition;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        d = new DragState(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Makes a child draggable by touching the handle (a view inside it, or the child itself). */
    public void setViewDraggable(View child, View dragHandle) {
        dragHandle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && i) e(child);
            return false;
        });
        child.setOnLongClickListener(v -> {
            if (!k) return false;
            l = true;
            e(v);
            return true;
        });
    }

    /** Animation length for a travel of the given signed distance in pixels. */
    public long a(float distance) {
        long millis = (long) (Math.abs(distance) * MILLIS_PER_PIXEL);
        return Math.max(MIN_DURATION, Math.min(MAX_DURATION, millis));
    }

    /**
     * Prepares a drag of the child: records where it is, its allowed offsets and its picture.
     * A drag started by a long press begins at once; otherwise once the finger moves past slop.
     */
    public void e(View child) {
        if (d.draggedView != null || d.settling) return;
        int index = indexOfChild(child);
        if (index < 0) return;
        d.draggedView = child;
        d.originalVisibility = child.getVisibility();
        d.originalIndex = index;
        d.dragIndex = index;
        d.targetTop = child.getTop();
        d.targetLeft = child.getLeft();
        d.originalLeft = child.getLeft();
        d.minTop = getPaddingTop() - child.getTop();
        d.maxTop = getHeight() - getPaddingBottom() - child.getBottom();
        d.minLeft = getPaddingLeft() - child.getLeft();
        d.maxLeft = getWidth() - getPaddingRight() - child.getRight();
        d.shadow = snapshot(child);
        if (l) startDrag();
    }

    /** Re-runs the settle from where the dragged view is now drawn (after a relayout moved it). */
    public void c() {
        if (d.draggedView == null) return;
        int end = (getOrientation() == VERTICAL ? d.draggedView.getTop() - d.targetTop
                : d.draggedView.getLeft() - d.targetLeft);
        ValueAnimator settle = ValueAnimator.ofInt(d.dragOffset, end);
        settle.setDuration(a(end - d.dragOffset));
        settle.addUpdateListener(animation -> {
            if (d.draggedView == null) return;
            d.setDragOffset((Integer) animation.getAnimatedValue());
            invalidate();
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                d.settling = false;
                if (!d.dragging) return;
                d.settleAnimator = null;
                d.reset();
                if (b != null && getLayoutTransition() == null) setLayoutTransition(b);
            }
        });
        d.settleAnimator = settle;
        d.settling = true;
        settle.start();
    }

    private void startDrag() {
        d.dragging = true;
        b = getLayoutTransition();
        if (b != null) setLayoutTransition(null);
        d.draggedView.setVisibility(INVISIBLE);
        invalidate();
    }

    private void stopDrag() {
        l = false;
        if (!d.dragging) {
            d.reset();
            return;
        }
        c();
    }

    private static BitmapDrawable snapshot(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        drawable.setBounds(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        return drawable;
    }

    private float position(MotionEvent event) {
        int pointer = event.findPointerIndex(activePointerId);
        if (pointer < 0) pointer = 0;
        return getOrientation() == VERTICAL ? event.getY(pointer) : event.getX(pointer);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (d.dragging) return false;
                activePointerId = event.getPointerId(0);
                downPosition = position(event);
                return l && d.draggedView != null;
            case MotionEvent.ACTION_MOVE:
                if (d.dragging) return true;
                if (d.draggedView != null && Math.abs(position(event) - downPosition) > touchSlop) {
                    startDrag();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!d.dragging && !d.settling) d.reset();
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return d.dragging || (l && d.draggedView != null);
            case MotionEvent.ACTION_MOVE:
                if (!d.dragging) {
                    if (d.draggedView == null || Math.abs(position(event) - downPosition) <= touchSlop) return false;
                    startDrag();
                }
                d.setDragOffset((int) (position(event) - downPosition));
                invalidate();
                swapIfPassed();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                stopDrag();
                return true;
            default:
                return false;
        }
    }

    /** Swaps the dragged child with the neighbour whose middle its drawn position has passed. */
    private void swapIfPassed() {
        View dragged = d.draggedView;
        int index = indexOfChild(dragged);
        boolean vertical = getOrientation() == VERTICAL;
        float start = (vertical ? dragged.getTop() + d.offsetY : dragged.getLeft() + d.offsetX);
        float end = start + (vertical ? dragged.getHeight() : dragged.getWidth());
        View next = index + 1 < getChildCount() ? getChildAt(index + 1) : null;
        View previous = index > 0 ? getChildAt(index - 1) : null;
        View found = null;
        if (next != null && end > (vertical ? next.getTop() + next.getHeight() / 2f : next.getLeft() + next.getWidth() / 2f)) {
            found = next;
        } else if (previous != null && start < (vertical ? previous.getTop() + previous.getHeight() / 2f
                : previous.getLeft() + previous.getWidth() / 2f)) {
            found = previous;
        }
        if (found == null) return;
        final View other = found;
        int otherIndex = indexOfChild(other);
        final float otherStart = vertical ? other.getTop() : other.getLeft();
        removeViewAt(otherIndex);
        addView(other, index);
        d.dragIndex = otherIndex;
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new SettleCancelListener(this, observer, 0));
        // After the relayout the neighbour glides from where it was into its new slot.
        observer.addOnPreDrawListener(
                new PreDrawSettleListener(this, observer, other, otherStart, otherIndex, vertical ? 0 : 1));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (d.dragging && d.shadow != null && d.draggedView != null) {
            View v = d.draggedView;
            d.shadow.setBounds(v.getLeft() + d.offsetX, v.getTop() + d.offsetY,
                    v.getRight() + d.offsetX, v.getBottom() + d.offsetY);
            d.shadow.draw(canvas);
        }
    }
}
