package views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Plain layout containers built in code for sheets and dialogs. */
public final class ViewFactory {
    private ViewFactory() {
    }

    /**
     * A LinearLayout filling the parent's width and wrapping its height, in the given
     * orientation (LinearLayout.VERTICAL is 1, HORIZONTAL 0).
     */
    public static LinearLayout createColumn(Context context, int orientation) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
