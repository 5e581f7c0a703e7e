// Stand-in for the HSV colour picker widgets (com.buzzingandroid.ui), which no registry serves.
package com.buzzingandroid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import colorpicker.ColorSelectListener;

/**
 * A colour disc: hue by angle (red at 3 o'clock, counter-clockwise), saturation from 0 at the
 * centre to 1 at the rim, at full value. Touching it picks that colour.
 */
public class HSVColorWheel extends View {
    /**
     * Draws the disc pixel by pixel into a bitmap, which is kept until the size changes, then
     * draws a marker over it at the current hue and saturation. A touch sets the hue from its
     * angle around the centre and the saturation from its distance, capped at 1, and then tells
     * the listener.
     */
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private ColorSelectListener listener;
    private Bitmap wheel;

    public HSVColorWheel(Context context) {
        super(context);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /** Moves the marker to the colour's hue and saturation. */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        wheel = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        if (wheel == null || wheel.getWidth() != size) wheel = drawWheel(size);
        float left = (getWidth() - size) / 2f, top = (getHeight() - size) / 2f;
        canvas.drawBitmap(wheel, left, top, null);
        double angle = Math.toRadians(hsv[0]);
        float r = size / 2f;
        float x = left + r + (float) (Math.cos(angle) * hsv[1] * r);
        float y = top + r - (float) (Math.sin(angle) * hsv[1] * r);
        markerPaint.setColor(hsv[1] > 0.5f ? Color.WHITE : Color.BLACK);
        canvas.drawCircle(x, y, r / 20f, markerPaint);
    }

    private static Bitmap drawWheel(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[size * size];
        float r = size / 2f;
        float[] hsv = {0f, 0f, 1f};
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                float dx = x - r, dy = r - y;
                double d = Math.sqrt(dx * dx + dy * dy);
                if (d > r) continue;
                hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                hsv[1] = (float) (d / r);
                pixels[y * size + x] = Color.HSVToColor(hsv);
            }
        }
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) return false;
        float r = size / 2f;
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        hsv[1] = (float) Math.min(1.0, Math.sqrt(dx * dx + dy * dy) / r);
        invalidate();
        if (listener != null) listener.colorSelected(Color.HSVToColor(hsv));
        return true;
    }
}
