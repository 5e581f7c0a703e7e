// A shape-drawable helper the app's decompiled code keeps under Room's package (not part of Room):
// the one member its caller (app.comment.CommentSheet) uses.
package androidx.room;

import android.graphics.drawable.GradientDrawable;

/** Makes plain shape drawables. */
public final class ShapeDrawables {
    private ShapeDrawables() {
    }

    /**
     * A new GradientDrawable of the given shape (GradientDrawable.RECTANGLE, OVAL, LINE or RING),
     * e.g. 1 for the round dot in front of a comment.
     */
    public static GradientDrawable createDrawable(int shape) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        return drawable;
    }
}
