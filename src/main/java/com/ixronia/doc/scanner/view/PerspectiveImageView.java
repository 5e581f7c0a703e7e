package com.ixronia.doc.scanner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Magnifier;

import androidx.annotation.Nullable;

/**
 * The page image of the photo crop pager: the bitmap fitted into the view, turned by
 * {@link #getRotationAngle()}, mirrored by the flips and tinted by brightness, contrast,
 * saturation and warmth, with the crop quad drawn over it. The user drags the quad's corners; a
 * magnifier follows the finger while a corner moves.
 *
 * <p>Corners are 8 ints, x,y pairs of the top-left, top-right, bottom-right and bottom-left
 * corner, in the pixels of the drawable (not of the view), so the crop screen can rescale them
 * to the page's original size with {@code ScanGeometryHelper.scaleCorners}.
 */
public class PerspectiveImageView extends ImageView {

    /** How far (in dp) from a corner a touch still grabs it. */
    private static final float TOUCH_SLOP_DP = 32f;
    private static final float HANDLE_RADIUS_DP = 9f;

    private final Transform transform = new Transform();
    private float brightness = 1f;
    private float contrast = 1f;
    private float saturation = 1f;
    private float warmth = 1f;

    @Nullable
    private int[] cornersArray;
    /** Corner being dragged (0..3), or -1. */
    private int dragCorner = -1;

    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path quadPath = new Path();
    private final float density;

    @Nullable
    private Magnifier magnifier;

    public PerspectiveImageView(Context context) {
        this(context, null);
    }

    public PerspectiveImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.MATRIX);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * density);
        linePaint.setColor(0xFF2F80ED);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(0xFFFFFFFF);
    }

    /**
     * The image's current turn and flips, as one live object: it changes with the setters, so
     * a screen can read the state after toggling a flip.
     */
    public Transform getTransform() {
        return transform;
    }

    /** Turn of the image in degrees, clockwise; the crop screen steps it by -90. */
    public float getRotationAngle() {
        return transform.rotation;
    }

    public void setRotationAngle(float degrees) {
        transform.rotation = degrees;
        updateMatrix();
    }

    /** The same turn from a page's stored whole-degree rotation. */
    public void setRotationAngle(int degrees) {
        setRotationAngle((float) degrees);
    }

    /** Mirrors the image left to right. */
    public void setFlipX(boolean flip) {
        transform.flipX = flip;
        updateMatrix();
    }

    /** Mirrors the image top to bottom. */
    public void setFlipY(boolean flip) {
        transform.flipY = flip;
        updateMatrix();
    }

    /** Brightness factor: 1 leaves the image as is, 0 makes it black, 2 doubles each channel. */
    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float value) {
        brightness = value;
        updateColorFilter();
    }

    /** Contrast factor around mid grey: 1 unchanged, 0 flat grey. */
    public float getContrast() {
        return contrast;
    }

    public void setContrast(float value) {
        contrast = value;
        updateColorFilter();
    }

    /** Saturation factor: 1 unchanged, 0 greyscale. */
    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float value) {
        saturation = value;
        updateColorFilter();
    }

    /** Warmth factor: above 1 the image turns redder and less blue, below 1 bluer. */
    public float getWarmth() {
        return warmth;
    }

    public void setWarmth(float value) {
        warmth = value;
        updateColorFilter();
    }

    /** The crop quad in drawable pixels (see the class comment), or null when no image is set. */
    @Nullable
    public int[] getCornersArray() {
        return cornersArray;
    }

    /**
     * Sets the crop quad in drawable pixels; null (or fewer than 8 values) selects the whole
     * image.
     */
    public void setCornersArray(@Nullable int[] corners) {
        if (corners != null && corners.length >= 8) {
            cornersArray = corners.clone();
        } else {
            cornersArray = fullImageCorners();
        }
        invalidate();
    }

    /** The magnifier shown while a corner is dragged (API 28+), or null when none is showing. */
    @Nullable
    public Magnifier getMagnifier() {
        return magnifier;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawMatrix == null) {
            // Called from ImageView's constructor (android:src), before this class's fields exist.
            return;
        }
        // A new image starts with the whole picture selected; saved corners are set afterwards.
        cornersArray = fullImageCorners();
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Nullable
    private int[] fullImageCorners() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        return new int[]{0, 0, w, 0, w, h, 0, h};
    }

    /**
     * Fits the turned and mirrored drawable into the view, centred, and keeps the inverse for
     * mapping touches back to drawable pixels.
     */
    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        drawMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            drawMatrix.postTranslate(-dw / 2f, -dh / 2f);
            drawMatrix.postScale(transform.flipX ? -1f : 1f, transform.flipY ? -1f : 1f);
            drawMatrix.postRotate(transform.rotation);
            RectF turned = new RectF(0f, 0f, dw, dh);
            Matrix probe = new Matrix();
            probe.postTranslate(-dw / 2f, -dh / 2f);
            probe.postRotate(transform.rotation);
            probe.mapRect(turned);
            float scale = Math.min(vw / turned.width(), vh / turned.height());
            drawMatrix.postScale(scale, scale);
            drawMatrix.postTranslate(getPaddingLeft() + vw / 2f, getPaddingTop() + vh / 2f);
        }
        drawMatrix.invert(inverseMatrix);
        setImageMatrix(drawMatrix);
        invalidate();
    }

    /** One colour matrix for the four adjustments, applied in the order brightness, contrast, saturation, warmth. */
    private void updateColorFilter() {
        ColorMatrix result = new ColorMatrix();
        result.setScale(brightness, brightness, brightness, 1f);
        float offset = 128f * (1f - contrast);
        ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
        result.postConcat(contrastMatrix);
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        result.postConcat(saturationMatrix);
        ColorMatrix warmthMatrix = new ColorMatrix();
        warmthMatrix.setScale(warmth, 1f, warmth > 0f ? 1f / warmth : 1f, 1f);
        result.postConcat(warmthMatrix);
        setColorFilter(new ColorMatrixColorFilter(result));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] pts = viewCorners();
        if (pts == null) {
            return;
        }
        quadPath.reset();
        quadPath.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            quadPath.lineTo(pts[i * 2], pts[i * 2 + 1]);
        }
        quadPath.close();
        canvas.drawPath(quadPath, linePaint);
        float radius = HANDLE_RADIUS_DP * density;
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, handlePaint);
            canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], radius, linePaint);
        }
    }

    /** The corners mapped to view coordinates, or null without corners. */
    @Nullable
    private float[] viewCorners() {
        if (cornersArray == null) {
            return null;
        }
        float[] pts = new float[8];
        for (int i = 0; i < 8; i++) {
            pts[i] = cornersArray[i];
        }
        drawMatrix.mapPoints(pts);
        return pts;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] pts = viewCorners();
        if (pts == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                dragCorner = nearestCorner(pts, event.getX(), event.getY());
                if (dragCorner < 0) {
                    return false;
                }
                // Keeps the pager from taking over a corner drag as a page swipe.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                showMagnifier(event.getX(), event.getY());
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragCorner < 0) {
                    return false;
                }
                moveCorner(dragCorner, event.getX(), event.getY());
                showMagnifier(event.getX(), event.getY());
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = dragCorner >= 0;
                dragCorner = -1;
                dismissMagnifier();
                return wasDragging;
            }
            default:
                return dragCorner >= 0;
        }
    }

    /** Index of the corner within the touch slop of (x, y), the closest one if several, else -1. */
    private int nearestCorner(float[] pts, float x, float y) {
        float slop = TOUCH_SLOP_DP * density;
        float best = slop * slop;
        int index = -1;
        for (int i = 0; i < 4; i++) {
            float dx = pts[i * 2] - x;
            float dy = pts[i * 2 + 1] - y;
            float d = dx * dx + dy * dy;
            if (d <= best) {
                best = d;
                index = i;
            }
        }
        return index;
    }

    /** Moves one corner to the view point (x, y), kept inside the drawable. */
    private void moveCorner(int corner, float x, float y) {
        Drawable d = getDrawable();
        if (d == null || cornersArray == null) {
            return;
        }
        float[] p = {x, y};
        inverseMatrix.mapPoints(p);
        int px = Math.round(Math.max(0f, Math.min(p[0], d.getIntrinsicWidth())));
        int py = Math.round(Math.max(0f, Math.min(p[1], d.getIntrinsicHeight())));
        cornersArray[corner * 2] = px;
        cornersArray[corner * 2 + 1] = py;
        invalidate();
    }

    private void showMagnifier(float x, float y) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (magnifier == null) {
            magnifier = new Magnifier(this);
        }
        magnifier.show(x, y);
    }

    private void dismissMagnifier() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && magnifier != null) {
            magnifier.dismiss();
            magnifier = null;
        }
    }

    /** Turn (degrees, clockwise) and mirroring applied to the image before it is fitted. */
    public static final class Transform {
        public float rotation;
        public boolean flipX;
        public boolean flipY;
    }
}
