/*
 * Builds a text-styling dock in code as a vertical LinearLayout, with a detail area on top and a
 * horizontally scrolling toolbar row below it. Toolbar buttons and panel controls send taps to
 * DockClickHandler, StyleClickHandler, LineSpacingClickHandler and SeekBarListener, each of which
 * receives this dock plus an int or value argument. showPanel and hidePanel swap one cached
 * section panel in and out of the detail area and keep currentMode and the toolbar highlights in
 * step. The font panel is built from FontRegistry.entries into parallel arrays, and typefaces for
 * device-sourced rows are resolved later by loadVisibleTypefaces, with results cached in
 * typefaceCache. A mostly downward drag moves the dock, and a drag released past a threshold
 * animates it away and runs a DockHideTask.
 */
package com.syromex.pdf.editor.ui.features.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import chrome.UiUtils;
import chrome.ViewAnimUtils;

import com.synedor.documentreader.wordoffice.R;

import app.ads3.SeekBarListener;

import ge.PressFeedbackListener;

import androidx.core.content.ContextCompat;

import java.util.EnumSet;
import java.util.HashMap;

import app.style.LineSpacingClickHandler;

import app.galderix.DockClickHandler;
import app.galderix.DockFontRefreshTask;
import app.galderix.DockHideTask;
import app.galderix.DockListener;
import app.galderix.DockScrollView;
import app.galderix.StyleClickHandler;

import app.widget.ViewDragUtils;

import yk.FontEntry;
import yk.FontRegistry;
import yk.FontSource;

/**
 * Options dock for the PDF text editor: a horizontally scrollable toolbar row
 * plus an inline detail panel shown above it (size, font, colour, alignment,
 * list and line-spacing options). The dock can be dragged down to dismiss it.
 */
public class RteDock extends LinearLayout {

    /**
     * Integer codes passed to DockClickHandler as its second argument; each value from 0 to 15
     * stands for one control role in this class. They are ints, while currentMode holds string
     * keys such as "size", so the two sets of names are separate.
     */
    private static final int MODE_COLOR = 0;
    private static final int MODE_ALIGN = 1;
    private static final int MODE_LIST = 2;
    private static final int MODE_LINE = 3;
    private static final int MODE_SIZE_DEC = 4;
    private static final int MODE_SIZE_INC = 5;
    private static final int MODE_ADD_FONTS = 6;
    private static final int MODE_LIST_NONE = 7;
    private static final int MODE_LIST_BULLET = 8;
    private static final int MODE_LIST_NUMBERED = 9;
    private static final int MODE_BOLD = 10;
    private static final int MODE_ITALIC = 11;
    private static final int MODE_UNDERLINE = 12;
    private static final int MODE_STRIKE = 13;
    private static final int MODE_SIZE = 14;
    private static final int MODE_FONT = 15;

    /** Preset line-spacing multipliers. */
    public static final float[] LINE_SPACING_PRESETS = { 0.9f, 1.0f, 1.15f, 1.2f, 1.5f, 2.0f };

    /**
     * toolbarRow sits inside a HorizontalScrollView at its own content width, so buttons past the
     * screen edge scroll instead of shrinking. detailPanel is the single host into which showPanel
     * places one cached section at a time.
     */
    public final LinearLayout toolbarRow;
    public final LinearLayout detailPanel;

    /**
     * Each of these is appended to toolbarRow as it is created, so the order of the create calls
     * in the constructor sets the left-to-right order of the toolbar.
     */
    public final TextView boldButton;
    public final TextView italicButton;
    public final TextView underlineButton;
    public final TextView strikeButton;
    public final TextView sizeButton;
    public final TextView fontButton;
    public final FrameLayout colourButton;
    public final View colourPreview;
    public final ImageView alignLeftButton;
    public final ImageView listButton;
    public final TextView lineSpacingButton;

    /**
     * The seek bar runs from 0 to 90, because setMax(90) is used and the default minimum is 0. The
     * value text starts as "12".
     */
    public final LinearLayout sizePanel;
    public final SeekBar sizeSeekBar;
    public final TextView sizeValueText;
    /** Cached Font panel + the items inside it, rebuilt only when font count changes. */
    public LinearLayout fontPanel;
    /**
     * fontItemViews, fontIds, fontEntries and typefaceLoaded are parallel arrays indexed by
     * position in FontRegistry.entries, and buildFontPanel reallocates all of them together.
     * fontIds[i] holds the code of entry i.
     */
    public TextView[] fontItemViews;
    public int[] fontIds;
    /** Registry entry for each {@link #fontItemViews} row. */
    public FontEntry[] fontEntries;
    /** True once the row's typeface has been resolved & applied (lazy/visible only). */
    public boolean[] typefaceLoaded;
    /** Line-spacing chips, in {@link #LINE_SPACING_PRESETS} order. */
    public final TextView[] lineSpacingViews = new TextView[LINE_SPACING_PRESETS.length];
    /** Resolved-typeface cache keyed by file path / asset URI. */
    public final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    /**
     * Each section comes from createSection, which stores its controls row in the section's tag.
     * Sections are built once and reused by getPanelForMode.
     */
    public final LinearLayout colourPanel;
    public final LinearLayout alignPanel;
    public final TextView bulletListButton;
    public final TextView numberedListButton;
    public final TextView noneListButton;
    public final LinearLayout listPanel;
    public final LinearLayout linePanel;

    /**
     * Null until setListener is called.
     */
    public DockListener listener;
    /** Colour swatch views. */
    public final View[] colourSwatches = new View[12];
    /** Per-glyph alignment button wiring for selection state. */
    public final ImageView[] alignButtons = new ImageView[4];
    /** Shared press-feedback touch listener. */
    public final PressFeedbackListener touchListener = new PressFeedbackListener(2);
    /** null = closed; otherwise the key ("size", "font", …) of the shown panel. */
    public String currentMode;
    /** System touch slop — how far a touch must move before it's a drag. */
    public final int touchSlop;
    /**
     * Pixel distance that a downward drag must exceed on release for the dock to be dismissed. It
     * is 60dp, truncated to whole pixels in the constructor.
     */
    public final float dragThreshold;
    /**
     * Raw screen coordinates of the last ACTION_DOWN and the translationY at that moment. Drags
     * are measured in raw coordinates because the dock itself moves under the finger, which would
     * skew view-relative positions.
     */
    public float touchDownY;
    public float touchDownX;
    public float startTranslationY;
    /**
     * Set by either touch method once the slop test passes. Cleared by a new ACTION_DOWN in
     * onInterceptTouchEvent and on up or cancel in onTouchEvent.
     */
    public boolean dragging;

    public boolean pendingUpdate;

    /**
     * Builds the whole view tree in code. Order matters: LinearLayout stacks children in the order
     * they are added, and every toolbar helper appends its button as soon as it is created.
     */
    public RteDock(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.chrome_bg_dock);
        setElevation(getResources().getDimension(R.dimen.chrome_elevation));
        // Swallow touches inside the dock region so they don't fall through
        // to the views behind it.
        setClickable(true);
        // The drag tests in both touch methods require the finger to move more than twice this
        // distance.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converted once at construction; for example, at a density of 3 this gives 180px.
        dragThreshold = (int) ViewAnimUtils.dpToPixels(this, 60);

        // Detail panel — added first, so it sits ABOVE the toolbar.
        detailPanel = new LinearLayout(context);
        detailPanel.setOrientation(VERTICAL);
        detailPanel.setPadding((int) ViewAnimUtils.dpToPixels(this, 14), (int) ViewAnimUtils.dpToPixels(this, 14), (int) ViewAnimUtils.dpToPixels(this, 14), (int) ViewAnimUtils.dpToPixels(this, 6));
        // Starts GONE, so at first the dock shows only the toolbar; showPanel makes the detail
        // area VISIBLE.
        detailPanel.setVisibility(GONE);
        addView(detailPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Toolbar row: B I U S │ Aa Ag colour align list line-spacing.
        toolbarRow = new LinearLayout(context);
        toolbarRow.setOrientation(HORIZONTAL);
        toolbarRow.setGravity(Gravity.CENTER_VERTICAL);
        toolbarRow.setPadding((int) ViewAnimUtils.dpToPixels(this, 8), (int) ViewAnimUtils.dpToPixels(this, 5), (int) ViewAnimUtils.dpToPixels(this, 8), (int) ViewAnimUtils.dpToPixels(this, 7));

        final HorizontalScrollView toolbarScroll = new HorizontalScrollView(context);
        toolbarScroll.setHorizontalScrollBarEnabled(false);
        // With fill-viewport off and WRAP_CONTENT width, the row keeps its natural width. A short
        // row does not stretch, and a long row becomes wider than the scroll view, which lets it
        // scroll.
        toolbarScroll.setFillViewport(false);
        toolbarScroll.addView(toolbarRow, new HorizontalScrollView.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(toolbarScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // B, I, U and S are created first, so they form the left end of the toolbar.
        boldButton = createToolbarText("B");
        boldButton.setTypeface(Typeface.DEFAULT_BOLD);

        italicButton = createToolbarText("I");
        italicButton.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));

        underlineButton = createToolbarText("U");
        // OR-ing the flag keeps the paint flags already set on the TextView, such as
        // anti-aliasing.
        underlineButton.setPaintFlags(underlineButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        strikeButton = createToolbarText("S");
        strikeButton.setPaintFlags(strikeButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Hairline divider between the style toggles and the pickers.
        final View toolbarDivider = new View(getContext());
        toolbarDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
        final LayoutParams dividerLp = new LayoutParams(
                (int) ViewAnimUtils.dpToPixels(this, 1), (int) ViewAnimUtils.dpToPixels(this, 24));
        dividerLp.leftMargin = (int) ViewAnimUtils.dpToPixels(this, 6);
        dividerLp.rightMargin = (int) ViewAnimUtils.dpToPixels(this, 6);
        // Added after S and before the size button, so it sits between the style toggles and the
        // pickers. It is 1x24dp with 6dp margins on each side.
        toolbarRow.addView(toolbarDivider, dividerLp);

        final SpannableString sizeLabel = new SpannableString("Aa");
        // The span covers index 1 up to 2 only. The second letter therefore draws at 62% of the
        // 17sp toolbar size (about 10.5sp), while the first letter stays at full size.
        sizeLabel.setSpan(new RelativeSizeSpan(0.62f), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sizeButton = createToolbarText(sizeLabel);

        // Font button — an "Ag" sample in a serif face.
        fontButton = new TextView(getContext());
        fontButton.setText("Ag");
        fontButton.setTypeface(Typeface.SERIF);
        fontButton.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        fontButton.setTextSize(16);
        fontButton.setGravity(Gravity.CENTER);
        fontButton.setBackground(createToolbarBackground(false));
        fontButton.setOnTouchListener(touchListener);
        addToToolbar(fontButton);

        // Colour button — a round preview swatch.
        colourButton = new FrameLayout(getContext());
        colourButton.setBackground(createToolbarBackground(false));
        colourButton.setOnTouchListener(touchListener);
        colourPreview = new View(getContext());
        // A black oval with a 2dp hairline ring, 20dp across and centred in the 40dp button.
        final GradientDrawable previewDot = new GradientDrawable();
        previewDot.setShape(GradientDrawable.OVAL);
        previewDot.setColor(Color.BLACK);
        previewDot.setStroke((int) ViewAnimUtils.dpToPixels(this, 2), ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
        colourPreview.setBackground(previewDot);
        final FrameLayout.LayoutParams previewLp = new FrameLayout.LayoutParams(
                (int) ViewAnimUtils.dpToPixels(this, 20), (int) ViewAnimUtils.dpToPixels(this, 20), Gravity.CENTER);
        colourButton.addView(colourPreview, previewLp);
        addToToolbar(colourButton);

        alignLeftButton = createIconButton(R.drawable.chrome_ic_align_left);
        listButton = createIconButton(R.drawable.chrome_ic_list_bullet);
        // Starts showing "1.2x".
        lineSpacingButton = createToolbarText("1.2x");

        // --- detail panels ---
        sizePanel = createSection("Size", false);
        // createSection stores its inner row as the section's tag, and casting the tag back gives
        // the row to fill. Every section below uses the same pattern.
        final LinearLayout sizeControls = (LinearLayout) sizePanel.getTag();
        View sizeDec = createSizeStepButton("A−");
        sizeDec.setOnClickListener(new DockClickHandler(this, MODE_SIZE_DEC));
        sizeSeekBar = new SeekBar(getContext());
        UiUtils.tintSeekBar(sizeSeekBar);
        // The control has 91 positions, from 0 to 90. How a position maps to a text size is
        // decided by SeekBarListener, which receives this dock and 4.
        sizeSeekBar.setMax(90);
        View sizeInc = createSizeStepButton("A+");
        sizeInc.setOnClickListener(new DockClickHandler(this, MODE_SIZE_INC));
        sizeValueText = new TextView(getContext());
        sizeValueText.setText("12");
        sizeValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        sizeValueText.setTextSize(15);
        sizeValueText.setGravity(Gravity.CENTER);
        sizeValueText.setMinWidth((int) ViewAnimUtils.dpToPixels(this, 40));
        // In the size row, A−, A+ and the value text use weight 0 and keep their natural width.
        // The seek bar uses weight 1 and takes whatever width remains. Each control gets 6dp side
        // margins.
        addToRow(sizeControls, sizeDec, 0, (int) ViewAnimUtils.dpToPixels(this, 6));
        addToRow(sizeControls, sizeSeekBar, 1, (int) ViewAnimUtils.dpToPixels(this, 6));
        addToRow(sizeControls, sizeInc, 0, (int) ViewAnimUtils.dpToPixels(this, 6));
        addToRow(sizeControls, sizeValueText, 0, (int) ViewAnimUtils.dpToPixels(this, 6));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 4));
        // Building the font panel here makes fontPanel non-null from construction. It reflects
        // FontRegistry.entries as they are at this moment; getPanelForMode rebuilds it later when
        // the entry count changes.
        buildFontPanel();

        colourPanel = createSection("Colour", true);
        final LinearLayout colourRow = (LinearLayout) colourPanel.getTag();
        // The loop reads indices 0..11 of UiUtils.accentColors, so that array needs at least 12
        // entries. 12 also matches the size of colourSwatches.
        for (int i = 0; i < 12; i++) {
            final int colour = UiUtils.accentColors[i];
            final View swatch = new View(getContext());
            // Every swatch starts unselected, with a 1dp hairline stroke. Index i in
            // colourSwatches matches index i in accentColors.
            swatch.setBackground(createSwatchBackground(colour, false));
            swatch.setOnTouchListener(touchListener);
            final LayoutParams swatchLp = new LayoutParams((int) ViewAnimUtils.dpToPixels(this, 38), (int) ViewAnimUtils.dpToPixels(this, 38));
            swatchLp.leftMargin = (int) ViewAnimUtils.dpToPixels(this, 6);
            swatchLp.rightMargin = (int) ViewAnimUtils.dpToPixels(this, 6);
            colourRow.addView(swatch, swatchLp);
            colourSwatches[i] = swatch;
            // StyleClickHandler receives the swatch colour and 1. The alignment buttons pass 0 and
            // the font rows pass 2 in that same argument position.
            swatch.setOnClickListener(new StyleClickHandler(this, colour, 1));
        }

        alignPanel = createSection("Alignment", false);
        final LinearLayout alignRow = (LinearLayout) alignPanel.getTag();
        final int[] alignGlyphs = { R.drawable.chrome_ic_align_left, R.drawable.chrome_ic_align_center, R.drawable.chrome_ic_align_right, R.drawable.chrome_ic_align_justify };
        // Each mode value equals its array index, so button i passes value i: left 0, centre 1,
        // right 2, justify 3.
        final int[] alignModes = { 0, 1, 2, 3 };
        for (int i = 0; i < alignGlyphs.length; i++) {
            final ImageView align = new ImageView(getContext());
            align.setImageResource(alignGlyphs[i]);
            align.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final int alignPad = (int) ViewAnimUtils.dpToPixels(this, 9);
            align.setPadding(alignPad, alignPad, alignPad, alignPad);
            align.setBackground(createPillBackground(false));
            align.setOnTouchListener(touchListener);
            addToRow(alignRow, align, 1, (int) ViewAnimUtils.dpToPixels(this, 4));
            // addToRow created these params with WRAP_CONTENT height, and they are edited in place
            // to 40dp. This takes effect because it runs in the constructor, before the first
            // measure pass.
            final LayoutParams lp = (LayoutParams) align.getLayoutParams();
            lp.height = (int) ViewAnimUtils.dpToPixels(this, 40);
            alignButtons[i] = align;
            final int mode = alignModes[i];
            align.setOnClickListener(new StyleClickHandler(this, mode, 0));
        }

        listPanel = createSection("List", false);
        final LinearLayout listRow = (LinearLayout) listPanel.getTag();
        noneListButton = createOptionButton("None");
        bulletListButton = createOptionButton("• List");
        numberedListButton = createOptionButton("1. List");
        // The three list options each use weight 1, so they split the row width into equal thirds,
        // with 4dp margins on each side.
        addToRow(listRow, noneListButton, 1, (int) ViewAnimUtils.dpToPixels(this, 4));
        addToRow(listRow, bulletListButton, 1, (int) ViewAnimUtils.dpToPixels(this, 4));
        addToRow(listRow, numberedListButton, 1, (int) ViewAnimUtils.dpToPixels(this, 4));
        noneListButton.setOnClickListener(new DockClickHandler(this, MODE_LIST_NONE));
        bulletListButton.setOnClickListener(new DockClickHandler(this, MODE_LIST_BULLET));
        numberedListButton.setOnClickListener(new DockClickHandler(this, MODE_LIST_NUMBERED));

        linePanel = createSection("Line spacing", false);
        final LinearLayout lineRow = (LinearLayout) linePanel.getTag();
        // One chip is created per preset in array order, so lineSpacingViews[i] pairs with
        // LINE_SPACING_PRESETS[i]. With six chips, 2dp margins keep them on a single row.
        for (int i = 0; i < LINE_SPACING_PRESETS.length; i++) {
            final float spacing = LINE_SPACING_PRESETS[i];
            final TextView spacingButton = createOptionButton(ViewDragUtils.formatDecimal(spacing) + "x");
            addToRow(lineRow, spacingButton, 1, (int) ViewAnimUtils.dpToPixels(this, 2));
            // LineSpacingClickHandler receives the preset multiplier as a float, plus 1.
            spacingButton.setOnClickListener(new LineSpacingClickHandler(this, spacing, 1));
            lineSpacingViews[i] = spacingButton;
        }

        // The toolbar click handlers are attached last, after every section panel has been built.
        boldButton.setOnClickListener(new DockClickHandler(this, MODE_BOLD));
        italicButton.setOnClickListener(new DockClickHandler(this, MODE_ITALIC));
        underlineButton.setOnClickListener(new DockClickHandler(this, MODE_UNDERLINE));
        strikeButton.setOnClickListener(new DockClickHandler(this, MODE_STRIKE));
        sizeButton.setOnClickListener(new DockClickHandler(this, MODE_SIZE));
        fontButton.setOnClickListener(new DockClickHandler(this, MODE_FONT));
        colourButton.setOnClickListener(new DockClickHandler(this, MODE_COLOR));
        alignLeftButton.setOnClickListener(new DockClickHandler(this, MODE_ALIGN));
        listButton.setOnClickListener(new DockClickHandler(this, MODE_LIST));
        lineSpacingButton.setOnClickListener(new DockClickHandler(this, MODE_LINE));
    }

    public void setListener(DockListener listener) {
        this.listener = listener;
    }

    /** Hide the inline detail panel. */
    public final void hidePanel() {
        // currentMode is cleared first so that updateSelectionStates un-highlights all six picker
        // buttons.
        currentMode = null;
        // Removing all views detaches the cached panel. A view that still has a parent cannot be
        // added elsewhere, so without this step a later showPanel could not add the panel again.
        detailPanel.removeAllViews();
        detailPanel.setVisibility(GONE);
        updateSelectionStates();
        // DockHideTask(this, 0) runs from the message queue after this call returns. showPanel
        // posts the same task.
        post(new DockHideTask(this, 0));
    }

    /** Show the panel for {@code mode}; tapping the already-open mode closes it. */
    public final void showPanel(String mode) {
        // mode must not be null, since equals is called on it. Tapping the open panel's key again
        // closes it: "size" once opens the size panel, and "size" a second time calls hidePanel.
        if (mode.equals(currentMode)) {
            hidePanel();
            return;
        }
        currentMode = mode;
        // Clears any previous panel so that only one is shown, and detaches it so it can be reused
        // later.
        detailPanel.removeAllViews();
        final LinearLayout panel = getPanelForMode(mode);
        detailPanel.addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        detailPanel.setVisibility(VISIBLE);
        updateSelectionStates();
        // Fade the panel in each time it is shown.
        detailPanel.setAlpha(0f);
        detailPanel.animate().alpha(1f).setDuration(140L).start();
        post(new DockHideTask(this, 0));
    }

    /**
     * Maps a currentMode key to its cached section. The "font" key may rebuild the font panel
     * first.
     */
    public final LinearLayout getPanelForMode(String mode) {
        switch (mode) {
            case "color":
                return colourPanel;
            case "align":
                return alignPanel;
            case "list":
                return listPanel;
            case "line":
                return linePanel;
            case "size":
                return sizePanel;
            case "font":
                // The panel's font item count must match the font registry —
                // rebuild only when it differs.
                if (fontItemViews == null || fontItemViews.length != FontRegistry.entries.length) {
                    buildFontPanel();
                }
                return fontPanel;
            default:
                // Any other key falls back to the list panel. In that case no toolbar button is
                // highlighted, because updateSelectionStates matches keys exactly.
                return listPanel;
        }
    }

    /**
     * Highlights each of the six picker buttons by comparing its key with currentMode. The B, I, U
     * and S toggles are not touched here.
     */
    public final void updateSelectionStates() {
        setButtonSelected(sizeButton, "size".equals(currentMode));
        setButtonSelected(fontButton, "font".equals(currentMode));
        setButtonSelected(colourButton, "color".equals(currentMode));
        setButtonSelected(alignLeftButton, "align".equals(currentMode));
        setButtonSelected(listButton, "list".equals(currentMode));
        setButtonSelected(lineSpacingButton, "line".equals(currentMode));

    }

    public final void setButtonSelected(View button, boolean selected) {
        // Check order matters: an ImageView gets a colour filter and a TextView gets a text
        // colour. colourButton is a FrameLayout, matches neither branch, and gets only the
        // background.
        if (button instanceof ImageView) {
            ((ImageView) button).setColorFilter(ContextCompat.getColor(getContext(), selected ? R.color.chrome_accent : R.color.chrome_text));
        } else if (button instanceof TextView) {
            ((TextView) button).setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.chrome_accent : R.color.chrome_text));
        }
        // A new drawable is created on every call, so buttons never share mutable background
        // state.
        button.setBackground(createToolbarBackground(selected));
    }

    /**
     * setTextButtonSelected and setTextOptionSelected differ only in background: a filled pill
     * with a 13dp radius versus a toolbar shape with an 11dp radius and a transparent fill when
     * unselected. Both use chrome_text_2 when unselected, whereas setButtonSelected uses
     * chrome_text.
     */
    public final void setTextButtonSelected(TextView button, boolean selected) {
        button.setBackground(createPillBackground(selected));
        button.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.chrome_accent : R.color.chrome_text_2));
    }

    public final void setTextOptionSelected(TextView option, boolean selected) {
        option.setBackground(createToolbarBackground(selected));
        option.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.chrome_accent : R.color.chrome_text_2));
    }

    /** 40×40dp square toolbar icon button. */
    public final ImageView createIconButton(int drawableRes) {
        // Appends itself to the toolbar, so call order decides its position; callers only keep the
        // returned view.
        final ImageView view = new ImageView(getContext());
        view.setImageResource(drawableRes);
        view.setColorFilter(ContextCompat.getColor(getContext(), R.color.chrome_text));
        final int pad = (int) ViewAnimUtils.dpToPixels(this, 8);
        view.setPadding(pad, pad, pad, pad);
        view.setBackground(createToolbarBackground(false));
        view.setOnTouchListener(touchListener);
        addToToolbar(view);
        return view;
    }

    /** Text symbol for the toolbar (bold/italic/Aa styling). */
    public final TextView createToolbarText(CharSequence text) {
        final TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        view.setTextSize(17);
        view.setGravity(Gravity.CENTER);
        view.setBackground(createToolbarBackground(false));
        view.setOnTouchListener(touchListener);
        addToToolbar(view);
        return view;
    }

    /**
     * Each slot is 40x40dp with 3dp margins on each side, so it takes 46dp of row width.
     */
    public final void addToToolbar(View view) {
        final LayoutParams lp = new LayoutParams(
                (int) ViewAnimUtils.dpToPixels(this, 40), (int) ViewAnimUtils.dpToPixels(this, 40));
        lp.leftMargin = (int) ViewAnimUtils.dpToPixels(this, 3);
        lp.rightMargin = (int) ViewAnimUtils.dpToPixels(this, 3);
        toolbarRow.addView(view, lp);
    }

    public final GradientDrawable createToolbarBackground(boolean selected) {
        final GradientDrawable drawable = new GradientDrawable();
        // When unselected the fill is transparent, so an idle button shows the dock background.
        // Selected adds a tinted fill and, below, a 1dp accent stroke.
        drawable.setColor(selected
                ? ContextCompat.getColor(getContext(), R.color.chrome_accent_tint)
                : Color.TRANSPARENT);
        drawable.setCornerRadius((int) ViewAnimUtils.dpToPixels(this, 11));
        if (selected) {
            drawable.setStroke((int) ViewAnimUtils.dpToPixels(this, 1), ContextCompat.getColor(getContext(), R.color.chrome_accent));
        }
        return drawable;
    }

    public final GradientDrawable createSwatchBackground(int colour, boolean selected) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(colour);
        drawable.setCornerRadius((int) ViewAnimUtils.dpToPixels(this, 11));
        // The stroke is 1.5dp when selected and 1dp otherwise, converted and truncated to int. For
        // example, at a density of 2 this gives 3px versus 2px.
        drawable.setStroke((int) ViewAnimUtils.dpToPixels(this, selected ? 1.5f : 1),
                selected ? ContextCompat.getColor(getContext(), R.color.chrome_accent)
                        : ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong));
        return drawable;
    }

    public final GradientDrawable createPillBackground(boolean selected) {
        final GradientDrawable drawable = new GradientDrawable();
        // Unlike the toolbar shape, a pill always has a fill (chrome_surface_3 when unselected),
        // so option buttons are visible even when idle.
        drawable.setColor(ContextCompat.getColor(getContext(), selected ? R.color.chrome_accent_tint : R.color.chrome_surface_3));
        drawable.setCornerRadius((int) ViewAnimUtils.dpToPixels(this, 13));
        if (selected) {
            drawable.setStroke((int) ViewAnimUtils.dpToPixels(this, 1), ContextCompat.getColor(getContext(), R.color.chrome_accent));
        }
        return drawable;
    }

    /** Labelled panel column: caption above a row (horizontally scrollable when asked). */
    public final LinearLayout createSection(String title, boolean scrollRow) {
        // Builds a bold 12sp caption above a horizontal row and returns the section. Callers reach
        // the row through getTag, so that tag must stay the row.
        final LinearLayout section = new LinearLayout(getContext());
        section.setOrientation(VERTICAL);

        final TextView caption = new TextView(getContext());
        caption.setText(title);
        caption.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        caption.setTextSize(12);
        caption.setTypeface(Typeface.DEFAULT_BOLD);
        caption.setGravity(Gravity.CENTER);
        caption.setPadding(0, 0, 0, (int) ViewAnimUtils.dpToPixels(this, 9));
        section.addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // When scrollRow is set, the row sits in a HorizontalScrollView at WRAP_CONTENT width, so
        // it can be wider than the panel. The colour row needs this: 12 swatches at 38dp plus 12dp
        // of margins come to 600dp.
        if (scrollRow) {
            final HorizontalScrollView scroll = new HorizontalScrollView(getContext());
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.setClipToPadding(false);
            scroll.addView(row, new HorizontalScrollView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            section.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            section.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        section.setTag(row);
        return section;
    }

    /** 40dp-min-height pill option for panel rows. */
    public final TextView createOptionButton(String text) {
        final TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        button.setTextSize(13.5f);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight((int) ViewAnimUtils.dpToPixels(this, 40));
        button.setBackground(createPillBackground(false));
        button.setOnTouchListener(touchListener);
        return button;
    }

    /** Pill step button (A− / A+) for the size row. */
    public final TextView createSizeStepButton(String text) {
        final TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth((int) ViewAnimUtils.dpToPixels(this, 44));
        button.setMinHeight((int) ViewAnimUtils.dpToPixels(this, 40));
        button.setBackground(createPillBackground(false));
        button.setOnTouchListener(touchListener);
        return button;
    }

    /** {@code android:layout_weight} widths with matching spacing. */
    public static void addToRow(LinearLayout parent, View view, float weight, int sideMargin) {
        // Weight 0 gives WRAP_CONTENT width. Any other weight gives zero width plus that weight,
        // so LinearLayout shares out the leftover space by weight. For example, three weight-1
        // list options each get a third.
        final LayoutParams lp = new LayoutParams(
                weight == 0 ? LayoutParams.WRAP_CONTENT : 0,
                LayoutParams.WRAP_CONTENT, weight);
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;
        parent.addView(view, lp);
    }

    /**
     * Build the Font panel with one row per {@link FontRegistry} entry,
     * grouped by source, followed by an "Add fonts" row.
     */
    public final void buildFontPanel() {
        // Rebuilds the entire font panel from the current registry and replaces the parallel
        // arrays. getPanelForMode calls it whenever the registry length no longer matches.
        final LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(VERTICAL);

        final TextView caption = new TextView(getContext());
        caption.setText(R.string.chrome_inspector_font);
        caption.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        caption.setTextSize(12);
        caption.setTypeface(Typeface.DEFAULT_BOLD);
        caption.setGravity(Gravity.CENTER);
        caption.setPadding(0, 0, 0, (int) ViewAnimUtils.dpToPixels(this, 9));
        panel.addView(caption, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final LinearLayout sampleList = new LinearLayout(getContext());
        sampleList.setOrientation(VERTICAL);

        final FontEntry[] all = FontRegistry.entries;
        fontItemViews = new TextView[all.length];
        fontIds = new int[all.length];
        // Assignment copies the reference, so fontEntries is the registry's own array, not a copy.
        fontEntries = all;
        typefaceLoaded = new boolean[all.length];

        // Group rows by source with small section headers when more than one
        // source is present.
        final EnumSet<FontSource> seen = EnumSet.noneOf(FontSource.class);
        for (final FontEntry e : all) seen.add(e.source);
        // Headers appear only when entries come from at least two sources; a registry with a
        // single source gets none.
        final boolean multiSection = seen.size() > 1;
        FontSource lastSection = null;

        for (int i = 0; i < all.length; i++) {
            // A header is emitted whenever the source differs from the previous row's source, so
            // headers group correctly only if the registry keeps each source contiguous. For
            // example, sources X, X, Y get a header before row 0 and another before row 2; X, Y, X
            // would get three headers.
            if (multiSection && all[i].source != lastSection) {
                final TextView header = new TextView(getContext());
                header.setText(groupHeader(all[i].source));
                header.setTextSize(11);
                header.setAllCaps(true);
                header.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
                header.setPadding((int) ViewAnimUtils.dpToPixels(this, 16), (int) ViewAnimUtils.dpToPixels(this, 8),
                                  (int) ViewAnimUtils.dpToPixels(this, 16), (int) ViewAnimUtils.dpToPixels(this, 2));
                sampleList.addView(header, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
                lastSection = all[i].source;
            }
            // Device-source fonts are previewed in the sans-serif face.
            final boolean sysSourceForPreview =
                all[i].source == FontSource.DEVICE;
            // Device-source rows start with a SANS_SERIF placeholder. Every other row is resolved
            // right away through resolveTypeface, which either reads the cache or loads the font.
            final Typeface tf = sysSourceForPreview
                    ? Typeface.SANS_SERIF
                    : resolveTypeface(all[i]);
            final TextView item = createFontRow(all[i].name, tf, all[i].code);
            fontItemViews[i] = item;
            fontIds[i] = all[i].code;
            // Rows whose typeface is not resolved yet are picked up by the
            // lazy refresh once they become visible.
            typefaceLoaded[i] = !sysSourceForPreview;
            final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) ViewAnimUtils.dpToPixels(this, 2);
            lp.bottomMargin = (int) ViewAnimUtils.dpToPixels(this, 2);
            sampleList.addView(item, lp);
        }

        // "Add fonts" row at the bottom.
        final TextView addFontsRow = new TextView(getContext());
        addFontsRow.setText(R.string.chrome_font_pack_add);
        addFontsRow.setTextSize(14);
        addFontsRow.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        addFontsRow.setGravity(Gravity.CENTER);
        addFontsRow.setMinHeight((int) ViewAnimUtils.dpToPixels(this, 44));
        addFontsRow.setBackground(createPillBackground(false));
        addFontsRow.setOnTouchListener(touchListener);
        addFontsRow.setOnClickListener(new DockClickHandler(this, MODE_ADD_FONTS));
        final LayoutParams addLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addLp.topMargin = (int) ViewAnimUtils.dpToPixels(this, 2);
        addLp.bottomMargin = (int) ViewAnimUtils.dpToPixels(this, 2);
        sampleList.addView(addFontsRow, addLp);

        // DockScrollView receives this dock along with the context.
        final DockScrollView scroller = new DockScrollView(this, getContext());
        scroller.setVerticalScrollBarEnabled(false);
        scroller.addView(sampleList, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Posted to the scroller so that it runs after the rows exist. If the scroller is not yet
        // attached, View.post holds the task until it is.
        scroller.post(new DockFontRefreshTask(this, 1));

        panel.addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // fontPanel is replaced only after the new panel is complete, so until then it still
        // points to the previous panel.
        fontPanel = panel;
    }

    private TextView createFontRow(String label, Typeface tf, int code) {
        final TextView row = new TextView(getContext());
        row.setText(label);
        row.setTypeface(tf);
        row.setTextSize(16);
        row.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinHeight((int) ViewAnimUtils.dpToPixels(this, 40));
        row.setPadding((int) ViewAnimUtils.dpToPixels(this, 16), 0, (int) ViewAnimUtils.dpToPixels(this, 16), 0);
        row.setBackground(createPillBackground(false));
        row.setOnTouchListener(touchListener);
        // StyleClickHandler receives the entry's code and 2.
        row.setOnClickListener(new StyleClickHandler(this, code, 2));
        return row;
    }

    /** Section header label for one {@link FontSource} group. */
    private String groupHeader(FontSource s) {
        // Chooses the header by ordinal: 1 gives the device header, 2 the downloaded header, and
        // any other ordinal the bundled header. Reordering FontSource constants would change which
        // header a source receives.
        switch (s.ordinal()) {
            case 1:  return getContext().getString(R.string.chrome_font_group_device);
            case 2:  return getContext().getString(R.string.chrome_font_group_downloaded);
            default: return getContext().getString(R.string.chrome_font_group_bundled);
        }
    }

    /**
     * Resolve a Typeface for a font entry. Tries the bundled asset path first
     * (cache key "asset:&lt;path&gt;"), then a file path (cache key
     * "file:&lt;path&gt;"), then falls back to a generic family keyed by the
     * code. Loaded typefaces are cached by key.
     */
    public final Typeface resolveTypeface(FontEntry entry) {
        final String assetUri = entry.assetPath;
        final String filePath = entry.filePath;
        String key;
        // The "asset:" and "file:" prefixes keep asset paths and file paths from sharing a cache
        // key. When both paths are set, the asset path wins.
        if (assetUri != null)       key = "asset:" + assetUri;
        else if (filePath != null)  key = "file:".concat(filePath);
        else                        key = null;

        if (key != null) {
            // A cache hit returns without reading assets or disk.
            final Typeface cached = typefaceCache.get(key);
            if (cached != null) return cached;
            try {
                final Typeface loaded = assetUri != null
                        ? Typeface.createFromAsset(getContext().getAssets(), assetUri)
                        : Typeface.createFromFile(filePath);
                // Only successful loads are cached. A RuntimeException leaves no entry, so the
                // next call for the same entry tries to load again before falling back.
                if (loaded != null) {
                    typefaceCache.put(key, loaded);
                    return loaded;
                }
            } catch (RuntimeException ignored) {
                // fall through to generic family
            }
        }
        final int code = entry.code;
        // Codes outside 0..63 become 0, and only 1 and 2 have their own families. For example,
        // code 2 gives MONOSPACE, while 40 and -5 (clamped to 0) both give SANS_SERIF.
        final int clamped = (code >= 0 && code <= 63) ? code : 0;
        switch (clamped) {
            case 1:  return Typeface.SERIF;
            case 2:  return Typeface.MONOSPACE;
            case 0:
            default: return Typeface.SANS_SERIF;
        }
    }

    /**
     * Intercepts a mostly-downward drag past twice the touch slop so the dock
     * can be swiped away.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Decides whether to steal a gesture from child views such as buttons and swatches.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                // The baseline is recorded here as well. When a child consumes ACTION_DOWN,
                // onTouchEvent never sees it and relies on these values after intercepting.
                startTranslationY = getTranslationY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                final float dy = ev.getRawY() - touchDownY;
                final float dx = ev.getRawX() - touchDownX;
                // A drag must be mostly downward. For example, with a 8px slop, dy must exceed
                // 16px and also 1.5 times |dx|: dy 30 with dx 18 (27) intercepts, but dy 30 with
                // dx 24 (36) does not.
                if (dy > touchSlop * 2 && dy > Math.abs(dx) * 1.5f) {
                    dragging = true;
                    // Returning true sends a cancel to the child and routes the rest of the
                    // gesture to onTouchEvent.
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // ACTION_DOWN arrives here when no child consumes it, for example on padding or the
            // divider. Returning true keeps later events for this gesture coming to this view.
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getRawX();
                touchDownY = ev.getRawY();
                startTranslationY = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    final float dy = ev.getRawY() - touchDownY;
                    final float dx = ev.getRawX() - touchDownX;
                    // Applies the same slop test as onInterceptTouchEvent for gestures that start
                    // on the dock itself rather than on a child.
                    if (dy > touchSlop * 2 && dy > Math.abs(dx) * 1.5f) dragging = true;
                }
                if (dragging) {
                    // Clamped at 0, so dragging upward never lifts the dock above its starting
                    // translation.
                    final float dy = Math.max(0f, ev.getRawY() - touchDownY);
                    setTranslationY(startTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The test uses the raw, unclamped distance, and cancel is handled the same way as
                // up. For example, at a density of 3 the threshold is 180px, so a release 200px
                // below the down point dismisses the dock.
                final boolean dismiss = dragging
                        && (ev.getRawY() - touchDownY) > dragThreshold;
                dragging = false;
                if (dismiss) {
                    // Slides the dock down by its own height from the starting translation, then
                    // runs DockHideTask(this, 1); shorter drags animate back to the start over
                    // 180ms.
                    animate().translationY(startTranslationY + getHeight())
                            .setDuration(160L)
                            .withEndAction(new DockHideTask(this, 1))
                            .start();
                } else {
                    animate().translationY(startTranslationY)
                            .setDuration(180L).start();
                }
                return true;
            }
            default:
                // Any other action, such as a second pointer, goes to the default View handling.
                return super.onTouchEvent(ev);
        }
    }

    /** Registers for font registry updates while attached. */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // FontRegistry.refreshListener is a single static field, so the most recently attached
        // dock holds it, and the detach below clears it regardless of which dock set it.
        FontRegistry.refreshListener = new DockFontRefreshTask(this, 0);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FontRegistry.refreshListener = null;
    }

    /**
     * Lazily resolve typefaces for on-screen Font-panel rows. No-ops for
     * rows that are already resolved.
     */
    public final void loadVisibleTypefaces() {
        // Does nothing before buildFontPanel has run. typefaceLoaded is indexed alongside
        // fontItemViews because buildFontPanel allocates both at the same length.
        if (fontItemViews == null || fontEntries == null) return;
        final Rect visible = new Rect();
        for (int i = 0; i < fontItemViews.length; i++) {
            if (typefaceLoaded[i]) continue;
            final View v = fontItemViews[i];
            if (v == null) continue;
            // getLocalVisibleRect returns false when a row is fully clipped, for example scrolled
            // out of the list, so such rows stay unresolved until a later call; a partly visible
            // row counts as visible.
            if (!v.getLocalVisibleRect(visible)) continue;
            // resolveTypeface checks the cache first, and an entry with neither an asset path nor
            // a file path falls back to a family chosen by its code.
            fontItemViews[i].setTypeface(resolveTypeface(fontEntries[i]));
            typefaceLoaded[i] = true;
        }
    }
}
