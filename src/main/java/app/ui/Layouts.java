package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

/** Views built in code for the reader's sheets. */
public final class Layouts {
    private Layouts() {
    }

    /** A LinearLayout of [orientation] (LinearLayout.VERTICAL or HORIZONTAL). */
    public static LinearLayout create(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        return layout;
    }
}
