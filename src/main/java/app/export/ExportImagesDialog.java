/*
 * Builds the export-images dialog entirely in code. It holds a pages section with all, current and
 * range options plus a hidden from/to row, a format section, a quality section, an error line and
 * an export button. Selection state lives in three public fields that ExportImageClickListener
 * writes, and refreshSelections then restyles every option button from those fields. Each button
 * gets its own listener carrying an action code. The final refresh in the constructor makes the
 * defaults (all pages, format 1, high quality) visible from the start.
 */
package app.export;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import chrome.BaseDialog;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

public final class ExportImagesDialog extends BaseDialog {
    /**
     * Never below 1, even if the caller passes 0 or a negative count.
     */
    public final int pageCount;
    /**
     * Zero-based and clamped into 0 to pageCount-1.
     */
    public final int currentPage;
    /**
     * Held for ExportImageClickListener, which does nothing further on export when it is null.
     */
    public final kotlinx.coroutines.tasks.a_2 callback;
    public final TextView allButton;
    public final TextView currentButton;
    public final TextView rangeButton;
    public final LinearLayout rangeRow;
    public final EditText fromInput;
    public final EditText toInput;
    public final TextView jpegButton;
    public final TextView pngButton;
    public final TextView standardButton;
    public final TextView highButton;
    /**
     * Hidden until a range fails validation, and hidden again whenever the page mode changes.
     */
    public final TextView errorText;
    /**
     * 1 all pages, 2 current page, 3 range.
     */
    public int pageMode = 1;
    /**
     * 1 JPEG, 2 PNG, as set by the format buttons.
     */
    public int imageFormat = 1;
    public boolean highQuality = true;

    public ExportImagesDialog(Context context, int pageCount, int currentPage, kotlinx.coroutines.tasks.a_2 callback) {
        super(context, context.getString(R.string.chrome_more_export_images_title), context.getString(R.string.chrome_more_export_images_message));

        // Example: pageCount 0 and currentPage 5 give pageCount 1 and currentPage 0, since the
        // upper bound becomes pageCount-1.
        this.pageCount = Math.max(1, pageCount);
        final int maxPage = this.pageCount - 1;
        this.currentPage = Math.max(0, Math.min(maxPage, currentPage));
        this.callback = callback;

        final LinearLayout content = this.contentLayout;
        addSectionHeader(content, R.string.chrome_more_export_images_pages);

        final LinearLayout pageRow = createRow();
        allButton = createOptionButton(R.string.chrome_more_export_images_all);
        currentButton = createOptionButton(R.string.chrome_more_export_images_current);
        rangeButton = createOptionButton(R.string.chrome_more_export_images_range);
        // The first option in a row gets no start margin and the rest 8 dp, so gaps appear only
        // between buttons.
        addOptionToRow(pageRow, allButton, 0);
        addOptionToRow(pageRow, currentButton, 8);
        addOptionToRow(pageRow, rangeButton, 8);
        content.addView(pageRow);

        rangeRow = createRow();
        fromInput = createNumberInput(R.string.chrome_more_export_images_from, "1");
        // The range defaults to the whole document, 1 to pageCount.
        toInput = createNumberInput(R.string.chrome_more_export_images_to, Integer.toString(this.pageCount));
        addOptionToRow(rangeRow, fromInput, 0);
        addOptionToRow(rangeRow, toInput, 8);

        LinearLayout.LayoutParams rangeParams = new LinearLayout.LayoutParams(-1, -2);
        rangeParams.topMargin = dp(8.0F);
        content.addView(rangeRow, rangeParams);
        // Added to the layout but hidden; only setPageMode(3) shows it.
        rangeRow.setVisibility(View.GONE);

        addSectionHeader(content, R.string.chrome_more_export_images_format);
        final LinearLayout formatRow = createRow();
        jpegButton = createOptionButton(R.string.chrome_more_export_images_jpeg);
        pngButton = createOptionButton(R.string.chrome_more_export_images_png);
        addOptionToRow(formatRow, jpegButton, 0);
        addOptionToRow(formatRow, pngButton, 8);
        content.addView(formatRow);

        addSectionHeader(content, R.string.chrome_more_export_images_quality);
        final LinearLayout qualityRow = createRow();
        standardButton = createOptionButton(R.string.chrome_more_export_images_standard);
        highButton = createOptionButton(R.string.chrome_more_export_images_high);
        addOptionToRow(qualityRow, standardButton, 0);
        addOptionToRow(qualityRow, highButton, 8);
        content.addView(qualityRow);

        errorText = new TextView(context);
        errorText.setTextSize(12.0F);
        errorText.setTextColor(ContextCompat.getColor(context, R.color.chrome_danger));
        errorText.setPadding(dp(4.0F), dp(8.0F), dp(4.0F), 0);
        errorText.setVisibility(View.GONE);
        content.addView(errorText);

        final TextView exportButton = new TextView(context);
        exportButton.setText(R.string.chrome_more_export_images_choose_folder);
        exportButton.setTextSize(14.5F);
        exportButton.setTypeface(exportButton.getTypeface(), Typeface.BOLD);
        exportButton.setTextColor(ContextCompat.getColor(context, R.color.chrome_on_accent));
        exportButton.setGravity(Gravity.CENTER);
        exportButton.setMinimumHeight(dp(48.0F));
        final GradientDrawable buttonBg = new GradientDrawable();
        buttonBg.setColor(ContextCompat.getColor(context, R.color.chrome_accent));
        buttonBg.setCornerRadius(dp(14.0F));
        exportButton.setBackground(buttonBg);
        LinearLayout.LayoutParams exportParams = new LinearLayout.LayoutParams(-1, -2);
        exportParams.topMargin = dp(14.0F);
        content.addView(exportButton, exportParams);

        // These codes must match the switch in ExportImageClickListener; code 7 falls to its
        // default branch, the export.
        allButton.setOnClickListener(new ExportImageClickListener(this, 0));
        currentButton.setOnClickListener(new ExportImageClickListener(this, 1));
        rangeButton.setOnClickListener(new ExportImageClickListener(this, 2));
        jpegButton.setOnClickListener(new ExportImageClickListener(this, 3));
        pngButton.setOnClickListener(new ExportImageClickListener(this, 4));
        standardButton.setOnClickListener(new ExportImageClickListener(this, 5));
        highButton.setOnClickListener(new ExportImageClickListener(this, 6));
        exportButton.setOnClickListener(new ExportImageClickListener(this, 7));
        // Needed once so the default selections are styled before the dialog appears.
        refreshSelections();
    }

    public void addOptionToRow(LinearLayout row, TextView view, int marginStart) {
        // Width 0 with weight 1 splits the row equally among its options, whatever their text
        // length.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0F);
        params.setMarginStart(dp(marginStart));
        row.addView(view, params);
    }

    public void addSectionHeader(LinearLayout content, int textResId) {
        TextView header = new TextView(this.getContext());
        header.setText(textResId);
        header.setTextSize(12.0F);
        header.setTypeface(header.getTypeface(), Typeface.BOLD);
        header.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text_2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // A header that opens the content gets a 4 dp top margin, later ones 14 dp to separate
        // sections.
        params.topMargin = dp((content.getChildCount() == 0 ? 4 : 14));
        params.bottomMargin = dp(7.0F);
        content.addView(header, params);
    }

    /**
     * Options are clickable, focusable TextViews at least 48 dp tall; their colours and background
     * come from styleOption.
     */
    public TextView createOptionButton(int textResId) {
        final TextView option = new TextView(this.getContext());
        option.setText(textResId);
        option.setTextSize(12.5F);
        // 17 is the value of Gravity.CENTER.
        option.setGravity(17);
        option.setMinHeight(this.dp(48.0F));
        final int hPad = dp(8.0F);
        final int vPad = dp(10.0F);
        option.setPadding(hPad, vPad, hPad, vPad);
        option.setClickable(true);
        option.setFocusable(true);
        return option;
    }

    public LinearLayout createRow() {
        LinearLayout row = new LinearLayout(this.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    public int dp(float value) {
        // Converts density-independent units to pixels through UiUtils; int arguments such as the
        // row margins widen to float.
        return UiUtils.dpToPx(this.getContext(), value);
    }

    public EditText createNumberInput(int hintResId, String defaultValue) {
        EditText input = new EditText(this.getContext());
        input.setHint(hintResId);
        input.setText(defaultValue);
        input.setSelectAllOnFocus(true);
        input.setSingleLine(true);
        input.setTextSize(13.0F);
        input.setGravity(Gravity.CENTER);
        // The number input type admits only digits, but the field can still be left empty, which
        // the export listener treats as invalid.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text));
        input.setHintTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text_3));
        final int pad = dp(10.0F);
        input.setPadding(pad, pad, pad, pad);

        final GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(this.getContext(), R.color.chrome_surface_3));
        bg.setCornerRadius(dp(12.0F));
        bg.setStroke(dp(1.0F), ContextCompat.getColor(this.getContext(), R.color.chrome_hairline_strong));
        input.setBackground(bg);
        return input;
    }

    public void refreshSelections() {
        // Each group is styled from its own field, so one option per group is highlighted while
        // the fields hold the values the buttons set.
        final boolean isAll = this.pageMode == 1;
        styleOption(allButton, isAll);

        final boolean isCurrent = this.pageMode == 2;
        styleOption(currentButton, isCurrent);

        final boolean isRange = this.pageMode == 3;
        styleOption(rangeButton, isRange);

        final boolean isJpeg = this.imageFormat == 1;
        styleOption(jpegButton, isJpeg);

        final boolean isPng = this.imageFormat == 2;
        styleOption(pngButton, isPng);

        final boolean isStandard = !this.highQuality;
        styleOption(standardButton, isStandard);

        styleOption(highButton, this.highQuality);
    }

    /**
     * The value is not checked; only 3 shows the range row.
     */
    public void setPageMode(int paramInt) {
        this.pageMode = paramInt;
        this.errorText.setVisibility(View.GONE);

        // 0 and 8 are View.VISIBLE and View.GONE, so the from/to row takes no space unless range
        // mode is chosen.
        rangeRow.setVisibility(paramInt == 3 ? 0 : 8);
        refreshSelections();
        if (paramInt == 3) {
            // Focusing the from field lets the user type at once, and select-all-on-focus makes
            // the typed digits replace the default.
            this.fromInput.requestFocus();
        }
    }

    public void styleOption(TextView option, boolean selected) {
        option.setSelected(selected);
        option.setTypeface(option.getTypeface(), selected ? Typeface.BOLD : Typeface.NORMAL);
        option.setTextColor(ContextCompat.getColor(this.getContext(), selected ? R.color.chrome_accent : R.color.chrome_text_2));

        // A fresh background is built on every call because both the fill and the stroke colour
        // depend on the selection.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(this.getContext(), selected ? R.color.chrome_accent_tint : R.color.chrome_surface_3));
        bg.setCornerRadius(dp(12.0F));
        bg.setStroke(dp(1.0F), ContextCompat.getColor(this.getContext(), selected ? R.color.chrome_accent : R.color.chrome_hairline_strong));
        option.setBackground(bg);
    }
}
