package ui;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.synedor.documentreader.wordoffice.R;

/**
 * Tick marks for a {@link TintSeekBar}: reads the thumb, the tick mark drawable and its tint from
 * the view's attributes, and draws one tick mark at every step of a discrete bar.
 */
public final class TickMarkHelper {
    public final SeekBar view;
    /** The tick mark drawn at each step; null draws none. */
    public Drawable drawable;

    public TickMarkHelper(SeekBar view) {
        this.view = view;
    }

    /**
     * Reads android:thumb, tickMark, tickMarkTint and tickMarkTintMode (AppCompatSeekBar
     * attributes) with the given default style, and applies them.
     */
    public void load(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.AppCompatSeekBar,
                defStyleAttr, 0);
        try {
            Drawable thumb = a.getDrawable(R.styleable.AppCompatSeekBar_android_thumb);
            if (thumb != null) {
                view.setThumb(thumb);
            }
            Drawable tickMark = a.getDrawable(R.styleable.AppCompatSeekBar_tickMark);
            if (tickMark != null) {
                tickMark = DrawableCompat.wrap(tickMark.mutate());
                if (a.hasValue(R.styleable.AppCompatSeekBar_tickMarkTint)) {
                    ColorStateList tint = a.getColorStateList(R.styleable.AppCompatSeekBar_tickMarkTint);
                    DrawableCompat.setTintList(tickMark, tint);
                }
                if (a.hasValue(R.styleable.AppCompatSeekBar_tickMarkTintMode)) {
                    DrawableCompat.setTintMode(tickMark,
                            tintMode(a.getInt(R.styleable.AppCompatSeekBar_tickMarkTintMode, -1)));
                }
                tickMark.setCallback(view);
                DrawableCompat.setLayoutDirection(tickMark, ViewCompat.getLayoutDirection(view));
                if (tickMark.isStateful()) {
                    tickMark.setState(view.getDrawableState());
                }
            }
            drawable = tickMark;
        } finally {
            a.recycle();
        }
        view.invalidate();
    }

    /** The attribute's int values as the platform numbers them (src_over 3, src_in 5 ...). */
    private static PorterDuff.Mode tintMode(int value) {
        switch (value) {
            case 3:
                return PorterDuff.Mode.SRC_OVER;
            case 9:
                return PorterDuff.Mode.SRC_ATOP;
            case 14:
                return PorterDuff.Mode.MULTIPLY;
            case 15:
                return PorterDuff.Mode.SCREEN;
            case 16:
                return PorterDuff.Mode.ADD;
            default:
                return PorterDuff.Mode.SRC_IN;
        }
    }

    /**
     * Draws the tick mark at each of the bar's max + 1 steps, spaced evenly across the track
     * between the paddings, centred on the track's vertical middle.
     */
    public void draw(Canvas canvas) {
        Drawable tick = drawable;
        int max = view.getMax();
        if (tick == null || max <= 1) {
            return;
        }
        int w = tick.getIntrinsicWidth();
        int h = tick.getIntrinsicHeight();
        int halfW = w >= 0 ? w / 2 : 1;
        int halfH = h >= 0 ? h / 2 : 1;
        tick.setBounds(-halfW, -halfH, halfW, halfH);
        float spacing = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) max;
        int saved = canvas.save();
        canvas.translate(view.getPaddingLeft(), view.getHeight() / 2f);
        for (int i = 0; i <= max; i++) {
            tick.draw(canvas);
            canvas.translate(spacing, 0f);
        }
        canvas.restoreToCount(saved);
    }
}
