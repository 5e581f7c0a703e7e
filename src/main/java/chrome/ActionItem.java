package chrome;

import android.content.res.ColorStateList;

/**
 * One cell of an {@link ActionRow}: a vector icon over a short label.
 */
public final class ActionItem {

    /** Id this cell reports. */
    public final int groupId;
    /** Vector icon. */
    public final int iconRes;

    /** Short label under the icon. */
    public final int titleRes;

    /** Icon tint override (null = the row's default governs: danger tint for {@code destructive}). */
    public final ColorStateList tint;

    /** Whether the cell is enabled; always true for cells built here. */
    public final boolean enabled;

    /** Tint with the row's danger color (destructive actions). */
    public final boolean destructive;

    /**
     * Not destructive and no tint, so the row's dock tint applies.
     */
    public ActionItem(int groupId, int iconRes, int titleRes) {
        this(groupId, iconRes, titleRes, false, null);
    }

    /**
     * enabled is always true; a non-null tint overrides the danger color from destructive.
     */
    public ActionItem(int groupId, int iconRes, int titleRes, boolean destructive, ColorStateList tint) {
        this.groupId = groupId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.destructive = destructive;
        this.enabled = true;
        this.tint = tint;
    }
}
