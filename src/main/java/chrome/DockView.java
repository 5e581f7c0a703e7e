/*
 * An icon-and-label view for the dock. The shorter constructor tints it with the dock tint
 * color-state list from resources; the other takes a tint from the caller.
 */
package chrome;

import android.content.Context;
import android.content.res.ColorStateList;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

public final class DockView extends IconLabelView {
    public DockView(Context ctx, int iconRes, int labelRes) {
        super(ctx, iconRes, labelRes,
                ContextCompat.getColorStateList(ctx, R.color.chrome_dock_tint));
    }

    public DockView(Context ctx, int iconRes, int labelRes, ColorStateList tint) {
        super(ctx, iconRes, labelRes, tint);
    }
}
