package codec;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.WindowCompat;

import com.synedor.documentreader.wordoffice.R;

/**
 * Small static helpers shared by view bindings, activities and the PDF block editor.
 *
 * <p>Selection handles are numbered clockwise from the top-left corner: 0 top-left, 1 top,
 * 2 top-right, 3 right, 4 bottom-right, 5 bottom, 6 bottom-left, 7 left. Corners are even,
 * edge midpoints odd.
 */
public final class DocumentIdCodec {

    /** SharedPreferences keys (in the file named after the app_name string) that turn ads off. */
    private static final String PREF_PREMIUM = "Premium";
    private static final String PREF_REMOVE_AD = "RemoveAd";

    /** Below this many dp a side shows no midpoint handle, so that it doesn't crowd the corners. */
    private static final float MIN_SIDE_FOR_MID_HANDLE_DP = 32f;

    /** A resized rect keeps at least this share of its size before the drag on each axis. */
    private static final float MIN_SHARE_OF_START = 0.05f;

    /** A corner drag in view pixels never makes the rect smaller than this many dp on a side. */
    private static final float MIN_DRAG_SIDE_DP = 16f;

    /** A rect in page fractions (0..1) is never narrower or lower than this. */
    private static final float MIN_PAGE_FRACTION = 0.02f;

    private DocumentIdCodec() {
    }

    // ---- views and activities ----

    /**
     * Finds the view with {@code id} among the descendants of {@code root} (not root itself), the
     * way generated bindings look up their fields. Returns null when no child holds that id.
     */
    public static View findChildViewById(int id, View root) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Throws a NullPointerException when {@code value} is null. */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Lets the window draw behind the system bars (false) or keeps its content inside them
     * (true).
     */
    public static void setEdgeToEdge(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }

    /** Same as {@link #setEdgeToEdge(Window, boolean)}. */
    public static void setFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        setEdgeToEdge(window, decorFitsSystemWindows);
    }

    /** True when the screen was opened for a file handed over by another app (HandleFileActivity). */
    public static boolean isExternalIntent(Intent intent) {
        return intent != null && intent.getBooleanExtra("from_handle", false);
    }

    /**
     * True when the viewer was opened from outside the app, so that back goes through the app's
     * own back flow instead of simply finishing.
     */
    public static boolean shouldHandleBack(Intent intent) {
        return intent != null && intent.getBooleanExtra("isFromHandle", false);
    }

    /** False once the user bought premium or ad removal (read on every call). */
    public static boolean canShowAds(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
        boolean premium = prefs.getInt(PREF_PREMIUM, 0) == 1;
        boolean removeAd = prefs.getBoolean(PREF_REMOVE_AD, false);
        return !premium && !removeAd;
    }

    // ---- rects ----

    /** True for a non-null rect with finite edges and a positive width and height. */
    public static boolean isUsable(RectF rect) {
        return rect != null
                && isFinite(rect.left) && isFinite(rect.top) && isFinite(rect.right) && isFinite(rect.bottom)
                && rect.width() > 0f && rect.height() > 0f;
    }

    /** True when the rect is usable and covers at least one pixel on each axis. */
    public static boolean isDrawable(RectF rect) {
        return isUsable(rect) && rect.width() >= 1f && rect.height() >= 1f;
    }

    /** Width over height; 1 when the height is not positive. */
    public static float aspectRatio(RectF rect) {
        float h = rect.height();
        return h > 0f ? rect.width() / h : 1f;
    }

    /**
     * Moves {@code rect} (without resizing it) so that it lies inside {@code bounds}; a rect larger
     * than the bounds is aligned with their left or top edge.
     */
    public static void clampRect(RectF rect, RectF bounds) {
        float dx = 0f;
        float dy = 0f;
        if (rect.width() >= bounds.width() || rect.left < bounds.left) {
            dx = bounds.left - rect.left;
        } else if (rect.right > bounds.right) {
            dx = bounds.right - rect.right;
        }
        if (rect.height() >= bounds.height() || rect.top < bounds.top) {
            dy = bounds.top - rect.top;
        } else if (rect.bottom > bounds.bottom) {
            dy = bounds.bottom - rect.bottom;
        }
        rect.offset(dx, dy);
    }

    /**
     * Keeps a rect given in page fractions inside the page (0..1 on both axes): it is moved back
     * first, then cut where it is larger than the page.
     */
    public static void clampToPage(RectF rect) {
        clampRect(rect, new RectF(0f, 0f, 1f, 1f));
        rect.right = Math.min(rect.right, 1f);
        rect.bottom = Math.min(rect.bottom, 1f);
    }

    // ---- selection handles ----

    /** True for the midpoint handles 1, 3, 5 and 7. */
    public static boolean isEdgeHandle(int handle) {
        return handle == 1 || handle == 3 || handle == 5 || handle == 7;
    }

    /** True for the handles that move the left edge: 0, 6 and 7. */
    public static boolean affectsLeft(int handle) {
        return handle == 0 || handle == 6 || handle == 7;
    }

    /** True for the handles that move the right edge: 2, 3 and 4. */
    public static boolean affectsRight(int handle) {
        return handle == 2 || handle == 3 || handle == 4;
    }

    /** True for the handles that move the top edge: 0, 1 and 2. */
    public static boolean affectsTop(int handle) {
        return handle == 0 || handle == 1 || handle == 2;
    }

    /** True for the handles that move the bottom edge: 4, 5 and 6. */
    public static boolean affectsBottom(int handle) {
        return handle == 4 || handle == 5 || handle == 6;
    }

    /** Where handle {@code handle} sits on {@code bounds}, as {x, y}. */
    public static float[] handlePoint(RectF bounds, int handle) {
        float x = affectsLeft(handle) ? bounds.left : affectsRight(handle) ? bounds.right : bounds.centerX();
        float y = affectsTop(handle) ? bounds.top : affectsBottom(handle) ? bounds.bottom : bounds.centerY();
        return new float[] {x, y};
    }

    /** Same as {@link #handlePoint(RectF, int)}. */
    public static float[] handlePosition(RectF bounds, int handle) {
        return handlePoint(bounds, handle);
    }

    /**
     * Corners always show; a midpoint handle shows only when its side is at least 32 dp long.
     * For example at density 2 a 50 px wide block has no top or bottom midpoint handle.
     */
    public static boolean isHandleVisible(RectF bounds, int handle, float density) {
        if (!isEdgeHandle(handle)) {
            return true;
        }
        float min = MIN_SIDE_FOR_MID_HANDLE_DP * density;
        return (handle == 1 || handle == 5) ? bounds.width() >= min : bounds.height() >= min;
    }

    /**
     * After a handle moved edges of {@code rect}, stops a moved edge from crossing (or coming
     * closer than 5% of the start size to) the edge opposite it; {@code before} is the rect at the
     * start of the drag.
     */
    public static void normalizeEdges(RectF rect, RectF before, int handle) {
        float minW = before.width() * MIN_SHARE_OF_START;
        float minH = before.height() * MIN_SHARE_OF_START;
        if (affectsLeft(handle) && rect.left > rect.right - minW) rect.left = rect.right - minW;
        if (affectsRight(handle) && rect.right < rect.left + minW) rect.right = rect.left + minW;
        if (affectsTop(handle) && rect.top > rect.bottom - minH) rect.top = rect.bottom - minH;
        if (affectsBottom(handle) && rect.bottom < rect.top + minH) rect.bottom = rect.top + minH;
    }

    /**
     * Keeps the edges that {@code handle} moves inside {@code bounds} and puts every other edge
     * back where it was in {@code before}, so a drag never shifts the sides it doesn't hold.
     */
    public static void applyHandleConstraint(RectF rect, RectF before, int handle, RectF bounds) {
        rect.left = affectsLeft(handle) ? Math.max(bounds.left, rect.left) : before.left;
        rect.right = affectsRight(handle) ? Math.min(bounds.right, rect.right) : before.right;
        rect.top = affectsTop(handle) ? Math.max(bounds.top, rect.top) : before.top;
        rect.bottom = affectsBottom(handle) ? Math.min(bounds.bottom, rect.bottom) : before.bottom;
    }

    /**
     * Drags handle {@code handle} of a rect in view pixels by dx, dy: the edges it holds move,
     * stay inside {@code bounds}, and never leave less than 16 dp between opposite edges.
     */
    public static void applyCornerDrag(RectF rect, int handle, float dx, float dy, float density, RectF bounds) {
        float min = MIN_DRAG_SIDE_DP * density;
        if (affectsLeft(handle)) rect.left = clamp(rect.left + dx, bounds.left, rect.right - min);
        if (affectsRight(handle)) rect.right = clamp(rect.right + dx, rect.left + min, bounds.right);
        if (affectsTop(handle)) rect.top = clamp(rect.top + dy, bounds.top, rect.bottom - min);
        if (affectsBottom(handle)) rect.bottom = clamp(rect.bottom + dy, rect.top + min, bounds.bottom);
    }

    /**
     * Drags handle {@code handle} of a rect given in page fractions by dx, dy (also fractions):
     * the edges it holds move, stay on the page, and keep at least 2% of the page between them.
     */
    public static void applyHandleDelta(float dx, float dy, int handle, RectF rect) {
        if (affectsLeft(handle)) rect.left = clamp(rect.left + dx, 0f, rect.right - MIN_PAGE_FRACTION);
        if (affectsRight(handle)) rect.right = clamp(rect.right + dx, rect.left + MIN_PAGE_FRACTION, 1f);
        if (affectsTop(handle)) rect.top = clamp(rect.top + dy, 0f, rect.bottom - MIN_PAGE_FRACTION);
        if (affectsBottom(handle)) rect.bottom = clamp(rect.bottom + dy, rect.top + MIN_PAGE_FRACTION, 1f);
    }

    /**
     * Gives {@code rect} the size w by h while the side opposite the handle stays where it was in
     * {@code initial}; on the axis the handle doesn't hold the rect stays centred on initial.
     * Example: handle 3 (right) keeps initial.left and the vertical centre of initial.
     */
    public static void resizeToAspect(RectF rect, RectF initial, int handle, float w, float h) {
        if (affectsLeft(handle)) {
            rect.right = initial.right;
            rect.left = initial.right - w;
        } else if (affectsRight(handle)) {
            rect.left = initial.left;
            rect.right = initial.left + w;
        } else {
            rect.left = initial.centerX() - w / 2f;
            rect.right = rect.left + w;
        }
        if (affectsTop(handle)) {
            rect.bottom = initial.bottom;
            rect.top = initial.bottom - h;
        } else if (affectsBottom(handle)) {
            rect.top = initial.top;
            rect.bottom = initial.top + h;
        } else {
            rect.top = initial.centerY() - h / 2f;
            rect.bottom = rect.top + h;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }
}
