// Stand-in for the HSV colour picker widgets (com.buzzingandroid.ui), which no registry serves.
package com.buzzingandroid.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import colorpicker.ColorSelectListener;

/**
 * A bar of the current hue and saturation from black (value 0, left) to full value (right), with
 * a marker at the current value. Touching it sets the value.
 */
public class HSVValueSlider extends View {
    private final Paint barPaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The current colour as hue, saturation and value. */
    public float[] b = {0f, 0f, 1f};
    private ColorSelectListener listener;

    public HSVValueSlider(Context context) {
        super(context);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the colour's hue and saturation, and its value too unless keepValue is set (the
     * wheel picks only hue and saturation); the listener hears the resulting colour.
     */
    public void setColor(Integer color, boolean keepValue) {
        float value = b[2];
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (keepValue) hsv[2] = value;
        b = hsv;
        barPaint.setShader(null);
        invalidate();
        if (keepValue && listener != null) listener.colorSelected(Color.HSVToColor(b));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w <= 0) return;
        if (barPaint.getShader() == null) {
            float[] full = {b[0], b[1], 1f};
            barPaint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, Color.HSVToColor(full), Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, w, h, barPaint);
        float x = b[2] * w;
        markerPaint.setColor(b[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawLine(x, 0, x, h, markerPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        barPaint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0) return false;
        b[2] = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        invalidate();
        if (listener != null) listener.colorSelected(Color.HSVToColor(b));
        return true;
    }
}
