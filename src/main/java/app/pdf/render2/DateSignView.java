/*
 * Builds a dialog that offers today's date in three formats, each shown as a tappable rounded row
 * in the dialog's content area. Each row gives its own formatted string, together with this
 * dialog, to a ClickDispatcher of kind 20, so a tap carries the exact text that was shown.
 */
package app.pdf.render2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import chrome.BaseDialog;
import chrome.UiUtils;

import app.clicks.ClickDispatcher;

import com.synedor.documentreader.wordoffice.R;

import androidx.core.content.ContextCompat;

import app.support2.MultiHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.view.Gravity;

public final class DateSignView extends BaseDialog {
    /**
     * Set from the constructor and kept as a public field; nothing in this class reads it.
     */
    public final MultiHolder callback;

    public DateSignView(final Context context, final MultiHolder callback) {
        super(context, context.getString(R.string.chrome_sign_date_title), context.getString(R.string.chrome_sign_date_subtitle));
        this.callback = callback;
        // The date is taken once, so all three rows show the same instant even if building the
        // rows crosses midnight.
        final Date date = new Date();
        final ViewGroup container = super.content;
        // The formats are: the default-locale medium style, numeric
        // day/month/year in the default locale, and a month-name form fixed to Locale.US so the
        // month is always English.
        for (final String text : new String[] { DateFormat.getDateInstance(DateFormat.MEDIUM).format(date), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date), new SimpleDateFormat("MMM d, yyyy", Locale.US).format(date) }) {
            // Each pass builds one row, and rows are added in array order, so the medium-style
            // date comes first.
            final TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextSize(15.0f);
            textView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.chrome_text));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // The 52 dp minimum height gives a steady touch target whatever the text size. Padding
            // is only horizontal because CENTER_VERTICAL gravity centres the text within that
            // height.
            textView.setMinimumHeight(UiUtils.dpToPx(this.getContext(), 52.0f));
            textView.setPadding(UiUtils.dpToPx(this.getContext(), 16.0f), 0, UiUtils.dpToPx(this.getContext(), 16.0f), 0);
            final GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(this.getContext(), R.color.chrome_surface_3));
            background.setCornerRadius(UiUtils.dpToPx(this.getContext(), 14.0f));
            textView.setBackground(background);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = UiUtils.dpToPx(this.getContext(), 9.0f);
            textView.setLayoutParams(layoutParams);
            // The listener captures the same string that was set as the label, so the value handed
            // on matches the formatting the user saw.
            textView.setOnClickListener(new ClickDispatcher(20, this, text));
            container.addView(textView);
        }
    }
}
