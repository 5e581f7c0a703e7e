package geometry;

import android.graphics.RectF;
import android.view.View;

/**
 * Converts rectangles between the coordinate spaces of two views in the same window.
 */
public final class ViewGeometry {
    private ViewGeometry() {
    }

    /**
     * Returns a new rectangle holding {@code rect}, given in {@code from}'s coordinates, in
     * {@code to}'s coordinates. Both views are located in their window, so any chain of parents
     * (and their scroll and translation) between them is accounted for. A null rectangle counts
     * as an empty one at the origin. Example: a view at window x 100 and another at x 40: the
     * point x 10 in the first is x 70 in the second.
     */
    public static RectF mapRect(View from, View to, RectF rect) {
        RectF result = rect == null ? new RectF() : new RectF(rect);
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationInWindow(fromLocation);
        to.getLocationInWindow(toLocation);
        result.offset(fromLocation[0] - toLocation[0], fromLocation[1] - toLocation[1]);
        return result;
    }
}
