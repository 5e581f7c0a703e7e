/*
 * Builds a dialog for editing a form field's properties, filled from a SheetProps: text inputs for
 * name, label, value and options, then check boxes for checked, required, read-only and multiline.
 * The show flags in the props hide the value, options, checked and multiline controls; the value
 * and options captions are hidden through the tag that addTextField stores on each field. The form
 * scrolls, while the error line and the apply button stay below it outside the scroll view. The
 * apply button's click goes to a ClickDispatcher holding this sheet and the callback.
 */
package app.form.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import android.view.Gravity;
import android.graphics.Typeface;
import android.view.ViewGroup;

public final class PropertiesSheet extends BaseDialog implements FormSheet {
    public final EditText nameInput;
    public final EditText labelInput;
    public final EditText valueInput;
    public final EditText optionsInput;
    public final CheckBox checkedBox;
    public final CheckBox requiredBox;
    public final CheckBox readOnlyBox;
    public final CheckBox multilineBox;
    public final TextView errorView;
    public final TextView applyButton;

    public PropertiesSheet(Activity activity, String str, SheetProps props, DocumentLoadState callback) {
        super(activity, str, activity.getString(R.string.chrome_form_sheet_props_subtitle));
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Name and label fields are single-line regardless of the props.
        this.nameInput = addTextField(linearLayout, R.string.chrome_form_sheet_props_name, props.name, true);
        this.labelInput = addTextField(linearLayout, R.string.chrome_form_sheet_props_label, props.label, true);
        // The value field is single-line only when props.multiline is false at construction.
        // Ticking the multiline box later does not change it here.
        this.valueInput = addTextField(linearLayout, R.string.chrome_form_sheet_props_value, props.value, !props.multiline);
        if (!props.showValue) {
            this.valueInput.setVisibility(View.GONE);
            // A hidden field still exists and keeps props.value, so reading the value input
            // through textOf still returns it.
            if (this.valueInput.getTag() instanceof View) {
                ((View) this.valueInput.getTag()).setVisibility(View.GONE);
            }
        }
        // Options are passed as multi-line text and shown in two to four visible lines.
        EditText addTextField = addTextField(linearLayout, R.string.chrome_form_sheet_props_options, props.options, false);
        this.optionsInput = addTextField;
        addTextField.setMinLines(2);
        this.optionsInput.setMaxLines(4);
        if (!props.showOptions) {
            this.optionsInput.setVisibility(View.GONE);
            if (this.optionsInput.getTag() instanceof View) {
                ((View) this.optionsInput.getTag()).setVisibility(View.GONE);
            }
        }
        // The check boxes sit in their own vertical group with 4dp top padding, added after all
        // the text fields.
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setPadding(0, dp(4.0f), 0, 0);
        CheckBox addCheckBox = addCheckBox(linearLayout2, R.string.chrome_form_sheet_props_checked, props.checked);
        this.checkedBox = addCheckBox;
        // A hidden checked box still holds props.checked, so its state can be read whether or not
        // it is shown.
        if (!props.showChecked) {
            addCheckBox.setVisibility(View.GONE);
        }
        // Required and read-only are shown unconditionally.
        this.requiredBox = addCheckBox(linearLayout2, R.string.chrome_form_sheet_props_required, props.required);
        this.readOnlyBox = addCheckBox(linearLayout2, R.string.chrome_form_sheet_props_read_only, props.readOnly);
        CheckBox addCheckBox2 = addCheckBox(linearLayout2, R.string.chrome_form_sheet_props_multiline, props.multiline);
        this.multilineBox = addCheckBox2;
        if (!props.showMultiline) {
            addCheckBox2.setVisibility(View.GONE);
        }
        linearLayout.addView(linearLayout2);
        // Only the fields scroll. The error line and the apply button are added to content after
        // the scroll view, so they stay visible below a long form.
        ScrollView scrollView = new LimitedHeightScrollView(activity, 380.0f);
        scrollView.addView(linearLayout);
        prepareContent();
        content.addView(scrollView);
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
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_accent));
        drawable.setCornerRadius(dp(14.0f));
        textView2.setBackground(drawable);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = dp(12.0f);
        textView2.setLayoutParams(layoutParams2);
        // The click listener receives this sheet and the constructor's callback, which is not kept
        // in a field.
        textView2.setOnClickListener(new ClickDispatcher(18, this, callback));
        content.addView(textView2);
    }

    /**
     * Returns the field's current text, or "" when getText returns null.
     */
    public static String textOf(EditText editText) {
        return editText.getText() != null ? editText.getText().toString() : "";
    }

    @Override
    public final void showError(CharSequence charSequence) {
        // A null message clears the error line and hides it. A non-null message, an empty one
        // included, shows the line.
        CharSequence text = charSequence != null ? charSequence : "";
        this.errorView.setText(text);
        this.errorView.setVisibility(charSequence != null ? 0 : 8);
    }

    /**
     * Adds a small caption and then the field to the given layout, so each field appears directly
     * under its label; z chooses single-line input.
     */
    public final EditText addTextField(LinearLayout linearLayout, int i, String str, boolean z) {
        TextView textView = new TextView(getContext());
        textView.setText(i);
        textView.setTextSize(11.5f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dp(8.0f);
        layoutParams.bottomMargin = dp(4.0f);
        textView.setLayoutParams(layoutParams);
        linearLayout.addView(textView);
        EditText editText = new EditText(getContext());
        editText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        editText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
        editText.setTextSize(14.0f);
        editText.setSingleLine(z);
        editText.setPadding(dp(16.0f), dp(11.0f), dp(16.0f), dp(11.0f));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
        drawable.setCornerRadius(dp(14.0f));
        editText.setBackground(drawable);
        // Null or empty initial text leaves the field blank. Otherwise the caret goes to the end,
        // so "abc" selects position 3.
        if (str != null && !str.isEmpty()) {
            editText.setText(str);
            editText.setSelection(editText.getText().length());
        }
        // the label view is kept so it can be hidden together with the field
        editText.setTag(textView);
        linearLayout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return editText;
    }

    /**
     * Appends to the given layout a check box set to z, tinted with the accent color and at least
     * 40dp tall.
     */
    public final CheckBox addCheckBox(LinearLayout linearLayout, int i, boolean z) {
        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setText(i);
        checkBox.setTextSize(13.5f);
        checkBox.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        checkBox.setChecked(z);
        checkBox.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.chrome_accent)));
        checkBox.setMinimumHeight(dp(40.0f));
        linearLayout.addView(checkBox);
        return checkBox;
    }

    /**
     * Converts density-independent pixels to pixels for this dialog's context through UiUtils.
     */
    public final int dp(float f) {
        return UiUtils.dpToPx(getContext(), f);
    }

    @Override
    public void setSubmitting(boolean z) {
        // Only the apply button is disabled and dimmed to 55% opacity while submitting; the inputs
        // stay editable.
        this.applyButton.setEnabled(!z);
        this.applyButton.setAlpha(z ? 0.55f : 1.0f);
    }
}
