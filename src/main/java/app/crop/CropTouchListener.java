/*
 * Lets the user move and resize a crop frame by touch, and can also run a popup's delayed task.
 * For kind 0, a touch down picks a drag mode and records the start point, the frame and the page
 * bounds on the shared CropOverlay. Each move rebuilds the frame from that start state plus the
 * total finger offset, then clamps it. The result goes to the crop model in image space, and the
 * overlay then redraws its frame from the model. Up or cancel ends the drag; other kinds post or
 * cancel a popup's delayed task.
 */
package app.crop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import anchors.Anchor;
import anchor.AnchorKind;
import anchor.AnchorSession;

import ui.PopupHideTask;
import ui.PopupHost;

import app.util3.ViewUtils;

/**
 * Touch listener. Kind 0 handles the crop frame of a {@link CropOverlay}
 * in screen space (body drag to pan, 8 edges/corners to resize) and writes
 * the result back to the crop model in image space; any other kind posts
 * or cancels a popup's delayed task.
 */
public final class CropTouchListener implements View.OnTouchListener {
    public final int   kind;             // 0 = crop frame, other = popup
    public final Object target;


    public CropTouchListener(Object target, int kind) { this.kind = kind; this.target = target; }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                CropOverlay overlay = (CropOverlay) target;
                final View container = overlay.container;
                final View touchView = overlay.touchView;
                final RectF bounds = overlay.bounds;
                final RectF startRect = overlay.startRect;
                final RectF frame = overlay.frame;
                // Without a crop model nothing is tracked and the event is not consumed, so later
                // moves see dragMode unchanged.
                if (overlay.cropModel == null || event == null) return false;
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    final float x = event.getX();
                    final float y = event.getY();
                    // The grab zone is rounded to whole pixels; at density 2.75 it is 66 px.
                    final float slop = Math.round(24f * container.getResources()
                            .getDisplayMetrics().density); // 24dp grab zone
                    int mode;
                    // Corners are tested before edges, so a touch within slop of a corner on both
                    // axes resizes two edges. Edge zones also need the other coordinate inside the
                    // frame. Modes: 6 top-left, 7 top-right, 8 bottom-right, 9 bottom-left, 2
                    // left, 4 right, 3 top, 5 bottom, 1 body.
                    if (CropOverlay.isNear(x, y, frame.left, frame.top, slop)) mode = 6;
                    else if (CropOverlay.isNear(x, y, frame.right, frame.top, slop)) mode = 7;
                    else if (CropOverlay.isNear(x, y, frame.right, frame.bottom, slop)) mode = 8;
                    else if (CropOverlay.isNear(x, y, frame.left, frame.bottom, slop)) mode = 9;
                    else if (Math.abs(x - frame.left) <= slop
                            && y >= frame.top && y <= frame.bottom) mode = 2;
                    else if (Math.abs(x - frame.right) <= slop
                            && y >= frame.top && y <= frame.bottom) mode = 4;
                    else if (Math.abs(y - frame.top) <= slop
                            && x >= frame.left && x <= frame.right) mode = 3;
                    else if (Math.abs(y - frame.bottom) <= slop
                            && x >= frame.left && x <= frame.right) mode = 5;
                    else mode = frame.contains(x, y) ? 1 : 0;
                    overlay.dragMode = mode;
                    // Returning false lets views below the canvas receive the touch.
                    if (mode == 0) return false; // outside the frame: pass through
                    // Moves use the total offset from this point, so small per-event rounding does
                    // not add up over a long drag.
                    overlay.touchStartX = event.getX();
                    overlay.touchStartY = event.getY();
                    startRect.set(frame);
                    // Page bounds are mapped to screen space again on every touch down, so a
                    // transform set between drags takes effect.
                    bounds.set(overlay.transform.toScreenSpace(new RectF(overlay.cropModel.pageBounds)));
                    overlay.cropModel.dragging = true;
                    touchView.invalidate();
                    return true;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                        && overlay.dragMode != 0) {
                    final float dx = event.getX() - overlay.touchStartX;
                    final float dy = event.getY() - overlay.touchStartY;
                    // Starting from the frame at touch down keeps each move independent of earlier
                    // moves.
                    final RectF r = new RectF(startRect);
                    if (overlay.dragMode == 1) {
                        r.offset(dx, dy);
                        if (!bounds.isEmpty()) { // keep whole frame on the page
                            // If the panned frame leaves the page, it is shifted back; with r.left
                            // at -10 and bounds.left at 0, tx is 10. Left and top are checked
                            // before right and bottom.
                            float tx = 0, ty = 0;
                            if (r.left < bounds.left) tx = bounds.left - r.left;
                            else if (r.right > bounds.right) tx = bounds.right - r.right;
                            if (r.top < bounds.top) ty = bounds.top - r.top;
                            else if (r.bottom > bounds.bottom) ty = bounds.bottom - r.bottom;
                            r.offset(tx, ty);
                        }
                    } else {
                        // Minimum frame size: 56dp in view pixels.
                        final float minPx = Math.round(
                                56f * container.getResources().getDisplayMetrics().density);
                        final boolean noPage = bounds.isEmpty(); // no page bounds: edges are not clamped
                        if (overlay.dragMode == 2 || overlay.dragMode == 6
                                || overlay.dragMode == 9) {
                            // Only modes 2, 6 and 9 move the left edge, and none of them moves the
                            // right, so r.right is still the start value here. With left 100,
                            // right 400, minPx 112 and dx 250, left becomes min(350, 288) = 288,
                            // leaving a width of 112.
                            r.left = Math.max(noPage ? Float.NEGATIVE_INFINITY
                                            : bounds.left,
                                    Math.min(startRect.left + dx, r.right - minPx));
                        }
                        if (overlay.dragMode == 4 || overlay.dragMode == 7
                                || overlay.dragMode == 8) {
                            // Math.max with r.left + minPx keeps the frame at least minPx wide,
                            // and Math.min keeps the right edge on the page when bounds exist.
                            r.right = Math.min(noPage ? Float.POSITIVE_INFINITY
                                            : bounds.right,
                                    Math.max(startRect.right + dx, r.left + minPx));
                        }
                        if (overlay.dragMode == 3 || overlay.dragMode == 6
                                || overlay.dragMode == 7) {
                            r.top = Math.max(noPage ? Float.NEGATIVE_INFINITY
                                            : bounds.top,
                                    Math.min(startRect.top + dy, r.bottom - minPx));
                        }
                        if (overlay.dragMode == 5 || overlay.dragMode == 9
                                || overlay.dragMode == 8) {
                            r.bottom = Math.min(noPage ? Float.POSITIVE_INFINITY
                                            : bounds.bottom,
                                    Math.max(startRect.bottom + dy, r.top + minPx));
                        }
                    }
                    // Store the dragged frame in image space; circles are kept square.
                    final AnchorSession model = overlay.cropModel;
                    // If the image-space rect is empty, the anchor is left unchanged, but the
                    // screen frame is still refreshed from the model below.
                    final RectF image = overlay.transform.toImageSpace(r);
                    if (!image.isEmpty()) {
                        final RectF shape = model.anchor.kind == AnchorKind.CIRCLE
                                ? ViewUtils.centerSquare(image) : new RectF(image);
                        final Anchor current = model.anchor;
                        // The anchor is replaced, not changed in place: a new matrix is built from
                        // the new shape and the old rotation, and kind, style, options and extras
                        // carry over.
                        final Matrix matrix = ViewUtils.matrixFor(shape, current.rotation);
                        model.anchor = Anchor.create(current.kind, shape, matrix,
                                current.style, current.options, current.extras);
                    }
                    // The frame shown comes back from the stored model, not from r, so squaring a
                    // circle or skipping an empty rect is what the user sees.
                    overlay.updateScreenFrame();
                    return true;
                }
                if ((event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL)
                        && overlay.dragMode != 0) {
                    // Clearing dragMode first means later events fall through to the final return
                    // and are not consumed.
                    overlay.dragMode = 0;
                    overlay.cropModel.dragging = false;
                    touchView.invalidate();
                    overlay.sizer.refresh();
                    return true;
                }
                // Other actions, such as extra pointers, are consumed only while a drag is active.
                return overlay.dragMode != 0; // consume the rest of an active drag
            default:
                PopupHost popupHost = (PopupHost) target;
                final PopupHideTask r2 = popupHost.hideTask;
                final Handler h2 = popupHost.handler;
                final PopupWindow p2 = popupHost.popup;
                int action = event.getAction();
                int x = (int)event.getX();
                int y = (int)event.getY();
                // The touch point is truncated to whole pixels and must lie inside the popup's
                // width and height, measured from the view's origin.
                if ((action == MotionEvent.ACTION_DOWN) &&
                        (p2 != null) && p2.isShowing() &&
                        (x >= 0 && x < p2.getWidth() && y >= 0 && y < p2.getHeight())) {
                    // If no up arrives within 250 ms, the task runs; an up before then removes it.
                    h2.postDelayed(r2, 250L);
                } else if (action == MotionEvent.ACTION_UP) {
                    h2.removeCallbacks(r2);
                }
                // This branch never consumes the event.
                return false;
        }
    }
}
