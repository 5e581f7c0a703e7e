/*
 * A LinearLayout used in two ways, chosen by constructor. The context-only constructor makes a
 * plain container whose measured width is capped at 400dp. The four-argument constructor builds a
 * clickable option row with a tinted icon chip, a bold label above a sublabel of up to two lines,
 * and a trailing chevron. kind records which constructor ran, and it affects only measuring.
 */
package chrome;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

public final class OptionRow extends LinearLayout {
    // 0: plain container whose width is capped at 400dp; 1: icon row with label and chevron
    public final int kind;

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (kind != 0) { super.onMeasure(widthMeasureSpec, heightMeasureSpec); return; }
        // Example: at density 2.75 the cap is 1100px, so an incoming width of 1440px is remeasured
        // as exactly 1100px.
        int maxPx = Math.round(400 * getResources().getDisplayMetrics().density);
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED mode becomes AT_MOST so content can stay narrower than the cap; EXACTLY
        // and AT_MOST both become EXACTLY at the cap.
        if (w > maxPx) { widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxPx,
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                        ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY); }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public OptionRow(Context ctx) { super(ctx); kind = 0; }

    public OptionRow(Context context, String label, String sublabel, int iconRes) {
        super(context);
        kind = 1;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(14), dp(12), dp(14), dp(12));
        setMinimumHeight(dp(72));
        setClickable(true);
        setFocusable(true);
        // The label doubles as the accessibility description.
        setContentDescription(label);
        GradientDrawable base = new GradientDrawable();
        base.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        base.setCornerRadius(dp(14));
        base.setStroke(dp(1), ContextCompat.getColor(getContext(), R.color.chrome_hairline));
        // With a null mask, the accent-tinted ripple is clipped to the rounded base layer.
        setBackground(new RippleDrawable(ColorStateList.valueOf(
                ContextCompat.getColor(getContext(), R.color.chrome_accent_tint)), base, null));

        FrameLayout chip = new FrameLayout(context);
        GradientDrawable chipShape = new GradientDrawable();
        chipShape.setColor(ContextCompat.getColor(getContext(), R.color.chrome_accent_tint));
        chipShape.setCornerRadius(dp(12));
        chip.setBackground(chipShape);
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        icon.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.chrome_accent)));
        chip.addView(icon, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.CENTER));
        // A 40dp chip holds the icon centred at 22dp.
        addView(chip, new LayoutParams(dp(40), dp(40)));

        LinearLayout text = new LinearLayout(context);
        text.setOrientation(VERTICAL);
        TextView lb = new TextView(context);
        lb.setText(label);
        lb.setTextSize(14.5f);
        lb.setTextColor(ContextCompat.getColor(context, R.color.chrome_text));
        lb.setTypeface(lb.getTypeface(), android.graphics.Typeface.BOLD);
        text.addView(lb);
        TextView sub = new TextView(context);
        sub.setText(sublabel);
        sub.setTextSize(12.5f);
        sub.setTextColor(ContextCompat.getColor(context, R.color.chrome_text_2));
        sub.setMaxLines(2);
        LayoutParams sp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        sp.topMargin = dp(2);
        text.addView(sub, sp);
        // Zero width with weight 1 lets the text column take all the space between the chip and
        // the chevron.
        LayoutParams tp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        tp.setMarginStart(dp(12));
        addView(text, tp);

        ImageView chev = new ImageView(context);
        chev.setImageResource(R.drawable.chrome_ic_chevron_right);
        chev.setImageTintList(ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.chrome_text_3)));
        LayoutParams cp = new LayoutParams(dp(20), dp(20));
        cp.setMarginStart(dp(8));
        addView(chev, cp);
    }

    /**
     * Converts dp to pixels using this view's context.
     */
    public int dp(float v) { return UiUtils.dpToPx(getContext(), v); }
}
