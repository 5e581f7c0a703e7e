package androidx.room;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Small static helpers of unrelated callers gathered in one class: log-line building, a linear
 * interpolation, and view/drawable factories. None of them keeps state.
 */
public final class m_2 {
    private m_2() {
    }

    /**
     * Linear step: (from - to) * factor + base. Interpolating a colour channel passes
     * (end, start, progress, start), e.g. (1, 0, 0.25, 0) gives 0.25; the page indicator passes
     * (1, fraction, extra width, dot size) to shrink the current dot as the pager moves on.
     */
    public static float lerp(float from, float to, float factor, float base) {
        return (from - to) * factor + base;
    }

    /** A new GradientDrawable of the given shape, e.g. GradientDrawable.OVAL for a colour swatch. */
    public static GradientDrawable newGradientDrawable(int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        return drawable;
    }

    /** A new LinearLayout with the given orientation and gravity, for a column or row of views. */
    public static LinearLayout newLinearLayout(int orientation, Context context, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }

    /**
     * Finishes an inserted-suffix name: appends name from index on and returns the whole text.
     * For "a.pdf" split at 1 with "a_signed" already in builder, gives "a_signed.pdf".
     */
    public static String appendTail(int index, String name, StringBuilder builder) {
        builder.append(name.substring(index));
        return builder.toString();
    }

    /**
     * Appends "first + label1 + second + label2" to a log line; the caller appends the value that
     * follows label2. E.g. (3, 7, " page=", " error=") after "src=" gives "src=3 page=7 error=".
     */
    public static void appendLogFields(int first, int second, String label1, String label2, StringBuilder builder) {
        builder.append(first);
        builder.append(label1);
        builder.append(second);
        builder.append(label2);
    }

    /** Puts two layout keys of a data-binding id map, e.g. "layout/activity_main_0" to its id. */
    public static void putLayoutIds(int id1, HashMap<String, Integer> map, String key1, int id2, String key2) {
        map.put(key1, id1);
        map.put(key2, id2);
    }
}
