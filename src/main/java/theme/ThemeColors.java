package theme;

import android.view.View;

import com.google.android.material.color.MaterialColors;

/** Colours read from the theme a view is drawn with. */
public final class ThemeColors {
    private ThemeColors() {
    }

    /**
     * The colour the view's theme gives the attribute (e.g. R.attr.colorSurface), so that a
     * widget follows light and dark themes. Throws IllegalArgumentException when the theme does
     * not set it, as Material's own lookups do.
     */
    public static int resolveViewColorAttr(int attr, View view) {
        return MaterialColors.getColor(view, attr);
    }
}
