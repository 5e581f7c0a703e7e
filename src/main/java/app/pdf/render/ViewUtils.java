package app.pdf.render;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.forms.FormField;

/**
 * Helpers of the PDF viewer: page text from the engine's glyph data, placement rectangles for
 * new annotations, the window setup of the viewer and the titles of form field sheets.
 */
public final class ViewUtils {

    /** Folder under the app's files dir that holds the saved signature PNGs. */
    public static final String signaturesKey = "signatures";

    private ViewUtils() {
    }

    /**
     * The text of a page from {@code PdfCore.textGlyphMeta}: three ints per glyph (code point,
     * unused, right-to-left flag), in reading order. The engine reports line breaks as "\r\n"
     * glyphs; they become a single "\n". Code points that are not valid Unicode are skipped.
     * Example: {72,0,0, 105,0,0, 13,0,0, 10,0,0, 33,0,0} gives "Hi\n!".
     */
    public static String joinTextSegments(int[] meta) {
        if (meta == null || meta.length < 3) {
            return "";
        }
        StringBuilder text = new StringBuilder(meta.length / 3);
        for (int i = 0; i + 2 < meta.length; i += 3) {
            int codePoint = meta[i];
            if (codePoint <= 0 || !Character.isValidCodePoint(codePoint)) {
                continue;
            }
            if (codePoint == '\r') {
                // "\r\n" and a lone "\r" both end a line once.
                text.append('\n');
                continue;
            }
            if (codePoint == '\n' && text.length() > 0 && text.charAt(text.length() - 1) == '\n'
                    && i >= 3 && meta[i - 3] == '\r') {
                continue;
            }
            text.appendCodePoint(codePoint);
        }
        return text.toString();
    }

    /**
     * A width x height rectangle centred on {@code center}, moved back inside the page (0..size)
     * where it would stick out. Example: 200 x 100 around (50, 300) on a 600 x 800 page gives
     * (0, 250, 200, 350).
     */
    public static RectF centeredRect(PointF center, float width, float height, PointF pageSize) {
        float left = center.x - width / 2f;
        float top = center.y - height / 2f;
        left = Math.max(0f, Math.min(left, pageSize.x - width));
        top = Math.max(0f, Math.min(top, pageSize.y - height));
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * The box a typed comment or text needs, in page units: it starts at the tapped bounds' top
     * left and grows to fit the longest line and the number of lines at {@code fontSize} (about
     * 0.6 em per character, 1.25 em per line, plus half an em of padding), never smaller than the
     * tapped bounds, and is kept on the page. Null when there are no bounds.
     */
    public static RectF createCommentBox(RectF bounds, float fontSize, String text, PointF pageSize) {
        if (bounds == null) {
            return null;
        }
        float size = fontSize > 0f ? fontSize : 28f;
        String[] lines = (text == null ? "" : text).split("\n", -1);
        int longest = 1;
        for (String line : lines) {
            longest = Math.max(longest, line.codePointCount(0, line.length()));
        }
        float width = Math.max(Math.abs(bounds.width()), longest * size * 0.6f + size * 0.5f);
        float height = Math.max(Math.abs(bounds.height()), lines.length * size * 1.25f + size * 0.5f);
        if (pageSize != null) {
            width = Math.min(width, pageSize.x);
            height = Math.min(height, pageSize.y);
        }
        float left = Math.min(bounds.left, bounds.right);
        float top = Math.min(bounds.top, bounds.bottom);
        if (pageSize != null) {
            left = Math.max(0f, Math.min(left, pageSize.x - width));
            top = Math.max(0f, Math.min(top, pageSize.y - height));
        }
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Lays the viewer out edge to edge: content runs under transparent system bars (the chrome
     * pads itself by their insets), and bars hidden by the reader come back only with a swipe,
     * briefly. Called again on resume and focus, since dialogs and other windows reset it.
     */
    public static void applyImmersive(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /** The activity behind {@code context}, unwrapping context wrappers; null when there is none. */
    public static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /** The sheet title for a form field: its name, or the string {@code fallbackRes} when blank. */
    public static String fieldTitle(Activity activity, FormField field, int fallbackRes) {
        String name = field != null ? field.name : null;
        return name != null && !name.trim().isEmpty() ? name.trim() : activity.getString(fallbackRes);
    }

    /** A choice field's options one per line, as the properties sheet edits them; "" for none. */
    public static String joinChoices(String[] choices) {
        return choices == null ? "" : String.join("\n", choices);
    }
}
