/*
 * Builds one layer row in code: a rounded, tinted 40dp icon tile on the left and a title above a
 * subtitle filling the rest of the width. LayerAdapter sets the text, icon image and background on
 * each bind; the sizes, colors and tints are fixed here.
 */
package app.layers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;
import android.view.ViewGroup;

public final class LayerItemView extends LinearLayout {
    public final FrameLayout iconContainer;
    public final ImageView icon;
    public final TextView titleView;
    public final TextView subtitleView;

    public LayerItemView(@NonNull Context context) {
        super(context);
        // These are RecyclerView params because the row is attached directly to the list.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Rows are at least 64dp high, with 12dp side and 9dp vertical padding.
        setMinimumHeight((int) ViewAnimUtils.dpToPixels(this, 64));
        setPadding(
                (int) ViewAnimUtils.dpToPixels(this, 12),
                (int) ViewAnimUtils.dpToPixels(this, 9),
                (int) ViewAnimUtils.dpToPixels(this, 12),
                (int) ViewAnimUtils.dpToPixels(this, 9)
        );

        iconContainer = new FrameLayout(context);
        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setCornerRadius((int) ViewAnimUtils.dpToPixels(this, 12));
        iconBg.setColor(getResources().getColor(R.color.chrome_accent_tint));
        iconContainer.setBackground(iconBg);
        // The icon tile and icon are not clickable, long-clickable or focusable, so the row view
        // itself receives those events and its listeners.
        iconContainer.setClickable(false);
        iconContainer.setLongClickable(false);
        iconContainer.setFocusable(false);

        icon = new ImageView(context);
        // The accent tint applies to every image resource the adapter sets later.
        icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.chrome_accent)));
        icon.setClickable(false);
        icon.setLongClickable(false);
        icon.setFocusable(false);
        // The 22dp icon is centered in its 40dp tile.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                (int) ViewAnimUtils.dpToPixels(this, 22),
                (int) ViewAnimUtils.dpToPixels(this, 22));
        iconParams.gravity = Gravity.CENTER;
        iconContainer.addView(icon, iconParams);
        addView(iconContainer, new LinearLayout.LayoutParams(
                (int) ViewAnimUtils.dpToPixels(this, 40),
                (int) ViewAnimUtils.dpToPixels(this, 40)));

        LinearLayout textRow = new LinearLayout(context);
        textRow.setOrientation(LinearLayout.VERTICAL);
        textRow.setGravity(Gravity.CENTER_VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(getResources().getColor(R.color.chrome_text));
        titleView.setTextSize(14f);
        // Both text lines stay on one line and end with an ellipsis when too long.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        subtitleView = new TextView(context);
        subtitleView.setTextColor(getResources().getColor(R.color.chrome_text_2));
        subtitleView.setTextSize(11.5f);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);

        textRow.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textRow.addView(subtitleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Zero width with weight 1 lets the text column take all width left after the icon tile.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);
        // Keeps a 10dp gap between the icon tile and the text.
        textParams.setMarginStart((int) ViewAnimUtils.dpToPixels(this, 10));
        addView(textRow, textParams);
    }
}
