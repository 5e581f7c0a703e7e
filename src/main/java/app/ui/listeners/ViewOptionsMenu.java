package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.pages.PanelHandle;

import chrome.BaseDialog;

import com.synedor.documentreader.wordoffice.R;

/**
 * The reader's view options menu (dark reading and reflow toggles, the four page layout
 * presets). Its rows report to {@link #listener}: {@link ToggleClickListener} for the toggles and
 * {@link ChromeClickListener} mode 0 for the presets, each casting it back to the reader's
 * {@code PdfController}.
 */
public final class ViewOptionsMenu extends BaseDialog {
    /** The chrome controller the rows report to; null leaves the rows without effect. */
    public PanelHandle listener;

    public ViewOptionsMenu(Context context) {
        super(context, context.getString(R.string.chrome_view_options), null);
        row(R.string.chrome_view_dark, new ToggleClickListener(this, 0));
        row(R.string.chrome_view_reflow, new ToggleClickListener(this, 1));
        // Presets 1 to 4 as ViewerActionHandler.applyPreset names them.
        int[] presets = {R.string.chrome_view_page_horizontal, R.string.chrome_view_page_vertical,
                R.string.chrome_view_continuous_horizontal, R.string.chrome_view_continuous_vertical};
        for (int i = 0; i < presets.length; i++) {
            row(presets[i], new ChromeClickListener(this, i + 1, 0));
        }
    }

    /** Adds one tappable row labelled {@code label} to the menu's column. */
    private void row(int label, View.OnClickListener onClick) {
        TextView row = new TextView(getContext());
        row.setText(label);
        row.setMinHeight(getResources().getDimensionPixelSize(R.dimen.chrome_touch_target));
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setOnClickListener(onClick);
        content.addView(row);
    }
}
