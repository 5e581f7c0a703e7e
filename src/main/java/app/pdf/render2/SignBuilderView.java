/*
 * Builds the dialog where a signature or initials are drawn by hand. It contains a draw tab and an
 * image tab, an ink pad with a hint, a stroke-width slider, undo and clear buttons, and cancel and
 * save buttons. A boolean resource picks one of two layouts: side by side, with the pad on the
 * left and a 340 dp control panel on the right, or stacked rows. The canvas reports stroke changes
 * through its listener, and that path and EditClickListener both end in updateButtons, which dims
 * undo, clear and save while the pad is empty. The image tab and cancel act on the FileRequest
 * session through ToolClickListener, and save hands the session to a ClickDispatcher of kind 19.
 */
package app.pdf.render2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import chrome.BaseDialog;
import chrome.UiUtils;

import app.clicks.ClickDispatcher;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

import app.ads3.SeekBarListener;

import java.util.Locale;

import kotlinx.coroutines.tasks.a_2;

import app.back.TaskRunner;

import app.util3.CollectionUtils;
import android.view.Gravity;
import android.graphics.Typeface;

public final class SignBuilderView extends BaseDialog implements StrokeChangeListener {
    /**
     * Its strokes list is the only state updateButtons reads, and the only state EditClickListener
     * changes.
     */
    public final InkCanvas inkView;
    public final FileRequest session;
    public final SeekBar strokeSlider;
    public final TextView widthLabel;
    public final TextView undoButton;
    public final TextView clearButton;
    public final TextView saveButton;

    /**
     * initials picks the title, hint and save label. session is the request that the image tab,
     * cancel and save all act on.
     */
    public SignBuilderView(final Context context, final boolean initials, final FileRequest session) {
        super(context, context.getString(initials ? R.string.chrome_sign_builder_title_initials : R.string.chrome_sign_builder_title_signature), context.getString(R.string.chrome_sign_builder_subtitle));
        this.session = session;
        final ViewGroup container = super.content;
        this.setBackAction(new TaskRunner(this, 24));
        final boolean sideBySide = this.getResources().getBoolean(R.bool.chrome_sign_builder_side_by_side);
        // Rows are spaced 8 dp apart side by side and 10 dp apart stacked.
        final int spacing = sideBySide ? this.dp(8.0f) : this.dp(10.0f);
        final LinearLayout tabRow = new LinearLayout(context);
        tabRow.setGravity(Gravity.CENTER_VERTICAL);
        // The draw tab is created selected and gets no listener. Only the image tab leads away
        // from drawing.
        final TextView drawTab = this.createTab(context, this.getResources().getString(R.string.chrome_sign_builder_tab_draw), true);
        final TextView imageTab = this.createTab(context, this.getResources().getString(R.string.chrome_sign_builder_tab_image), false);
        imageTab.setOnClickListener(new ToolClickListener(session, 0));
        final ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginLayoutParams.setMarginEnd(this.dp(8.0f));
        tabRow.addView(drawTab, marginLayoutParams);
        tabRow.addView(imageTab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The resource height is always the pad's minimum height. When stacked it is also the
        // pad's fixed layout height; side by side, the pad instead fills the row's height.
        final int dimensionPixelSize = this.getResources().getDimensionPixelSize(R.dimen.chrome_sign_pad_height);
        final FrameLayout frameLayout = new FrameLayout(context);
        (this.inkView = new InkCanvas(context)).setInkColor(-15131873);
        // The 2.6 dp start width is repeated in the slider position and in the label call below,
        // so all three must change together.
        this.inkView.setStrokeWidthDp(2.6f);
        this.inkView.setMinimumHeight(dimensionPixelSize);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sideBySide ? ViewGroup.LayoutParams.MATCH_PARENT : dimensionPixelSize);
        frameLayout.addView(this.inkView, layoutParams);
        final TextView textView = new TextView(context);
        textView.setText(initials ? R.string.chrome_sign_builder_hint_initials : R.string.chrome_sign_builder_hint_signature);
        textView.setTextSize(13.0f);
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text_2));
        // The hint sits under the drawing area.
        final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        layoutParams2.bottomMargin = this.dp(12.0f);
        frameLayout.addView(textView, layoutParams2);
        this.strokeSlider = new SeekBar(context);
        UiUtils.tintSeekBar(this.strokeSlider);
        this.strokeSlider.setMax(30);
        // The slider maps progress 0..30 onto widths 2.0..5.0 in steps of 0.1, so width = 2.0 +
        // progress × 0.1. The start width 2.6 is clamped to that range, and (2.6 − 2.0) / 0.1
        // rounds to progress 6.
        this.strokeSlider.setProgress(Math.round((Math.max(2.0f, Math.min(5.0f, 2.6f)) - 2.0f) / 0.1f));
        final ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chrome_accent));
        final ColorStateList track = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.chrome_hairline_strong));
        this.strokeSlider.setProgressTintList(accent);
        this.strokeSlider.setThumbTintList(accent);
        this.strokeSlider.setProgressBackgroundTintList(track);
        // The background and secondary-progress layers get the same hairline colour, so the
        // unfilled part of the track shows one colour.
        this.strokeSlider.setSecondaryProgressTintList(track);
        // Without a split track, the track is drawn under the thumb instead of leaving a gap
        // around it.
        this.strokeSlider.setSplitTrack(false);
        final LinearLayout strokeRow;
        (strokeRow = new LinearLayout(context)).setGravity(Gravity.CENTER_VERTICAL);
        // The 2 dp and 5 dp dots at either end match the slider's smallest and largest widths.
        strokeRow.addView(this.createStrokeDot(context, 2.0f));
        // Width 0 with weight 1 lets the slider take all the space left after the two 28 dp dots
        // and the 38 dp label.
        final LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, this.getResources().getDimensionPixelSize(R.dimen.chrome_sign_stroke_row_height), 1.0f);
        layoutParams3.leftMargin = this.dp(6.0f);
        layoutParams3.rightMargin = this.dp(6.0f);
        strokeRow.addView(this.strokeSlider, layoutParams3);
        strokeRow.addView(this.createStrokeDot(context, 5.0f));
        (this.widthLabel = new TextView(context)).setTextSize(12.5f);
        this.widthLabel.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text_2));
        this.widthLabel.setGravity(Gravity.CENTER);
        this.widthLabel.setMinWidth(this.dp(38.0f));
        strokeRow.addView(this.widthLabel, new LinearLayout.LayoutParams(this.dp(38.0f), ViewGroup.LayoutParams.WRAP_CONTENT));
        this.strokeSlider.setOnSeekBarChangeListener(new SeekBarListener(this, 3));
        (this.undoButton = this.createActionButton(context, this.getResources().getString(R.string.chrome_undo))).setOnClickListener(new EditClickListener(this, 0));
        (this.clearButton = this.createActionButton(context, this.getResources().getString(R.string.chrome_sign_builder_clear))).setOnClickListener(new EditClickListener(this, 1));
        LinearLayout actionRow;
        // Side by side, a weighted empty view pushes undo and clear to the right end of the tab
        // row, with a 6 dp gap between them. There is no separate action row, so actionRow stays
        // null and is added only in the stacked branch.
        if (sideBySide) {
            final View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1.0f));
            tabRow.addView(view);
            tabRow.addView(this.undoButton);
            final View view2 = new View(context);
            view2.setLayoutParams(new LinearLayout.LayoutParams(this.dp(6), 1));
            tabRow.addView(view2);
            tabRow.addView(this.clearButton);
            actionRow = null;
        }
        else {
            // Stacked, undo and clear get their own right-aligned row, which is placed below the
            // slider.
            actionRow = new LinearLayout(context);
            actionRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            actionRow.addView(this.undoButton);
            final View view3 = new View(context);
            view3.setLayoutParams(new LinearLayout.LayoutParams(this.dp(6), 1));
            actionRow.addView(view3);
            actionRow.addView(this.clearButton);
        }
        // The footer row holds cancel on the left and save on the right.
        final LinearLayout linearLayout = new LinearLayout(context);
        final TextView textView2 = new TextView(context);
        textView2.setText(R.string.chrome_crop_cancel);
        textView2.setTextSize(14.5f);
        textView2.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text_2));
        textView2.setGravity(Gravity.CENTER);
        textView2.setMinimumHeight(this.dp(48.0f));
        final GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(this.getContext(), R.color.chrome_surface_3));
        background.setCornerRadius(this.dp(14.0f));
        textView2.setBackground(background);
        // Cancel is ToolClickListener kind 1. It puts the controller's saved file frame back into
        // its bottom sheet and restores the pad's active tool.
        textView2.setOnClickListener(new ToolClickListener(session, 1));
        final ViewGroup.MarginLayoutParams marginLayoutParams2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        marginLayoutParams2.setMarginEnd(this.dp(8.0f));
        linearLayout.addView(textView2, marginLayoutParams2);
        (this.saveButton = new TextView(context)).setText(initials ? R.string.chrome_sign_builder_save_initials : R.string.chrome_sign_builder_save_signature);
        this.saveButton.setTextSize(14.5f);
        // Passing the current typeface with BOLD keeps the font family and only changes the style.
        this.saveButton.setTypeface(this.saveButton.getTypeface(), Typeface.BOLD);
        this.saveButton.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_on_accent));
        this.saveButton.setGravity(Gravity.CENTER);
        this.saveButton.setMinimumHeight(this.dp(48.0f));
        // Save is never disabled. While the pad is empty, updateButtons only dims it to 0.5 alpha.
        this.saveButton.setOnClickListener(new ClickDispatcher(19, this, session));
        // The weights 1 and 1.4 split the footer, so save gets about 1.4 / 2.4 ≈ 58% and cancel
        // gets the rest, minus cancel's 8 dp end margin.
        linearLayout.addView(this.saveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
        if (sideBySide) {
            // The side panel stacks the tab row, the slider row and the footer. The pad frame sits
            // beside it at weight 1 and takes the remaining width.
            final ViewGroup sidePanel = CollectionUtils.createLinearLayout(context, 1);
            sidePanel.addView(tabRow, rowParams(0));
            sidePanel.addView(strokeRow, rowParams(spacing));
            sidePanel.addView(linearLayout, rowParams(spacing));
            final LinearLayout linearLayout2 = new LinearLayout(context);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.addView(frameLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            final ViewGroup.MarginLayoutParams marginLayoutParams3 = new LinearLayout.LayoutParams(this.dp(340.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
            marginLayoutParams3.setMarginStart(this.dp(18.0f));
            linearLayout2.addView(sidePanel, marginLayoutParams3);
            container.addView(linearLayout2, rowParams(0));
        }
        else {
            // The stacked order is tabs, pad, slider, undo/clear, then footer. The footer gets a
            // 12 dp top margin that sets it apart from the edit buttons.
            container.addView(tabRow, rowParams(0));
            container.addView(frameLayout, rowParams(spacing));
            container.addView(strokeRow, rowParams(spacing));
            container.addView(actionRow, rowParams(0));
            container.addView(linearLayout, rowParams(this.dp(12.0f)));
        }
        // The listener is attached only after every button field is assigned, because its
        // callbacks reach updateButtons, which dereferences undo, clear and save.
        this.inkView.setListener(new a_2(this, 9));
        // No change event has fired yet, so the label and button states are set directly to show
        // the starting state.
        this.updateStrokeLabel(2.6f);
        this.updateButtons();
    }
    
    /**
     * Gives full-width, wrap-height params with only a top margin, which is the spacing used
     * between rows.
     */
    public static LinearLayout.LayoutParams rowParams(final int topMargin) {
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = topMargin;
        return layoutParams;
    }
    
    /**
     * A selected tab gets accent text, a tinted fill and a 1 dp accent border. An unselected tab
     * gets secondary text and a plain surface fill.
     */
    public final TextView createTab(final Context context, final String text, final boolean selected) {
        final TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(12.5f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextColor(ContextCompat.getColor(this.getContext(), selected ? R.color.chrome_accent : R.color.chrome_text_2));
        textView.setGravity(Gravity.CENTER);
        textView.setMinimumHeight(this.dp(36.0f));
        textView.setPadding(this.dp(18.0f), 0, this.dp(18.0f), 0);
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(this.dp(12.0f));
        background.setColor(ContextCompat.getColor(this.getContext(), selected ? R.color.chrome_accent_tint : R.color.chrome_surface_3));
        if (selected) {
            background.setStroke(this.dp(1.0f), ContextCompat.getColor(this.getContext(), R.color.chrome_accent));
        }
        textView.setBackground(background);
        return textView;
    }
    
    /**
     * Converts dp to pixels through UiUtils. Int arguments, such as dp(6), widen to float.
     */
    public final int dp(final float n) {
        return UiUtils.dpToPx(this.getContext(), n);
    }
    
    /**
     * Locale.US keeps a dot as the decimal mark whatever the device locale, so 2.6 is always shown
     * as "2.6". The label is skipped while it is null, but the slider's content description is
     * always updated so the width can be announced.
     */
    public final void updateStrokeLabel(final float n) {
        final String format = String.format(Locale.US, "%.1f", n);
        final TextView widthLabel = this.widthLabel;
        if (widthLabel != null) {
            widthLabel.setText(format);
        }
        this.strokeSlider.setContentDescription(this.getContext().getString(R.string.chrome_sign_builder_stroke_width, n));
    }
    
    /** The pad's strokes changed (through its listener, a_2 kind 9): the buttons follow. */
    @Override
    public final void onStrokesChanged() {
        updateButtons();
    }

    /**
     * Only the empty state of the strokes list decides the look. When empty, undo and clear drop
     * to 0.4 alpha and save to 0.5; with any stroke, all three are fully opaque. The save
     * background is rebuilt with the accent fill and 14 dp corners on every call, whatever the
     * state.
     */
    public final void updateButtons() {
        final boolean empty = this.inkView.strokes.isEmpty();
        float alpha;
        if (empty) {
            alpha = 0.4f;
        }
        else {
            alpha = 1.0f;
        }
        this.undoButton.setAlpha(alpha);
        final TextView clearButton = this.clearButton;
        float alpha2;
        if (empty) {
            alpha2 = 0.4f;
        }
        else {
            alpha2 = 1.0f;
        }
        clearButton.setAlpha(alpha2);
        final TextView saveButton = this.saveButton;
        float alpha3;
        if (empty) {
            alpha3 = 0.5f;
        }
        else {
            alpha3 = 1.0f;
        }
        saveButton.setAlpha(alpha3);
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(this.dp(14.0f));
        background.setColor(ContextCompat.getColor(this.getContext(), R.color.chrome_accent));
        saveButton.setBackground(background);
    }
    
    /**
     * Draws a bar n dp thick, centred in a 28 dp wide cell. A transparent base layer fills the
     * cell, and the second layer is inset 4 dp at each side and by half the free height at top and
     * bottom. For example, a 40 px row and a 5 px bar give (40 − 5) / 2 = 17 px per side, which
     * leaves a 6 px bar after integer division. The max calls keep the bar at least 1 px and the
     * insets non-negative.
     */
    public final View createStrokeDot(final Context context, final float n) {
        final View view = new View(context);
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0);
        final GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text_2));
        gradientDrawable2.setCornerRadius(this.dp(3.0f));
        final LayerDrawable background = new LayerDrawable(new Drawable[] { gradientDrawable, gradientDrawable2 });
        final int max = Math.max(1, this.dp(n));
        final int n2 = Math.max(0, (this.getResources().getDimensionPixelSize(R.dimen.chrome_sign_stroke_row_height) - max) / 2);
        background.setLayerInset(1, this.dp(4.0f), n2, this.dp(4.0f), n2);
        view.setBackground(background);
        view.setContentDescription(this.getContext().getString(R.string.chrome_sign_builder_stroke_width, n));
        view.setLayoutParams(new LinearLayout.LayoutParams(this.dp(28.0f), this.getResources().getDimensionPixelSize(R.dimen.chrome_sign_stroke_row_height)));
        return view;
    }
    
    /**
     * Shaped like an unselected tab, but with 12 dp side padding. Used for undo and clear.
     */
    public final TextView createActionButton(final Context context, final String text) {
        final TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(12.5f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text_2));
        textView.setGravity(Gravity.CENTER);
        textView.setMinimumHeight(this.dp(36.0f));
        textView.setPadding(this.dp(12.0f), 0, this.dp(12.0f), 0);
        final GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(this.dp(12.0f));
        background.setColor(ContextCompat.getColor(this.getContext(), R.color.chrome_surface_3));
        textView.setBackground(background);
        return textView;
    }
}
