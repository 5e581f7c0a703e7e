/*
 * Builds a modal progress card for a DocumentActivity: a full-window scrim frame centres a rounded
 * card that holds the title, the message, a horizontal bar and a cancel label. Callers push
 * changes through updateProgress, which always rewrites the message and moves the bar only when it
 * was built as determinate. The onCancel hook is the one piece of state a back press reads, and
 * the back press clears it as it runs it.
 */
package chrome;

import androidx.core.content.ContextCompat;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synedor.documentreader.wordoffice.R;
import com.briteto.pdf.viewer.DocumentActivity;

/**
 * Modal progress card with a title, a message, a bar and a cancel button that starts hidden.
 */
public final class ProgressCardDialog extends EdgeToEdgeDialog {
    /**
     * Its indeterminate flag is set once in the constructor, and updateProgress reads it to decide
     * whether max and progress are touched at all.
     */
    public final ProgressBar progressBar;
    public final TextView subtitleView;
    public final TextView cancelButton;
    /**
     * Set by the caller; onBackPressed nulls it before running it, so a later back does nothing
     * until the caller sets it again.
     */
    public Runnable onCancel;

    /**
     * If determinate is false the bar is indeterminate, and updateProgress then changes only the
     * message.
     */
    public ProgressCardDialog(DocumentActivity documentActivity, String title, String message, boolean determinate) {
        super(documentActivity);
        // Outside taps never close it.
        setCanceledOnTouchOutside(false);
        FrameLayout frameLayout = new FrameLayout(documentActivity);
        frameLayout.setBackgroundColor(ContextCompat.getColor(documentActivity, R.color.chrome_scrim));
        // A clickable frame consumes taps on the scrim around the card, so they never reach
        // anything behind it.
        frameLayout.setClickable(true);
        OptionRow optionRow = new OptionRow(documentActivity);
        optionRow.setOrientation(LinearLayout.VERTICAL);
        // Left and right padding match (24dp), while the top padding is 2dp more than the bottom,
        // so the title sits a little lower inside the card.
        optionRow.setPadding(dpToPx(24.0f), dpToPx(22.0f), dpToPx(24.0f), dpToPx(20.0f));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(documentActivity, R.color.chrome_surface_2));
        gradientDrawable.setCornerRadius(documentActivity.getResources().getDimension(R.dimen.chrome_radius_lg));
        gradientDrawable.setStroke(dpToPx(1.0f), ContextCompat.getColor(documentActivity, R.color.chrome_hairline_strong));
        optionRow.setBackground(gradientDrawable);
        TextView textView = new TextView(documentActivity);
        textView.setText(title);
        textView.setTextSize(19.0f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text));
        optionRow.addView(textView);
        TextView textView2 = new TextView(documentActivity);
        this.subtitleView = textView2;
        textView2.setText(message);
        textView2.setTextSize(13.5f);
        textView2.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_text_2));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dpToPx(7.0f);
        optionRow.addView(textView2, layoutParams);
        ProgressBar progressBar = new ProgressBar(documentActivity, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar = progressBar;
        // A dialog built with determinate false keeps a spinning bar for its whole life, since
        // nothing else here changes this flag.
        progressBar.setIndeterminate(!determinate);
        progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(documentActivity, R.color.chrome_accent)));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(documentActivity, R.color.chrome_accent)));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(4.0f));
        layoutParams2.topMargin = dpToPx(18.0f);
        optionRow.addView(progressBar, layoutParams2);
        TextView textView3 = new TextView(documentActivity);
        this.cancelButton = textView3;
        textView3.setText(R.string.chrome_more_cancel);
        textView3.setTextSize(14.0f);
        textView3.setTypeface(textView3.getTypeface(), Typeface.BOLD);
        textView3.setTextColor(ContextCompat.getColor(documentActivity, R.color.chrome_accent));
        textView3.setGravity(Gravity.CENTER);
        textView3.setMinHeight(dpToPx(48.0f));
        textView3.setPadding(dpToPx(18.0f), dpToPx(10.0f), dpToPx(18.0f), dpToPx(10.0f));
        // GONE rather than INVISIBLE, so the card leaves no empty gap under the bar while cancel
        // is hidden.
        textView3.setVisibility(View.GONE);
        textView3.setOnClickListener(new ActionClickListener(this, 1));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Aligns the cancel button to the end edge.
        layoutParams3.gravity = Gravity.END;
        layoutParams3.topMargin = dpToPx(8.0f);
        optionRow.addView(textView3, layoutParams3);
        // The card fills the width less 24dp on each side and is centred vertically in the scrim.
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams4.leftMargin = dpToPx(24.0f);
        layoutParams4.rightMargin = dpToPx(24.0f);
        frameLayout.addView(optionRow, layoutParams4);
        setContentView(frameLayout);
    }

    /**
     * The message always updates. Max is at least 1 and progress is clamped to 0..total. For
     * example, total 0 gives max 1 and progress 0, and progress 12 of 10 shows 10.
     */
    public final void updateProgress(int progress, int total, String message) {
        this.subtitleView.setText(message);
        ProgressBar progressBar = this.progressBar;
        if (progressBar.isIndeterminate()) {
            return;
        }
        // Clamping max to 1 keeps the bar valid when total is zero or negative.
        progressBar.setMax(Math.max(1, total));
        // Clamping against total before 0 handles a negative total too: total -2 with progress 4
        // gives min -2, then max 0, so the bar shows 0 of 1.
        progressBar.setProgress(Math.max(0, Math.min(total, progress)));
    }

    /**
     * Back never dismisses directly. It runs onCancel at most once, clearing it and disabling the
     * cancel button first. With no onCancel set, back is ignored.
     */
    @Override
    public final void onBackPressed() {
        Runnable runnable = this.onCancel;
        if (runnable != null) {
            // Clearing the hook first means a re-entrant back during the runnable finds nothing to
            // run.
            this.onCancel = null;
            // Disabling the button before the run stops a tap from starting a second cancel while
            // the first is still under way.
            this.cancelButton.setEnabled(false);
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
