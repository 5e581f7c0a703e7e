/*
 * Shows a dialog that lists the given strings as tappable rows, and marks the row equal to the
 * current value with an accent fill, an outline, accent text and a check mark. Each row's click
 * goes to a ClickDispatcher that receives this sheet and the row's string, and each row is also
 * kept in choiceViews. Through FormSheet, callers show or hide an error line above the list, and
 * they dim and disable the rows while a choice is being submitted.
 */
package app.form.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import chrome.BaseDialog;
import chrome.LimitedHeightScrollView;
import chrome.UiUtils;

import app.clicks.ClickDispatcher;
import app.pdf.render.DocumentLoadState;

import com.synedor.documentreader.wordoffice.R;

import java.util.ArrayList;
import java.util.Iterator;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;

public final class ChoiceSheet extends BaseDialog implements FormSheet {
    /**
     * Holds the row layouts in the same order as the option array, so setSubmitting can reach each
     * one.
     */
    public final ArrayList choiceViews = new ArrayList();
    public final DocumentLoadState callback;
    public final TextView errorView;

    public ChoiceSheet(Activity activity, String str, String[] strArr, String str2, DocumentLoadState callback) {
        super(activity, str, activity.getString(R.string.chrome_form_sheet_choice_subtitle));
        this.callback = callback;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The option array must be non-null because its length is read. An empty array yields no
        // rows, leaving only the error line and an empty scroll area.
        int length = strArr.length;
        int i = 0;
        while (i < length) {
            String str3 = strArr[i];
            // Selection compares each option with the current value using equals. A null option is
            // never marked, and duplicates all match: options {"A", "B", "A"} with current "A"
            // highlight the first and third rows.
            boolean z = str3 != null && str3.equals(str2);
            LinearLayout linearLayout2 = new LinearLayout(activity);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout2.setMinimumHeight(dp(52.0f));
            linearLayout2.setPadding(dp(16.0f), dp(6.0f), dp(16.0f), dp(6.0f));
            GradientDrawable drawable = new GradientDrawable();
            Context context = getContext();
            int i2 = R.color.chrome_accent_tint;
            if (!z) {
                i2 = R.color.chrome_surface_3;
            }
            drawable.setColor(ContextCompat.getColor(context, i2));
            drawable.setCornerRadius(dp(14.0f));
            if (z) {
                drawable.setStroke(dp(1.0f), ContextCompat.getColor(getContext(), R.color.chrome_accent));
            }
            linearLayout2.setBackground(drawable);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = dp(9.0f);
            linearLayout2.setLayoutParams(layoutParams);
            TextView textView = new TextView(activity);
            textView.setText(str3);
            textView.setTextSize((float) 14);
            Context context2 = getContext();
            int i3 = R.color.chrome_accent;
            if (!z) {
                i3 = R.color.chrome_text;
            }
            textView.setTextColor(ContextCompat.getColor(context2, i3));
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // Zero width with weight 1 lets the label fill the space left beside the check mark.
            // Single-line ellipsizing cuts a long option at its end instead of wrapping it.
            linearLayout2.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            if (z) {
                TextView textView2 = new TextView(activity);
                textView2.setText("✓");
                textView2.setTextSize((float) 15);
                textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_accent));
                linearLayout2.addView(textView2);
            }
            // The listener gets the row's own string, not its index, so duplicate options are
            // reported the same way.
            linearLayout2.setOnClickListener(new ClickDispatcher(17, this, str3));
            this.choiceViews.add(linearLayout2);
            linearLayout.addView(linearLayout2);
            i++;
        }
        TextView textView3 = new TextView(activity);
        this.errorView = textView3;
        textView3.setTextSize(12.0f);
        textView3.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_danger));
        textView3.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.bottomMargin = dp(10.0f);
        textView3.setLayoutParams(layoutParams2);
        prepareContent();
        // The error line is added before the scroll view, so it sits above the options and stays
        // outside the scrolled area.
        content.addView(textView3);
        ScrollView scrollView = new LimitedHeightScrollView(activity, 320.0f);
        scrollView.addView(linearLayout);
        content.addView(scrollView);
    }

    @Override
    public final void showError(CharSequence charSequence) {
        // A null message clears the text and hides the line (8 is GONE). Any non-null message,
        // even an empty one, makes the line visible (0 is VISIBLE).
        CharSequence text = charSequence != null ? charSequence : "";
        this.errorView.setText(text);
        this.errorView.setVisibility(charSequence != null ? 0 : 8);
    }

    public final int dp(float f) {
        return UiUtils.dpToPx(getContext(), f);
    }

    @Override
    public void setSubmitting(boolean z) {
        // While submitting, each row is disabled and faded to 55% opacity. When z is false, each
        // row is enabled again at full opacity.
        Iterator it = this.choiceViews.iterator();
        while (it.hasNext()) {
            LinearLayout linearLayout = (LinearLayout) it.next();
            linearLayout.setEnabled(!z);
            linearLayout.setAlpha(z ? 0.55f : 1.0f);
        }
    }
}
