// Stand-in for XPopup's loading spinner (com.lxj.xpopup.widget.LoadingView); XPopup is served only
// from JitPack, which the build does not use. A working spinner with the members the app touches.
package com.lxj.xpopup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Twelve spokes round the centre, one of them brightest; every 80 ms the bright spoke moves on one
 * place, so the ring seems to turn.
 */
public class LoadingView extends View {
    private static final int SPOKES = 12;

    /** The frame shown: which spoke is brightest (taken modulo 12). */
    public int time;
    /** Moves to the next frame and posts itself again 80 ms later, while the view is attached. */
    public final Runnable increaseTask = new Runnable() {
        @Override
        public void run() {
            time++;
            postInvalidate(0, 0, getMeasuredWidth(), getMeasuredHeight());
            postDelayed(this, 80L);
        }
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(increaseTask);
        postDelayed(increaseTask, 80L);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(increaseTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (radius <= 0) return;
        paint.setStrokeWidth(radius / 6f);
        for (int i = 0; i < SPOKES; i++) {
            // The brightest spoke is the frame's; each one behind it is a step dimmer.
            int age = ((time - i) % SPOKES + SPOKES) % SPOKES;
            paint.setAlpha(255 - age * 255 / SPOKES);
            canvas.save();
            canvas.rotate(i * 360f / SPOKES, cx, cy);
            canvas.drawLine(cx, cy - radius / 2f, cx, cy - radius + paint.getStrokeWidth() / 2f, paint);
            canvas.restore();
        }
    }
}
