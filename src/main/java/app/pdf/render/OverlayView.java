/*
 * Paints transient overlays on top of a view in one of two modes fixed at construction. With a
 * PdfPageView source (mode 0), onDraw reads that page view's state each frame and paints, back to
 * front: search-hit quads, link boxes, selection shapes, the ink handler's annotation layer in
 * page units, a form-field frame with handles and a three-item menu, the selected annotation box
 * with handles and an action menu, and finally a magnifier loupe. Along the way it writes hit-test
 * geometry back into the page view (formMapData, fieldRects, fieldIds, annotationHandles) and
 * passes rectangles to updateGestureExclusion, so touch code reading those fields sees what the
 * last draw laid out. With only a Context (mode 1), it draws a rule-of-thirds grid with a thin
 * paint built in the constructor.
 */
package app.pdf.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.synedor.documentreader.wordoffice.R;
import com.ixronia.doc.scanner.view.DocumentCameraView;

import annotation.PageSize;
import annotation.CursorShape;
import app.ui.DrawUtils;
import app.forms.FormField;
import app.forms.FormFieldBounds;
import app.forms.FormFieldOptions;
import forms.controller.FormFieldController;
import app.form.ui.HandleRects;
import app.form.ui.RectUtils;
import ui.touch.InkTouchHandler;
import app.pdf.model.PdfLink;
import logging.Logger2;
import app.render2.MagnifierRenderer;
import app.render2.ShapeDrawer;
import annotation.AnnotQuad;
import app.ink.DragBubbleTracker;
import app.ink.EraserController;
import chrome.UiUtils;

import java.util.Collections;
import java.util.LinkedHashSet;

public final class OverlayView extends View {

    /**
     * 0 selects the page overlay path in onDraw, and any other value takes the grid path; the
     * constructors set only 0 or 1.
     */
    public final int mode;
    /**
     * Holds the PdfPageView in mode 0 and the grid Paint in mode 1; onDraw casts it according to
     * mode, so the two fields must always be set together.
     */
    public final Object source;

    /**
     * Grid-mode constructor: builds an anti-aliased stroke paint whose width is 0.75 dp converted
     * to pixels by DocumentCameraView.dpToPx.
     */
    public OverlayView(Context context) {
        super(context);
        mode = 1;
        source = new Paint(Paint.ANTI_ALIAS_FLAG);
        ((Paint) source).setStyle(Paint.Style.STROKE);
        ((Paint) source).setColor(0xCCFFFFFF);
        ((Paint) source).setStrokeWidth(DocumentCameraView.dpToPx(0.75F));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Page overlay path: most layers multiply page coordinates by scale to get view pixels,
        // while the annotation block scales the canvas instead and restores it afterwards.
        if (mode == 0) {
            super.onDraw(canvas);
            PdfPageView pageView = (PdfPageView) source;
            Context context = pageView.context;
            // Converts page units to view pixels; for example, a link whose bounds.left is 100 at
            // scale 2.5 is drawn starting at x = 250.
            float scale = pageView.currentPageScale();
            // One Paint serves every layer below, so each block sets its own style, color and
            // width, and resets style to FILL or alpha to 255 when it is done.
            Paint paint = new Paint();
            // While a render is pending nothing beyond super.onDraw is painted, and neither
            // formMapData nor gesture exclusion is touched on that frame.
            if (!pageView.renderPending) {
                if (pageView.searchBoxes != null) {
                    paint.setAntiAlias(true);
                    // Each searchBoxes entry is one hit made of several quads; the hit at
                    // searchBoxIndex gets a different fill color, plus a 1.5 dp outline drawn over
                    // the same quads.
                    for (int i1 = 0; i1 < pageView.searchBoxes.length; i1++) {
                        boolean current = i1 == pageView.searchBoxIndex;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(current ? 1560255007 : 956286539);
                        AnnotQuad[] quads = pageView.searchBoxes[i1];
                        for (AnnotQuad quad : quads) {
                            PdfPageView.drawQuad(canvas, paint, quad, scale);
                        }
                        if (current) {
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(1.5F * pageView.getResources().getDisplayMetrics().density);
                            paint.setColor(-521111552);
                            AnnotQuad[] currentQuads = pageView.searchBoxes[i1];
                            for (AnnotQuad quad : currentQuads) {
                                PdfPageView.drawQuad(canvas, paint, quad, scale);
                            }
                        }
                    }
                    paint.setStyle(Paint.Style.FILL);
                }
                if (pageView.pageLinks != null && pageView.linkHighlighting) {
                    paint.setAntiAlias(true);
                    // The corner radius is 3 dp; each link is filled first, then stroked with a 1
                    // dp border on the same rounded rectangle.
                    float cornerRadius = 3.0F * pageView.getResources().getDisplayMetrics().density;
                    PdfLink[] links = pageView.pageLinks;
                    for (PdfLink link : links) {
                        RectF bounds = link.bounds;
                        float left = bounds.left * scale;
                        float top = bounds.top * scale;
                        float right = bounds.right * scale;
                        float bottom = bounds.bottom * scale;
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(523202539);
                        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(1.0F * pageView.getResources().getDisplayMetrics().density);
                        paint.setColor(-1943048213);
                        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);
                    }
                    paint.setStyle(Paint.Style.FILL);
                }
                // Selection shapes are drawn after the search and link boxes, so they paint over
                // them.
                pageView.drawSelectionShapes(canvas, paint, scale);
                if (pageView.annotationController != null) {
                    // The canvas is scaled so the ink handler's drawers work in page units;
                    // restoreToCount at the end returns to view pixels before the form overlay
                    // draws.
                    int save = canvas.save();
                    canvas.scale(scale, scale);
                    InkTouchHandler controller = pageView.annotationController;
                    // The highlight preview is drawn only while a pending stroke exists, and the
                    // eraser's erased ids are copied into an ordered, unmodifiable set before
                    // being passed to the drawer.
                    PageSize brush = controller.pendingStroke;
                    if (brush != null) {
                        // For example, size 12 with scale 4 gives a
                        // width of 12 * 2 / 4 = 6 page units.
                        float strokeWidth = brush.size * 2.0F / brush.scale;
                        ShapeDrawer drawer = controller.gestureDetector;
                        EraserController drawController = controller.drawController;
                        drawer.drawHighlights(canvas, drawController.currentResult,
                                Collections.unmodifiableSet(new LinkedHashSet<>(drawController.erasedIds)), strokeWidth);
                    }
                    // Path and shape buffers are drawn every frame, whether or not a stroke is
                    // pending.
                    InkTouchHandler pathController = pageView.annotationController;
                    pathController.pathBuilder.draw(canvas, pathController.eraseController.measuredQuads,
                            pathController.eraseController.highlightColor);
                    InkTouchHandler lineController = pageView.annotationController;
                    lineController.lineBuffer.drawShapes(canvas, lineController.selectController.getAnnotations());
                    canvas.restoreToCount(save);
                }
                // The form overlay needs both form interaction and a controller; in either missing
                // case, gesture exclusion is updated with null.
                if (pageView.formInteractionEnabled) {
                    FormFieldController formController = pageView.formController;
                    if (formController != null) {
                        FormFieldOptions state = formController.state;
                        FormFieldBounds overlay = state.bounds;
                        // With no bounds there is no form frame: the stored hit-test data is
                        // dropped and gesture exclusion gets null.
                        if (overlay == null) {
                            pageView.formMapData = null;
                            pageView.updateGestureExclusion(null);
                        } else {
                            // The bounds are copied into a RectF and scaled to view pixels in
                            // place.
                            RectF overlayRect = overlay.toRectF();
                            overlayRect.left *= scale;
                            overlayRect.top *= scale;
                            overlayRect.right *= scale;
                            overlayRect.bottom *= scale;
                            float density = pageView.getResources().getDisplayMetrics().density;
                            FormField field = state.field;
                            int width = pageView.getWidth();
                            int height = pageView.getHeight();
                            boolean showMenu = state.visible;
                            boolean editable;
                            // A field counts as editable only when it exists, is not read-only and
                            // its fieldFlags value is not 7; the flag is carried into HandleRects.
                            if (field != null && !field.readOnly) {
                                int type = state.fieldFlags;
                                if (type == 0) {
                                    throw null;
                                }
                                if (type != 7) {
                                    editable = true;
                                } else {
                                    editable = false;
                                }
                            } else {
                                editable = false;
                            }
                            boolean rtl = UiUtils.isRtl(pageView.getContext());
                            RectF sorted = new RectF(overlayRect);
                            // sort() swaps edges so that left <= right and top <= bottom; bounds
                            // given as left 200, right 50 become left 50, right 200 before isEmpty
                            // and the handle maths run.
                            sorted.sort();
                            HandleRects handleRects;
                            // An empty frame gets no handles, touch areas or menu, only the rect
                            // and the editable flag.
                            if (sorted.isEmpty()) {
                                handleRects = new HandleRects(sorted, null, null, null, null, editable);
                            } else {
                                // Visible handles are 14 dp and their touch areas 44 dp, both
                                // built by RectUtils.cornerHandles from the sorted frame.
                                RectF[] handles = RectUtils.cornerHandles(sorted, density * 14.0F);
                                RectF[] touchAreas = RectUtils.cornerHandles(sorted, 44.0F * density);
                                RectF menuRect;
                                RectF[] itemRects;
                                // The menu has three items of 64 by 54 dp, is centred horizontally
                                // on the frame and is kept inside the view by clampOffset with a
                                // 10 dp margin.
                                if (showMenu) {
                                    float itemWidth = density * 64.0F;
                                    float itemHeight = density * 54.0F;
                                    float margin = density * 10.0F;
                                    float menuWidth = itemWidth * 3.0F;
                                    float menuLeft = RectUtils.clampOffset(sorted.centerX() - menuWidth / 2.0F, menuWidth,
                                            Math.max(0, width), margin);
                                    // The menu goes above the frame when that leaves at least
                                    // margin at the top, otherwise below. For example, at density
                                    // 2 the item height is 108 and the margin 20, so a frame top
                                    // of 100 gives above = 100 - 20 - 108 = -28, which is under
                                    // 20, and the menu starts at sorted.bottom + 20 before
                                    // clamping.
                                    float above = sorted.top - margin - itemHeight;
                                    float menuTop = RectUtils.clampOffset(!(above >= margin) ? sorted.bottom + margin : above,
                                            itemHeight, Math.max(0, height), margin);
                                    float menuBottom = itemHeight + menuTop;
                                    menuRect = new RectF(menuLeft, menuTop, menuWidth + menuLeft, menuBottom);
                                    itemRects = new RectF[3];
                                    for (int i1 = 0; i1 < 3; i1++) {
                                        // Menu items run right to left in RTL layouts
                                        float itemLeft = (rtl ? 2 - i1 : i1) * itemWidth + menuLeft;
                                        itemRects[i1] = new RectF(itemLeft, menuTop, itemLeft + itemWidth, menuBottom);
                                    }
                                } else {
                                    menuRect = null;
                                    itemRects = null;
                                }
                                handleRects = new HandleRects(sorted, menuRect, itemRects, handles, touchAreas, editable);
                            }
                            // The layout is stored on the page view for touch handling, and
                            // gesture exclusion receives the rects only when a field is attached.
                            pageView.formMapData = handleRects;
                            pageView.updateGestureExclusion(field == null ? null : handleRects);
                            // Drawing reads back from formMapData through copies, so the frame,
                            // handles and menu on screen match what was just stored.
                            HandleRects formRects = pageView.formMapData;
                            if (formRects != null) {
                                RectF bounds = HandleRects.copyRect(formRects.copyOfRect);
                                if (!bounds.isEmpty()) {
                                    float left = bounds.left;
                                    float top = bounds.top;
                                    float right = bounds.right;
                                    float bottom = bounds.bottom;
                                    paint.setAntiAlias(true);
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setStrokeWidth(density * 1.33F);
                                    paint.setColor(DrawUtils.borderColor(context));
                                    canvas.drawRect(left, top, right, bottom, paint);
                                    // Four edge handles are drawn; the menu follows only when the
                                    // baseRect held by HandleRects is non-empty.
                                    DrawUtils.drawHandles(canvas, paint, context,
                                            HandleRects.copyRects(formRects.edgeHandles, 4), density);
                                    if (!HandleRects.copyRect(formRects.baseRect).isEmpty()) {
                                        // Labels are fill, details and delete. The first boolean
                                        // array marks only the delete item, and in the second only
                                        // the fill item varies, following formRects.locked.
                                        DrawUtils.drawMenu(canvas, paint, context,
                                                HandleRects.copyRects(formRects.cornerHandles, 3),
                                                new String[]{context.getString(R.string.chrome_context_fill),
                                                context.getString(R.string.chrome_context_details),
                                                context.getString(R.string.chrome_context_delete)},
                                                new int[]{R.drawable.chrome_ic_form_fill,
                                                R.drawable.chrome_ic_edit, R.drawable.chrome_ic_delete},
                                                new boolean[]{false, false, true},
                                                new boolean[]{formRects.locked, true, true}, density);
                                    }
                                }
                            }
                        }
                    } else {
                        pageView.updateGestureExclusion(null);
                    }
                } else {
                    pageView.updateGestureExclusion(null);
                }
                // The selected annotation box is drawn only when there is a rect and a non-zero
                // id; its edges are scaled to view pixels, padded by 8 dp for selectionKind 2, and
                // clamped to the view.
                if (pageView.selectedAnnotationRect != null && pageView.selectedAnnotationId != 0) {
                    float density = pageView.getResources().getDisplayMetrics().density;
                    RectF selected = pageView.selectedAnnotationRect;
                    float left = selected.left * scale;
                    float top = selected.top * scale;
                    float right = selected.right * scale;
                    float bottom = selected.bottom * scale;
                    float padding;
                    if (pageView.selectionKind == 2) {
                        padding = 8.0F * density;
                    } else {
                        padding = 0.0F;
                    }
                    // For example, at density 3 kind 2 pads by 24 px, so a scaled left edge of 10
                    // becomes max(0, 10 - 24) = 0.
                    float boxLeft = Math.max(0.0F, left - padding);
                    float boxTop = Math.max(0.0F, top - padding);
                    float boxRight = Math.min(pageView.getWidth(), right + padding);
                    float boxBottom = Math.min(pageView.getHeight(), padding + bottom);
                    boolean dragging;
                    // Dragging means a handle is held and has moved. In that case the dragBitmap,
                    // if any, is drawn over the unpadded rect at alpha 235, and alpha is put back
                    // to 255 because the paint is reused.
                    if (pageView.dragHandle != 0 && pageView.dragMoved) {
                        dragging = true;
                    } else {
                        dragging = false;
                    }
                    if (dragging && pageView.dragBitmap != null) {
                        paint.setAlpha(235);
                        canvas.drawBitmap(pageView.dragBitmap, null, new RectF(left, top, right, bottom), paint);
                        paint.setAlpha(255);
                    }
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(density * 1.33F);
                    paint.setColor(DrawUtils.borderColor(context));
                    canvas.drawRect(boxLeft, boxTop, boxRight, boxBottom, paint);
                    // Handle rects and ids are cleared on every draw and rebuilt only in
                    // text-selection mode, so outside that mode they stay null.
                    pageView.fieldRects = null;
                    pageView.fieldIds = null;
                    if (pageView.isTextSelectionMode()) {
                        // Each handle is a 14 dp square centred on a corner or an edge midpoint of
                        // the padded box; half is 7 dp, which is 21 px at density 3.
                        float half = 14.0F * density / 2.0F;
                        float centerY = (boxTop + boxBottom) / 2.0F;
                        float leftMin = boxLeft - half;
                        float topMin = boxTop - half;
                        float leftMax = boxLeft + half;
                        float topMax = boxTop + half;
                        RectF topLeft = new RectF(leftMin, topMin, leftMax, topMax);
                        float centerX = (boxLeft + boxRight) / 2.0F;
                        float rightMin = boxRight - half;
                        float rightMax = boxRight + half;
                        RectF topRight = new RectF(rightMin, topMin, rightMax, topMax);
                        float bottomMin = boxBottom - half;
                        float bottomMax = boxBottom + half;
                        RectF bottomLeft = new RectF(leftMin, bottomMin, leftMax, bottomMax);
                        RectF bottomRight = new RectF(rightMin, bottomMin, rightMax, bottomMax);
                        float middleMin = centerY - half;
                        float middleMax = centerY + half;
                        RectF middleLeft = new RectF(leftMin, middleMin, leftMax, middleMax);
                        RectF middleRight = new RectF(rightMin, middleMin, rightMax, middleMax);
                        float centerMin = centerX - half;
                        float centerMax = centerX + half;
                        RectF topCenter = new RectF(centerMin, topMin, centerMax, topMax);
                        RectF bottomCenter = new RectF(centerMin, bottomMin, centerMax, bottomMax);
                        // Kind 2 gets the corners plus the left and right middles (ids 2-6 and 8),
                        // kind 3 gets all eight handles (ids 2-9), and any other kind gets the
                        // four corners (ids 2-5); each id pairs with the rect at the same index.
                        int kind = pageView.selectionKind;
                        if (kind == 2) {
                            pageView.fieldRects = new RectF[]{topLeft, topRight, bottomLeft, bottomRight, middleLeft,
                                    middleRight};
                            pageView.fieldIds = new int[]{2, 3, 4, 5, 6, 8};
                        } else if (kind == 3) {
                            pageView.fieldRects = new RectF[]{topLeft, topRight, bottomLeft, bottomRight, middleLeft,
                                    topCenter, middleRight, bottomCenter};
                            pageView.fieldIds = new int[]{2, 3, 4, 5, 6, 7, 8, 9};
                        } else {
                            pageView.fieldRects = new RectF[]{topLeft, topRight, bottomLeft, bottomRight};
                            pageView.fieldIds = new int[]{2, 3, 4, 5};
                        }
                        DrawUtils.drawHandles(canvas, paint, context, pageView.fieldRects, density);
                    }
                    // The action menu is laid out only when not dragging and when neither menu
                    // suppression nor the stamp color sheet is active; otherwise annotationHandles
                    // is set to null.
                    if (!dragging && !pageView.annotationMenuSuppressed && !pageView.stampColorSheetVisible) {
                        RectF box = new RectF(boxLeft, boxTop, boxRight, boxBottom);
                        int width = pageView.getWidth();
                        int height = pageView.getHeight();
                        boolean hasEdit;
                        if (pageView.selectionKind == 2) {
                            hasEdit = true;
                        } else {
                            hasEdit = false;
                        }
                        boolean resizable = pageView.isTextSelectionMode();
                        boolean hasComment;
                        // A comment button is added only when a comment host exists and both
                        // selectionKind and the subtype are 0.
                        if (pageView.commentDetailHost != null && pageView.selectionKind == 0
                                && pageView.selectedAnnotationSubtype == 0) {
                            hasComment = true;
                        } else {
                            hasComment = false;
                        }
                        boolean rtl = UiUtils.isRtl(pageView.getContext());
                        float buttonWidth = density * 64.0F;
                        float buttonHeight = 54.0F * density;
                        float margin = density * 10.0F;
                        float gap = 4.0F * density;
                        // One button is always present, a second is added when resizable, and one
                        // more each for edit and comment; resizable with both edit and comment
                        // gives 4.
                        int count;
                        if (resizable) {
                            count = 2;
                        } else {
                            count = 1;
                        }
                        if (hasEdit) {
                            count++;
                        }
                        if (hasComment) {
                            count++;
                        }
                        float viewWidth = width;
                        // The available width is the view minus both margins, but never less than
                        // one button. For example, at width 1080 and density 3, buttons are 192,
                        // gaps 12 and margin 30; four buttons need 4*192 + 3*12 = 804, which fits
                        // in 1020, so the menu shrinks to 804.
                        float menuWidth = Math.max(buttonWidth, viewWidth - margin * 2.0F);
                        float buttonCount = count;
                        // count is reused as the number of gaps between buttons, one fewer than
                        // the buttons.
                        count--;
                        float gaps = count * gap;
                        float totalWidth = buttonCount * buttonWidth + gaps;
                        // Shrink the buttons when the full menu does not fit the view
                        if (totalWidth > menuWidth) {
                            buttonWidth = (menuWidth - gaps) / buttonCount;
                        } else {
                            menuWidth = totalWidth;
                        }
                        float boxLeftEdge = box.left;
                        // The menu aligns with the box's left edge, or with its right edge when
                        // the left-aligned menu would cross the right margin, and is then clamped
                        // between the two margins.
                        float menuX = Math.max(margin,
                                Math.min(boxLeftEdge + menuWidth > viewWidth - margin ? box.right - menuWidth : boxLeftEdge,
                                        viewWidth - menuWidth - margin));
                        float boxTopEdge = box.top;
                        // The menu is tried above the box first. If that leaves less than margin
                        // at the top, it goes below when it fits there; otherwise it goes to
                        // whichever side has more room and is clamped into the view.
                        float menuY = boxTopEdge - buttonHeight - margin;
                        float boxBottomEdge = box.bottom;
                        float below = boxBottomEdge + margin;
                        float viewHeight = height;
                        boolean fitsBelow = below + buttonHeight <= viewHeight - margin;
                        if (!(menuY >= margin)) {
                            if (fitsBelow) {
                                menuY = below;
                            } else {
                                if (viewHeight - boxBottomEdge - margin >= boxTopEdge - margin) {
                                    menuY = below;
                                }
                                menuY = Math.max(margin, Math.min(menuY, viewHeight - buttonHeight - margin));
                            }
                        }
                        float step;
                        // In RTL the first button takes the rightmost slot, and each following
                        // button steps left by button width plus gap.
                        if (rtl) {
                            step = -(gap + buttonWidth);
                        } else {
                            step = buttonWidth + gap;
                        }
                        if (rtl) {
                            menuX = menuX + menuWidth - buttonWidth;
                        }
                        // Slot 3 is always filled and comes last in the row; slots 0 to 2 are
                        // filled only when their condition holds, and absent ones stay null and
                        // take no space.
                        RectF[] buttons = new RectF[4];
                        if (hasEdit) {
                            buttons[0] = new RectF(menuX, menuY, menuX + buttonWidth, menuY + buttonHeight);
                            menuX += step;
                        }
                        if (resizable) {
                            buttons[1] = new RectF(menuX, menuY, menuX + buttonWidth, menuY + buttonHeight);
                            menuX += step;
                        }
                        if (hasComment) {
                            buttons[2] = new RectF(menuX, menuY, menuX + buttonWidth, menuY + buttonHeight);
                            menuX += step;
                        }
                        buttons[3] = new RectF(menuX, menuY, buttonWidth + menuX, menuY + buttonHeight);
                        pageView.annotationHandles = buttons;
                        Context viewContext = pageView.getContext();
                        RectF[] buttonRects = {pageView.getFieldRect(0), pageView.getFieldRect(1),
                                pageView.getFieldRect(2), pageView.getFieldRect(3)};
                        String sizeLabel = pageView.getContext().getString(R.string.chrome_draw_size);
                        int kind = pageView.selectionKind;
                        // Labels and icons pair by index with getFieldRect(0..3); the second label
                        // and icon depend on selectionKind: Edit for 2, Replace for 3, Color
                        // otherwise.
                        String[] labels = {sizeLabel, kind == 2 ? "Edit" : kind == 3 ? "Replace" : "Color",
                                pageView.getContext().getString(R.string.chrome_context_detail),
                                pageView.getContext().getString(R.string.chrome_context_delete)};
                        int iconKind = pageView.selectionKind;
                        DrawUtils.drawMenu(canvas, paint, viewContext, buttonRects, labels,
                                new int[]{R.drawable.chrome_ic_text,
                                iconKind == 2 ? R.drawable.chrome_ic_edit
                                : iconKind == 3 ? R.drawable.chrome_ic_image : R.drawable.chrome_ic_palette,
                                R.drawable.chrome_ic_comment, R.drawable.chrome_ic_delete},
                                new boolean[]{false, false, false, true}, null, density);
                    } else {
                        pageView.annotationHandles = null;
                    }
                }
                InkTouchHandler controller = pageView.annotationController;
                if (controller != null) {
                    // The magnifier is drawn last so it sits above every other layer, and only
                    // while the drag tracker has a cursor shape.
                    MagnifierRenderer magnifier = controller.zoomHelper;
                    DragBubbleTracker tracker = controller.dragTracker;
                    CursorShape cursor = tracker.shape;
                    if (cursor != null) {
                        float centerY = cursor.centerY;
                        float centerX = cursor.centerX;
                        float radius = cursor.radius;
                        float diameter = radius * 2.0F;
                        try {
                            // The buffer is sized to the loupe diameter and is at least 1 px; a
                            // radius of 40.3 gives round(80.6) = 81.
                            magnifier.ensureBuffer(Math.max(1, Math.round(diameter)));
                            magnifier.drawScene(cursor, pageView);
                            magnifier.drawShadow(canvas, cursor);
                            magnifier.drawTriangle(canvas, cursor);
                            magnifier.drawMagnifier(canvas, cursor);
                            // Crosshair in the middle of the magnifier
                            float halfCross = 0.5F * (12.0F * magnifier.scale);
                            Paint darkPaint = magnifier.darkStrokePaint;
                            float darkY = cursor.centerY;
                            canvas.drawLine(centerX - halfCross, darkY, centerX + halfCross, darkY, darkPaint);
                            float darkX = cursor.centerX;
                            canvas.drawLine(darkX, centerY - halfCross, darkX, centerY + halfCross, darkPaint);
                            Paint whitePaint = magnifier.whiteStrokePaint;
                            float whiteY = cursor.centerY;
                            canvas.drawLine(centerX - halfCross, whiteY, centerX + halfCross, whiteY, whitePaint);
                            float whiteX = cursor.centerX;
                            canvas.drawLine(whiteX, centerY - halfCross, whiteX, centerY + halfCross, whitePaint);
                            canvas.drawCircle(centerX, centerY, radius, magnifier.thinDarkStrokePaint);
                            canvas.drawCircle(centerX, centerY, radius, magnifier.thickWhiteStrokePaint);
                        } catch (RuntimeException e) {
                            Logger2.log("magnifier render failed: " + e.getMessage());
                            tracker.reset();
                            controller.host.invalidateView();
                        }
                    }
                }
            }
        } else {
            // Rule-of-thirds grid
            Paint paint = (Paint) source;
            // Nothing is drawn until the view has a size; a 900 by 600 view gets lines at x 300
            // and 600 and at y 200 and 400.
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            if (width != 0 && height != 0) {
                float viewWidth = width;
                float thirdWidth = viewWidth / 3.0F;
                float viewHeight = height;
                float thirdHeight = viewHeight / 3.0F;
                canvas.drawLine(thirdWidth, 0.0F, thirdWidth, viewHeight, paint);
                float twoThirdsWidth = thirdWidth * 2.0F;
                canvas.drawLine(twoThirdsWidth, 0.0F, twoThirdsWidth, viewHeight, paint);
                canvas.drawLine(0.0F, thirdHeight, viewWidth, thirdHeight, paint);
                float twoThirdsHeight = thirdHeight * 2.0F;
                canvas.drawLine(0.0F, twoThirdsHeight, viewWidth, twoThirdsHeight, paint);
            }
        }
    }

    /**
     * Page-overlay constructor: ties this view to one page view and selects mode 0; no paint is
     * kept, since onDraw creates a fresh one each frame.
     */
    public OverlayView(PdfPageView pageView, Context context) {
        super(context);
        mode = 0;
        source = pageView;
    }
}
