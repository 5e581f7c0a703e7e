/*
 * Dialog that offers to download or use a font, passing the font name to BaseDialog along with the
 * title. The constructor stacks a message, a hidden status line, a hidden spinner, a primary
 * action button and a continue button into content. Clicks on the two buttons go to
 * ClickDispatcher and ToolbarClickListener. showDownloading and showError move the same views
 * between the busy and failed states; they change only visibility, text, colour and enabled state,
 * and never add views.
 */
package app.galderix;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import chrome.BaseDialog;
import chrome.SheetOverlay;
import chrome.UiUtils;

import com.synedor.documentreader.wordoffice.R;

import app.clicks.ClickDispatcher;
import app.editor.TextEditContext;
import toolbar.ToolbarClickListener;
import androidx.core.content.ContextCompat;
import fonts.FontResolution;

public final class FontAssistDialog extends BaseDialog {
    public final ProgressBar progress;

    public final FontResolution fontInfo;
    
    public final TextView actionButton;
    public final TextView statusText;
    
    public SheetOverlay sheet;
    
    public boolean downloading;
    
    public final TextEditContext callback;

    public FontAssistDialog(Activity activity, FontResolution fontInfo, TextEditContext callback) {
        super(activity, activity.getString(R.string.chrome_pdf_font_assist_title), fontInfo.fontName);
        this.fontInfo = fontInfo;
        this.callback = callback;
        TextView message = new TextView(activity);
        message.setTextSize(15f);
        message.setTextColor(ContextCompat.getColor(activity, R.color.chrome_text));
        message.setLineSpacing(0f, 1.12f);
        // matchType 1 names the font as an exact match and 2 names it with a compatible
        // substitute. Any other value, including 0, uses the similar wording with the substitute
        // name.
        message.setText(fontInfo.matchType == 1
                ? activity.getString(R.string.chrome_pdf_font_assist_exact, fontInfo.fontName)
                : fontInfo.matchType == 2
                ? activity.getString(R.string.chrome_pdf_font_assist_compatible, fontInfo.fontName, fontInfo.substituteName)
                : activity.getString(R.string.chrome_pdf_font_assist_similar, fontInfo.fontName, fontInfo.substituteName));
        content.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        statusText = new TextView(activity);
        statusText.setTextSize(13f);
        statusText.setTextColor(ContextCompat.getColor(activity, R.color.chrome_text_2));
        // The status line and spinner start GONE and take no space until showDownloading or
        // showError reveals them.
        statusText.setPadding(0, dpToPx(10), 0, 0);
        statusText.setVisibility(View.GONE);
        content.addView(statusText);
        progress = new ProgressBar(activity);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(dpToPx(26), dpToPx(26));
        pp.gravity = Gravity.CENTER_HORIZONTAL;
        pp.topMargin = dpToPx(12);
        content.addView(progress, pp);
        actionButton = createButton(activity, true);
        // installState 2 gives the download label and a leading download icon; any other state
        // gives the use label with no icon.
        actionButton.setText(fontInfo.installState == 2 ? R.string.chrome_pdf_font_assist_download : R.string.chrome_pdf_font_assist_use);
        if (fontInfo.installState == 2) {
            actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chrome_ic_download, 0, 0, 0);
            actionButton.setCompoundDrawablePadding(dpToPx(8));
        }
        // This listener stays on the button when showError relabels it to retry. A retry click
        // therefore runs the same action code 24 with this dialog and the callback.
        actionButton.setOnClickListener(new ClickDispatcher(24, this, callback));
        LinearLayout.LayoutParams ap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ap.topMargin = dpToPx(12);
        content.addView(actionButton, ap);
        TextView continueButton = createButton(activity, false);
        continueButton.setText(R.string.chrome_pdf_font_assist_continue);
        
        continueButton.setOnClickListener(new ToolbarClickListener(this, 6));
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cp.topMargin = dpToPx(8);
        content.addView(continueButton, cp);
    }

    /**
     * Primary buttons get an accent fill with on-accent text, and secondary ones an accent tint
     * with accent text. Both are bold, centred, at least 48dp tall and have 14dp rounded corners.
     */
    public final TextView createButton(Activity activity, boolean primary) {
        TextView button = new TextView(activity);
        button.setTextSize(14.5f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setMinimumHeight(dpToPx(48));
        button.setTextColor(ContextCompat.getColor(activity, primary ? R.color.chrome_on_accent : R.color.chrome_accent));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(14));
        background.setColor(primary ? ContextCompat.getColor(activity, R.color.chrome_accent)
                : ContextCompat.getColor(activity, R.color.chrome_accent_tint));
        button.setBackground(background);
        return button;
    }

    /**
     * Converts dp to pixels through UiUtils with the dialog's context.
     */
    public final int dpToPx(float dp) {
        return UiUtils.dpToPx(getContext(), dp);
    }

    public final void showDownloading() {
        progress.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.chrome_pdf_font_assist_downloading);
        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_text_2));
        // Disabling the button and dimming it to 55% alpha blocks further presses while the
        // spinner shows.
        actionButton.setEnabled(false);
        actionButton.setAlpha(0.55f);
    }

    /**
     * message is a string resource id. The error replaces the downloading text in the danger
     * colour, hides the spinner, and re-enables the button at full alpha as a retry.
     */
    public final void showError(int message) {
        progress.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(message);
        statusText.setTextColor(ContextCompat.getColor(getContext(), R.color.chrome_danger));
        actionButton.setText(R.string.chrome_pdf_font_assist_retry);
        actionButton.setEnabled(true);
        actionButton.setAlpha(1f);
    }
}
