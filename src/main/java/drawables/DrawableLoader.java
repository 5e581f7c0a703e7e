package drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/** Loads drawables, vector ones included on every API level. */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    /** The drawable {@code resId} for {@code context}'s theme, or null when it can't be loaded. */
    public static Drawable load(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
