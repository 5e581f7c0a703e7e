/*
 * Builds a fixed two-child cell in the constructor: a 24dp icon and a 10.5sp single-line label,
 * both colored from one shared ColorStateList and separated by a 5dp top margin on the label. The
 * public setters then change the icon and label directly. Dp values pass through toPixels, which
 * hands them to UiUtils.dpToPx with this view's context.
 */
package chrome;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;

/*
 * A cell with one icon above a compact label, centered, on a selectable
 * background. Icon tint, icon size, label size/margin overrides and the
 * activated state all delegate to the children.
 */
public class IconLabelView extends LinearLayout {

    public final ImageView icon;
    public final TextView label;

    public IconLabelView(Context ctx, int iconRes,
            int labelRes, ColorStateList iconLabelColor) {
        super(ctx);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The minimum height keeps the cell at least one touch target tall even when the icon and
        // label together are shorter.
        setMinimumHeight(getResources().getDimensionPixelSize(
                R.dimen.chrome_touch_target));

        // With resolveRefs true, resourceId holds the drawable resource the theme attribute points
        // at, which setBackgroundResource then loads.
        var ripple = new TypedValue();
        ctx.getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                ripple, true);
        setBackgroundResource(ripple.resourceId);
        // Read from the same string resource as the label, so assistive services announce the
        // visible text.
        setContentDescription(ctx.getString(labelRes));

        icon = new ImageView(ctx);
        icon.setImageResource(iconRes);
        // The icon and label share one ColorStateList, so a change such as activation recolors
        // both together.
        icon.setImageTintList(iconLabelColor);
        int iconSize = toPixels(24f);
        addView(icon, new LayoutParams(iconSize, iconSize));

        label = new TextView(ctx);
        label.setText(labelRes);
        label.setTextSize(10.5f);
        label.setTextColor(iconLabelColor);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        // Without font padding, the 5dp top margin is the only gap between the icon and the text.
        label.setIncludeFontPadding(false);
        var labelLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLp.topMargin = toPixels(5f);
        addView(label, labelLp);
    }

    public final int toPixels(float dp) {
        return UiUtils.dpToPx(getContext(), dp);
    }

    // ------------------------------------------------------------------
    // Delegated state
    // ------------------------------------------------------------------

    @Override
    public void setActivated(boolean active) {
        // The children are also set activated, so state-list tints resolve their activated colors
        // on the icon and label.
        super.setActivated(active);
        icon.setActivated(active);
        label.setActivated(active);
    }

    // ------------------------------------------------------------------
    // Delegated customization
    // ------------------------------------------------------------------

    public void setIconLabelTint(ColorStateList iconLabelColor) {
        icon.setImageTintList(iconLabelColor);
        label.setTextColor(iconLabelColor);
    }

    /** Overrides the icon size (dp); the default is 24dp. */
    public void setIconSize(float dp) {
        // Fresh params replace the icon's old ones, and width and height take the same converted
        // size. For example, 32dp at density 2 gives 64 by 64 px.
        var iconLp = new LayoutParams(toPixels(dp), toPixels(dp));
        icon.setLayoutParams(iconLp);
    }

    /** Allows the label to wrap across up to {@code lines} lines. */
    public void setLabelMaxLines(int lines) {
        // A value of 1 or less keeps single-line mode. Values of 0 or below become one line
        // through the max below. The end ellipsis marks text cut off on the last line.
        label.setSingleLine(lines <= 1);
        label.setMaxLines(Math.max(1, lines));
        label.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setLabelTextSize(float sp) {
        label.setTextSize(sp);
    }

    /** Overrides the label's top gap (dp). */
    public void setLabelTopMargin(float dp) {
        // The cast holds because the label was added with LinearLayout params. Calling
        // setLayoutParams again makes the new margin take effect in layout.
        LayoutParams labelLp = (LayoutParams) label.getLayoutParams();
        labelLp.topMargin = toPixels(dp);
        label.setLayoutParams(labelLp);
    }
}
