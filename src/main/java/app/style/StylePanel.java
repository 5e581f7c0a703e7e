/*
 * Builds the body of a dialog that edits one style property, chosen by mode. Mode 0 gives a
 * six-column grid of twelve color swatches with a hex readout; mode 1 gives a stroke preview, size
 * chips and a slider; any other mode gives opacity preset chips and a 0 to 100 slider. The panel
 * keeps its own copy of color, size and opacity, and refreshSelection redraws the readout, preview
 * and chip highlights from those fields. The swatch, chip and slider handlers are built with this
 * panel, and results reach the caller through the StyleChangeListener passed in.
 */
package app.style;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ads3.SeekBarListener;

import chrome.BaseDialog;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import android.view.ViewGroup;

public final class StylePanel extends BaseDialog {
    /**
     * Chip values are in points. Both lists ascend, and the slider takes its upper bound from the
     * last entry.
     */
    public static final float[] defaultSizes = {1, 2, 4, 6, 8, 12};
    public static final float[] underlineSizes = {1, 1.5f, 2, 3, 4};
    /**
     * Opacity chips in percent; 72 matches the controller's default opacity.
     */
    public static final int[] opacityPresets = {25, 50, 72, 100};

    public final int mode;
    public float[] sizes;
    public final StyleChangeListener listener;
    public int color;
    public float size;
    public int opacity;

    public TextView valueText;
    public TextView colorText;
    public View sizePreview;
    public LinearLayout optionsRow;
    public android.widget.GridLayout colorGrid;
    public android.widget.SeekBar seekBar;

    public StylePanel(Context ctx, int mode, int color, float size, int opacity, StyleChangeListener listener, CharSequence title, CharSequence subtitle, float[] sizes) {
        super(ctx, title, subtitle);
        // A null or empty list falls back to defaultSizes, so sizes[sizes.length - 1] below never
        // fails.
        this.sizes = sizes != null && sizes.length > 0 ? sizes : defaultSizes;
        this.mode = mode;
        this.color = color;
        this.size = size;
        this.opacity = opacity;
        this.listener = listener;
        if (mode == 0) {
            colorGrid = new android.widget.GridLayout(getContext());
            colorGrid.setColumnCount(6);
            for (int i = 0; i < 12; i++) {
                int argb = UiUtils.highlightColors[i];
                View swatch = new View(getContext());
                android.widget.GridLayout.LayoutParams lp = new android.widget.GridLayout.LayoutParams();
                // Zero width with a column weight of 1 splits the row equally among the six
                // columns; the twelve swatches fill two rows.
                lp.width = 0; lp.height = dp(44); lp.columnSpec = android.widget.GridLayout.spec(android.widget.GridLayout.UNDEFINED, 1f);
                lp.setMargins(dp(5), dp(5), dp(5), dp(5));
                swatch.setLayoutParams(lp);
                // Alpha is forced opaque before comparing, so a stored color of 0x80123456 still
                // marks the swatch 0xFF123456 as selected.
                swatch.setBackground(swatchDrawable(argb, argb == (0xFF000000 | (this.color & 0xFFFFFF))));
                // Each swatch is described by its RGB hex, with alpha dropped.
                swatch.setContentDescription(getContext().getString(R.string.chrome_property_color_value, String.format(Locale.ROOT, "%06X", 0xFFFFFF & argb)));
                // The same listener class serves the opacity chips, with 1 as its last argument.
                swatch.setOnClickListener(new OptionClickListener(this, argb, 0));
                colorGrid.addView(swatch);
            }
            content.addView(colorGrid);
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(2), dp(14), dp(2), 0);
            TextView label = new TextView(getContext());
            label.setText(R.string.chrome_property_current);
            label.setTextSize(12);
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_3));
            row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            colorText = new TextView(getContext());
            // The readout drops alpha: 0xFF123456 shows as #123456.
            colorText.setText(String.format(Locale.ROOT, "#%06X", 0xFFFFFF & this.color));
            colorText.setTextSize(12);
            colorText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
            row.addView(colorText);
            content.addView(row);
        } else {
            float[] values = this.sizes;
            boolean isSize = mode == 1;
            if (isSize) {
                LinearLayout pv = new LinearLayout(getContext());
                pv.setGravity(Gravity.CENTER_VERTICAL);
                pv.setMinimumHeight(dp(26));
                sizePreview = new View(getContext());
                sizePreview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4)));
                pv.addView(sizePreview);
                pv.setPadding(0, dp(2), 0, dp(8));
                content.addView(pv);
            }
            optionsRow = new LinearLayout(getContext());
            optionsRow.setOrientation(LinearLayout.HORIZONTAL);
            if (isSize) {
                for (float v : values) {
                    LinearLayout item = optionItem();
                    View dot = new View(getContext());
                    // Dot height follows the chip value in dp, with a 2 dp floor: 1 and 1.5 both
                    // give 2 dp, and 12 gives 12 dp.
                    dot.setLayoutParams(new LinearLayout.LayoutParams(dp(28), Math.max(dp(2), dp(Math.round(v)))));
                    GradientDrawable dd = new GradientDrawable();
                    dd.setColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
                    dd.setCornerRadius(dp(8f));
                    dot.setBackground(dd);
                    item.addView(dot);
                    // The boxed Float tag is how refreshSelection finds the chip that matches the
                    // current value.
                    item.setTag(v);
                    item.setContentDescription(StyleToolbar.formatSize(v));
                    item.setOnClickListener(new SizeChipClickListener(this, v, 0));
                    optionsRow.addView(item);
                }
            } else {
                for (int v : opacityPresets) {
                    LinearLayout item = optionItem();
                    TextView tv = new TextView(getContext());
                    tv.setText(v + "%");
                    tv.setTextSize(12.5f);
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
                    item.addView(tv);
                    // Stored as a float, not an int, so the Float cast in refreshSelection works
                    // for both rows.
                    item.setTag((float) v);
                    item.setOnClickListener(new OptionClickListener(this, v, 1));
                    optionsRow.addView(item);
                }
            }
            content.addView(optionsRow);
            LinearLayout slRow = new LinearLayout(getContext());
            slRow.setOrientation(LinearLayout.HORIZONTAL); slRow.setGravity(Gravity.CENTER_VERTICAL);
            slRow.setMinimumHeight(dp(44)); slRow.setPadding(0, dp(14), 0, 0);
            TextView key = new TextView(getContext());
            key.setText(isSize ? R.string.chrome_property_size_label : R.string.chrome_property_opacity_label);
            key.setTextSize(12); key.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
            slRow.addView(key);
            seekBar = new android.widget.SeekBar(getContext());
            // Size slider works in tenths of a point above 1 pt
            seekBar.setMax(isSize ? Math.round((this.sizes[this.sizes.length - 1] - 1f) * 10f) : 100);
            // With defaultSizes the maximum is (12 - 1) × 10 = 110, and a 4 pt size starts at
            // progress 30. With underlineSizes the maximum is 30, so 4 pt fills the slider.
            // Opacity maps one-to-one onto 0 to 100.
            seekBar.setProgress(isSize ? Math.round((size - 1f) * 10f) : this.opacity);
            UiUtils.tintSeekBar(seekBar);
            LinearLayout.LayoutParams sb = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            sb.leftMargin = dp(12); sb.rightMargin = dp(12);
            slRow.addView(seekBar, sb);
            valueText = new TextView(getContext());
            valueText.setTextSize(13); valueText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text));
            valueText.setMinWidth(dp(46)); valueText.setGravity(Gravity.END);
            slRow.addView(valueText);
            content.addView(slRow);
            // The listener is attached after setProgress, so setting the starting progress raises
            // no change callback.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 2));
            // Draws the readout, preview and chip highlights for the starting values.
            refreshSelection();
        }
    }

    /**
     * Converts dp to whole pixels using the display density; 4 dp at density 2.75 is 11 px.
     */
    public final int dp(float x) { return Math.round(x * getResources().getDisplayMetrics().density); }

    /**
     * Builds an equal-weight 44 dp cell with 4 dp side margins, so the chips share the row evenly.
     */
    public final LinearLayout optionItem() {
        LinearLayout item = new LinearLayout(getContext());
        item.setGravity(Gravity.CENTER); item.setMinimumHeight(dp(44));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(44), 1);
        lp.setMargins(dp(4), 0, dp(4), 0);
        item.setLayoutParams(lp);
        return item;
    }

    /**
     * Reads only the color, size and opacity fields, so a change shows only once a field is set
     * and this runs again. In color mode the readout, preview and chip row are all null, so
     * nothing is drawn.
     */
    public final void refreshSelection() {
        boolean isSize = mode == 1;
        if (valueText != null) valueText.setText(isSize ? StyleToolbar.formatSize(size) : new StringBuilder().append(opacity).append("%").toString());
        if (sizePreview != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sizePreview.getLayoutParams();
            // Preview thickness follows size in dp, capped at 16: 4 pt gives 4 dp, 20 pt gives 16
            // dp, and sizes under 0.5 keep a 1 dp floor.
            lp.height = Math.max(dp(1), dp(Math.round(Math.min(16, size))));
            sizePreview.setLayoutParams(lp);
            GradientDrawable dd = new GradientDrawable();
            dd.setColor(0xFF000000 | (color & 0xFFFFFF));
            dd.setCornerRadius(dp(8));
            sizePreview.setBackground(dd);
        }
        if (optionsRow == null) return;
        for (int i = 0; i < optionsRow.getChildCount(); i++) {
            View item = optionsRow.getChildAt(i);
            Float v = (Float) item.getTag();
            // Size chips need an exact float match, so a slider value such as 4.1 highlights none
            // of them; opacity chips are compared after rounding the tag.
            boolean selected = v != null && (isSize ? v == size : Math.round(v) == opacity);
            GradientDrawable dd = new GradientDrawable();
            dd.setCornerRadius(dp(13));
            if (selected) { dd.setColor(ContextCompat.getColor(getContext(), R.color.chrome_accent_tint)); dd.setStroke(dp(1), ContextCompat.getColor(getContext(), R.color.chrome_accent)); }
            else dd.setColor(ContextCompat.getColor(getContext(), R.color.chrome_surface_3));
            item.setBackground(dd);
            // Each chip's first child is its TextView label in opacity mode or its dot in size
            // mode, and it is recoloured to match the highlight.
            View mark = ((LinearLayout) item).getChildAt(0);
            // mutate() keeps the recolour on this dot's own drawable state.
            if (mark instanceof TextView) ((TextView) mark).setTextColor(selected ? ContextCompat.getColor(getContext(), R.color.chrome_accent) : ContextCompat.getColor(getContext(), R.color.chrome_text_2));
            else if (mark != null && mark.getBackground() instanceof GradientDrawable) ((GradientDrawable) mark.getBackground().mutate()).setColor(selected ? ContextCompat.getColor(getContext(), R.color.chrome_accent) : ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        }
    }

    /**
     * Unselected swatches get a 1 dp hairline stroke; the selected one gets a 2 dp white stroke
     * inside a 2 dp accent ring.
     */
    public final Drawable swatchDrawable(int color, boolean selected) {
        GradientDrawable circle = new GradientDrawable();
        circle.setColor(color);
        circle.setCornerRadius(dp(14));
        if (!selected) { circle.setStroke(dp(1), ContextCompat.getColor(getContext(), R.color.chrome_hairline_strong)); return circle; }
        circle.setStroke(dp(2), 0xFFFFFFFF);
        // Selected swatch gets an accent ring drawn around it
        GradientDrawable ring = new GradientDrawable();
        ring.setColor(android.graphics.Color.TRANSPARENT); ring.setCornerRadius(dp(16));
        ring.setStroke(dp(2), ContextCompat.getColor(getContext(), R.color.chrome_accent));
        LayerDrawable lay = new LayerDrawable(new Drawable[]{ring, circle});
        // Insetting the swatch layer by 4 dp on each side leaves room for the ring drawn beneath
        // it.
        lay.setLayerInset(1, dp(4), dp(4), dp(4), dp(4));
        return lay;
    }
}
