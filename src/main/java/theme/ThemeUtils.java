package theme;

import android.content.Context;
import android.content.res.Configuration;

/** Theme state of the running app. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** Whether the app is drawn in night mode now (system setting or the app's own override). */
    public static boolean isDarkMode(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }
}
