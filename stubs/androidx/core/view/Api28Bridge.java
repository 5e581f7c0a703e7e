// Stand-in for AndroidX core's API 28 helper (androidx.core.view.Api28Bridge), whose name the app's
// merged helpers call: thin calls to the Android 9 methods.
package androidx.core.view;

import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.text.PrecomputedText;
import android.widget.TextView;

/** Calls to API 28 framework methods, kept in one class so older devices never load them. */
public final class Api28Bridge {
    private Api28Bridge() {
    }

    public static void setFirstBaselineToTopHeight(TextView view, int height) {
        view.setFirstBaselineToTopHeight(height);
    }

    /** The resource id of a resource icon (the argument is an {@link Icon}). */
    public static int getResId(Object icon) {
        return ((Icon) icon).getResId();
    }

    public static String getResPackage(Object icon) {
        return ((Icon) icon).getResPackage();
    }

    /** The icon's kind (Icon.TYPE_BITMAP, TYPE_RESOURCE, TYPE_DATA, TYPE_URI ...). */
    public static int getType(Object icon) {
        return ((Icon) icon).getType();
    }

    /** The uri of a uri icon. */
    public static Uri getUri(Object icon) {
        return ((Icon) icon).getUri();
    }

    public static PrecomputedText.Params getTextMetricsParams(TextView view) {
        return view.getTextMetricsParams();
    }

    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }
}
