/*
 * Draws a horizontal pill of tabs that preview the current color, stroke thickness and opacity.
 * StyleController.updateToolbar adds the tabs with addTab and stores the tab views in the public
 * fields. The setters store a value and call refresh, which redraws whichever of those views
 * exist. A tab tap goes to TabClickListener, which finds the controller again through listener.
 */
package app.style;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.room.m_2;

import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import android.graphics.Color;

public final class StyleToolbar extends LinearLayout {
    public StyleToolbarListener listener;
    public float sizePt;
    public int opacityPct;
    public int color;

    public View colorSwatch;
    public View sizeBar;
    public TextView sizeLabel;
    public View opacityBar;
    public TextView opacityLabel;

    /**
     * Whole values print without decimals and others with one, using Locale.ROOT so the separator
     * is always a dot: 4 gives "4 pt" and 1.5 gives "1.5 pt".
     */
    public static String formatSize(float pt) {
        return pt == Math.floor(pt) ? String.format(Locale.ROOT, "%d pt", (int) pt)
                : String.format(Locale.ROOT, "%.1f pt", pt);
    }

    public StyleToolbar(Context c) {
        super(c);
    }

    public final int dp(float x) {
        return Math.round(x * getResources().getDisplayMetrics().density);
    }

    /**
     * Each setter stores its value and then redraws all the indicators at once.
     */
    public void setColor(int c) {
        color = c;
        refresh();
    }

    public void setSizePt(float s) {
        sizePt = s;
        refresh();
    }

    public void setOpacityPct(int p) {
        opacityPct = p;
        refresh();
    }

    /**
     * Each indicator is redrawn only when its view exists, so a toolbar built without a size or
     * opacity tab skips those parts.
     */
    public final void refresh() {
        if (colorSwatch != null) {
            GradientDrawable circle = m_2.newGradientDrawable(GradientDrawable.OVAL);
            // The swatch and the size bar always draw the color fully opaque; only the opacity
            // square uses the opacity.
            circle.setColor(0xFF000000 | (color & 0xFFFFFF));
            circle.setStroke(dp(2), ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
            colorSwatch.setBackground(circle);
        }
        if (sizeBar != null) {
            GradientDrawable bar = new GradientDrawable();
            bar.setColor(0xFF000000 | (color & 0xFFFFFF));
            bar.setCornerRadius(dp(8));
            sizeBar.setBackground(bar);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sizeBar.getLayoutParams();
            // Bar thickness follows the size in dp, with a 2 dp floor and a 12 dp cap: 0.5 pt
            // gives 2 dp and 20 pt gives 12 dp.
            lp.height = Math.max(dp(2), dp(Math.round(Math.min(12, sizePt))));
            sizeBar.setLayoutParams(lp);
            if (sizeLabel != null) {
                sizeLabel.setText(formatSize(sizePt));
            }
        }
        if (opacityBar != null) {
            // At 72 percent the alpha is round(183.6) = 184, which is 0xB8; 100 percent gives 255.
            GradientDrawable sq = new GradientDrawable();
            // Opacity percentage becomes the alpha byte of the preview color
            sq.setColor(Math.round((opacityPct / 100f) * 255) << 24 | (color & 0xFFFFFF));
            sq.setCornerRadius(dp(7));
            sq.setStroke(dp(1), ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
            opacityBar.setBackground(sq);
            if (opacityLabel != null) {
                opacityLabel.setText(opacityPct + "%");
            }
        }
    }

    public void setListener(StyleToolbarListener l) {
        listener = l;
    }

    /**
     * Adds one tab with an icon, a bold label and a direction-aware caret, preceded by a 1 dp
     * separator unless first is true. The pill background shows a hairline tint only while
     * pressed. Returns the label so the caller can keep it and rewrite its text later.
     */
    public final TextView addTab(boolean first, View icon, String label, View.OnClickListener onClick) {
        if (!first) {
            View sep = new View(getContext());
            LayoutParams sepParams = new LayoutParams(dp(1), dp(28));
            sep.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.chrome_hairline));
            addView(sep, sepParams);
        }
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(HORIZONTAL);
        tab.setGravity(Gravity.CENTER);
        tab.setMinimumWidth(dp(96));
        tab.setMinimumHeight(dp(44));
        tab.setPadding(dp(10), 0, dp(10), 0);
        GradientDrawable flat = new GradientDrawable();
        flat.setCornerRadius(dp(22));
        StateListDrawable pill = new StateListDrawable();
        GradientDrawable over = new GradientDrawable();
        over.setColor(ContextCompat.getColor(getContext(), R.color.chrome_hairline));
        over.setCornerRadius(dp(22));
        pill.addState(new int[]{android.R.attr.state_pressed}, over);
        pill.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        tab.setBackground(pill);
        tab.setOnClickListener(onClick);
        tab.addView(icon);
        TextView name = new TextView(getContext());
        name.setText(label);
        name.setTextSize(12);
        name.setTypeface(name.getTypeface(), Typeface.BOLD);
        name.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        name.setPaddingRelative(dp(8), 0, dp(4), 0);
        tab.addView(name);
        TextView caret = new TextView(getContext());
        // The caret points left in right-to-left layouts.
        caret.setText(UiUtils.isRtl(getContext()) ? "‹" : "›");
        caret.setTextSize(14);
        caret.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
        tab.addView(caret);
        addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return name;
    }
}
