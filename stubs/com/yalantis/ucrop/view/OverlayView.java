// Stand-in for uCrop's crop overlay (com.yalantis.ucrop.view.OverlayView); uCrop is served only from
// JitPack, which the build does not use. A working overlay with the members the app calls.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims everything outside a crop rectangle and frames it. The rectangle starts as the largest one
 * of the target aspect ratio centred in the view; in freestyle mode the user drags its corners to
 * resize it or its inside to move it.
 */
public class OverlayView extends View {
    /** Freestyle mode: the frame cannot be changed by touch. */
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    /** Freestyle mode: corners resize the frame and its inside moves it. */
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;

    private final RectF cropViewRect = new RectF();
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circlePath = new Path();
    private float targetAspectRatio;
    private int freestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    /** Corner being dragged (0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left), 4 the whole frame, -1 none. */
    private int dragged = -1;
    private float lastX;
    private float lastY;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x8C000000);
        dimPaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** The crop rectangle in this view's pixels. */
    public RectF getCropViewRect() {
        return cropViewRect;
    }

    /** Width over height of the starting crop rectangle; 0 or less means the whole view. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        setupCropBounds();
    }

    /** {@link #FREESTYLE_CROP_MODE_ENABLE} lets the user resize and move the frame. */
    public void setFreestyleCropMode(int mode) {
        this.freestyleCropMode = mode;
    }

    /** Colour laid over the area outside the crop rectangle. */
    public void setDimmedColor(int color) {
        dimPaint.setColor(color);
        invalidate();
    }

    /** True dims outside the circle inscribed in the crop rectangle instead. */
    public void setCircleDimmedLayer(boolean circle) {
        this.circleDimmedLayer = circle;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        this.showCropFrame = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    /** Whether thirds lines are drawn inside the frame. */
    public void setShowCropGrid(boolean show) {
        this.showCropGrid = show;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupCropBounds();
    }

    /**
     * The largest rectangle of the target ratio centred in the view. Example: a 1000x1000 view and
     * ratio 2.25 give 1000x444, from y 278 to 722.
     */
    private void setupCropBounds() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) return;
        float cropW = w;
        float cropH = h;
        if (targetAspectRatio > 0) {
            cropH = w / targetAspectRatio;
            if (cropH > h) {
                cropH = h;
                cropW = h * targetAspectRatio;
            }
        }
        float left = (w - cropW) / 2f;
        float top = (h - cropH) / 2f;
        cropViewRect.set(left, top, left + cropW, top + cropH);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (circleDimmedLayer) {
            circlePath.reset();
            circlePath.addCircle(cropViewRect.centerX(), cropViewRect.centerY(),
                    Math.min(cropViewRect.width(), cropViewRect.height()) / 2f, Path.Direction.CW);
            circlePath.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(circlePath, dimPaint);
        } else {
            canvas.drawRect(0, 0, w, cropViewRect.top, dimPaint);
            canvas.drawRect(0, cropViewRect.bottom, w, h, dimPaint);
            canvas.drawRect(0, cropViewRect.top, cropViewRect.left, cropViewRect.bottom, dimPaint);
            canvas.drawRect(cropViewRect.right, cropViewRect.top, w, cropViewRect.bottom, dimPaint);
        }
        if (showCropGrid) {
            for (int i = 1; i < 3; i++) {
                float x = cropViewRect.left + cropViewRect.width() * i / 3f;
                float y = cropViewRect.top + cropViewRect.height() * i / 3f;
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, gridPaint);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropViewRect, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freestyleCropMode != FREESTYLE_CROP_MODE_ENABLE || cropViewRect.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = touchedPart(x, y);
                lastX = x;
                lastY = y;
                return dragged != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragged == -1) return false;
                moveBy(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
            default:
                return false;
        }
    }

    /** The corner within touch reach of (x, y), else 4 inside the frame, else -1. */
    private int touchedPart(float x, float y) {
        float reach = 24f * getResources().getDisplayMetrics().density;
        float[][] corners = {
                {cropViewRect.left, cropViewRect.top}, {cropViewRect.right, cropViewRect.top},
                {cropViewRect.right, cropViewRect.bottom}, {cropViewRect.left, cropViewRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= reach) return i;
        }
        return cropViewRect.contains(x, y) ? 4 : -1;
    }

    /** Moves the dragged corner (or the whole frame) by dx, dy, keeping the frame inside the view. */
    private void moveBy(float dx, float dy) {
        float min = 48f * getResources().getDisplayMetrics().density;
        RectF r = cropViewRect;
        switch (dragged) {
            case 0:
                r.left = clamp(r.left + dx, 0, r.right - min);
                r.top = clamp(r.top + dy, 0, r.bottom - min);
                break;
            case 1:
                r.right = clamp(r.right + dx, r.left + min, getWidth());
                r.top = clamp(r.top + dy, 0, r.bottom - min);
                break;
            case 2:
                r.right = clamp(r.right + dx, r.left + min, getWidth());
                r.bottom = clamp(r.bottom + dy, r.top + min, getHeight());
                break;
            case 3:
                r.left = clamp(r.left + dx, 0, r.right - min);
                r.bottom = clamp(r.bottom + dy, r.top + min, getHeight());
                break;
            default:
                float ox = clamp(dx, -r.left, getWidth() - r.right);
                float oy = clamp(dy, -r.top, getHeight() - r.bottom);
                r.offset(ox, oy);
                break;
        }
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
