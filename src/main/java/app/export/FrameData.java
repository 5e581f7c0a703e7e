package app.export;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import app.ui.listeners.ChromeClickListener;

import chrome.BaseDialog;

import com.synedor.documentreader.wordoffice.R;

/**
 * Content of the reader's More sheet, shown by {@link ExportImagesController} while the reader is
 * in MORE mode. Its action taps go to {@link #controller}; {@code CallbackDispatcher} matches a
 * dismissed sheet against the controller's {@code view} to know it was this one.
 */
public final class FrameData extends BaseDialog {
    /**
     * Label of each row; row i runs ChromeClickListener's More action i + 1 (1 to 3 the AI actions,
     * 4 export images, 5 to 7 the conversions, 8 share, 9 print, 10 export a copy, 11 combine,
     * 12 compress, 13 save with password, 14 pages, 15 redact).
     */
    public static final int[] ACTIONS = {R.string.chrome_more_ai_summarize, R.string.chrome_more_ai_translate,
            R.string.chrome_more_ai_chat, R.string.chrome_more_export_images, R.string.chrome_more_to_word,
            R.string.chrome_more_to_excel, R.string.chrome_more_to_powerpoint, R.string.chrome_more_share,
            R.string.chrome_more_print, R.string.chrome_more_export_copy, R.string.chrome_more_combine,
            R.string.chrome_more_compress, R.string.chrome_more_password, R.string.chrome_mode_pages,
            R.string.chrome_more_redact};

    /** Who runs the tapped actions; null until {@link #setListener} is called. */
    public PasswordCancelListener controller;

    public FrameData(Context context) {
        super(context, context.getString(R.string.chrome_mode_more), null);
        for (int i = 0; i < ACTIONS.length; i++) {
            TextView row = new TextView(context);
            row.setText(ACTIONS[i]);
            row.setMinHeight(getResources().getDimensionPixelSize(R.dimen.chrome_touch_target));
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Any mode other than 0 to 2 is the More sheet's: the row's index is its action.
            row.setOnClickListener(new ChromeClickListener(this, i + 1, 3));
            content.addView(row);
        }
    }

    /** Sets who runs the sheet's actions (the controller that shows the sheet). */
    public void setListener(PasswordCancelListener listener) {
        this.controller = listener;
    }
}
