package navbar;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.material.badge.BadgeDrawable;

/**
 * One item of a navigation bar: its icon and the badge drawn over the icon, if any.
 * app.crop.LayoutChangeHandler re-anchors the badge to the icon whenever the icon is laid out.
 */
public abstract class NavItemView extends FrameLayout {
    /** The item's icon; the badge follows its drawing rect. */
    public final ImageView icon;
    /** The badge over the icon, or null when the item shows none. */
    public BadgeDrawable badge;

    protected NavItemView(Context context) {
        super(context);
        icon = new ImageView(context);
        addView(icon);
    }
}
