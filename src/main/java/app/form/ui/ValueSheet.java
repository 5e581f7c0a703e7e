/*
 * Shows a dialog with one text input for a field value, an error line and an apply button. The
 * input is single-line unless z is true, which gives it three to six lines, and z2 masks its
 * characters as a password. The apply click goes to an ActionClickListener built with this sheet.
 * Callers use showError and setSubmitting from FormSheet while the value is applied.
 */
package app.form.ui;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import chrome.ActionClickListener;
import chrome.BaseDialog;
import chrome.UiUtils;

import app.pdf.render.DocumentLoadState;

import com.synedor.documentreader.wordoffice.R;
import android.view.View;
import android.view.Gravity;
import android.graphics.Typeface;
import android.view.ViewGroup;

public final class ValueSheet extends BaseDialog implements FormSheet {
    public final DocumentLoadState callback;
    public final EditText input;
    public final TextView errorView;
    public final TextView applyButton;

    public ValueSheet(Activity activity, String str, String str2, boolean z, boolean z2, DocumentLoadState callback) {
        super(activity, str, activity.getString(R.string.chrome_form_sheet_value_subtitle));
        this.callback = callback;
        EditText editText = new EditText(activity);
        this.input = editText;
        editText.setHint(R.string.chrome_form_sheet_value_hint);
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        editText.setTextSize(14.0f);
        // z turns on multi-line input. The minimum and maximum line counts below apply only in
        // that case.
        editText.setSingleLine(!z);
        if (z) {
            editText.setMinLines(3);
            editText.setMaxLines(6);
        }
        if (z2) {
            // Only the display is masked; the text read from the input stays as typed.
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
        editText.setPadding(dp(16.0f), dp(13.0f), dp(16.0f), dp(13.0f));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        drawable.setCornerRadius(dp(14.0f));
        editText.setBackground(drawable);
        // Null or empty initial text leaves the hint showing. Otherwise the caret is placed after
        // the last character.
        if (str2 != null && !str2.isEmpty()) {
            editText.setText(str2);
            editText.setSelection(editText.getText().length());
        }
        // The input is added first, then the error line and the apply button, so both sit below
        // the field.
        content.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(activity);
        this.errorView = textView;
        textView.setTextSize(12.0f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_danger));
        textView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dp(10.0f);
        textView.setLayoutParams(layoutParams);
        content.addView(textView);
        TextView textView2 = new TextView(activity);
        this.applyButton = textView2;
        textView2.setText(R.string.chrome_form_sheet_apply);
        textView2.setTextSize(14.5f);
        textView2.setTypeface(textView2.getTypeface(), Typeface.BOLD);
        textView2.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_on_accent));
        textView2.setGravity(Gravity.CENTER);
        textView2.setMinimumHeight(dp(48.0f));
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setColor(ContextCompat.getColor(getContext(), R.color.chrome_accent));
        drawable2.setCornerRadius(dp(14.0f));
        textView2.setBackground(drawable2);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = dp(12.0f);
        textView2.setLayoutParams(layoutParams2);
        // The listener receives this sheet; the callback field is not passed to it here.
        textView2.setOnClickListener(new ActionClickListener(this, 29));
        content.addView(textView2);
    }

    @Override
    public final void showError(CharSequence charSequence) {
        // A null message clears the error line and hides it. Any non-null message, even an empty
        // one, shows the line.
        CharSequence text = charSequence != null ? charSequence : "";
        this.errorView.setText(text);
        this.errorView.setVisibility(charSequence != null ? 0 : 8);
    }

    /**
     * Converts dp to pixels for this dialog's context through UiUtils.
     */
    public final int dp(float f) {
        return UiUtils.dpToPx(getContext(), f);
    }

    @Override
    public void setSubmitting(boolean z) {
        // Disables the apply button and dims it to 55% opacity while submitting; the input stays
        // editable.
        this.applyButton.setEnabled(!z);
        this.applyButton.setAlpha(z ? 0.55f : 1.0f);
    }
}
